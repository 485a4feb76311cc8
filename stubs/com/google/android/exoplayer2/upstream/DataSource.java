// Stand-in for ExoPlayer's com.google.android.exoplayer2.upstream.DataSource (ExoPlayer is served by no registry
// here): a source of bytes that is opened, read and closed.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {
    /** Opens the source; returns the number of bytes it will give, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to length bytes; returns how many it read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
