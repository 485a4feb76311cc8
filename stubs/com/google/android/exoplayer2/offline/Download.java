// Stand-in for ExoPlayer's com.google.android.exoplayer2.offline.Download (ExoPlayer is served by no registry
// here): the state of one download at one moment.
package com.google.android.exoplayer2.offline;

public final class Download {
    /**
     * ExoPlayer's stopped (1), removing and restarting states are absent.
     */
    public static final int STATE_QUEUED = 0;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETED = 3;
    public static final int STATE_FAILED = 4;

    public static final int FAILURE_REASON_NONE = 0;
    public static final int FAILURE_REASON_UNKNOWN = 1;

    public final DownloadRequest request;
    public final int state;
    /** Bytes of the whole resource, or C.LENGTH_UNSET while unknown. */
    public final long contentLength;
    public final int failureReason;
    private final long bytesDownloaded;

    public Download(DownloadRequest request, int state, long contentLength, long bytesDownloaded, int failureReason) {
        this.request = request;
        this.state = state;
        this.contentLength = contentLength;
        this.bytesDownloaded = bytesDownloaded;
        this.failureReason = failureReason;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }
}
