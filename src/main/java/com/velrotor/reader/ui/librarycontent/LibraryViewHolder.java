package com.velrotor.reader.ui.librarycontent;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;

/**
 * Holds the views shared by every library card. catalogId and customer record which catalog the
 * holder was last bound to, and async results check them before updating the view.
 */
public class LibraryViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "LibraryViewHolder";
    public FrameLayout card;

    /** Pause/Resume button */
    protected ImageButton pauseResumeButton;
    protected ImageButton autoDeleteButton;

    /** Issue download progress bar */
    protected ProgressBar downloadProgress;
    /** Download progress container */
    protected RelativeLayout downloadProgressContainer;
    /** Parent of the download progress container */
    protected LinearLayout downloadContainer;
    /** Shown while the item is selected */
    protected ViewStub selectionCheck;
    /** Bookmark progress bar */
    protected ProgressBar bookmarkProgress;
    protected TextView titleView;
    protected TextView dateView;
    /**
     * Compared by asynchronous tasks to detect that the holder was rebound.
     */
    protected int catalogId;
    protected String customer;
    protected boolean downloadPaused = false;
    protected AsyncTask<Void, Void, String> frontPageTask;
    /** Catalog progress task to get number of undownloaded pages */
    protected AsyncTask<Void, Void, Integer> pageCountTask;
    protected FrameLayout selectionOverlay;

    public LibraryViewHolder(View itemView) {
        super(itemView);

        autoDeleteButton = itemView.findViewById(R.id.T1);
        pauseResumeButton = itemView.findViewById(R.id.r2);
        downloadProgress = itemView.findViewById(R.id.Y1);
        downloadProgressContainer = itemView.findViewById(R.id.Z1);
        downloadContainer = itemView.findViewById(R.id.c2);
        selectionCheck = itemView.findViewById(R.id.E4);
        titleView = itemView.findViewById(R.id.g2);
        dateView = itemView.findViewById(R.id.d2);
        card = itemView.findViewById(R.id.f2);
        selectionOverlay = itemView.findViewById(R.id.f3);

    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setDownloadProgress(int completedPages, int totalPages) {
        if (downloadProgress != null) {
            L.debug(TAG, "Setting progress " + completedPages + " with total " + totalPages
                    + " for catalog" + getCatalogId());

            // The maximum is set before the progress, so a value above the old maximum is kept.
            downloadProgress.setMax(totalPages);
            downloadProgress.setProgress(completedPages);

            // Once every page is downloaded, the container is hidden; it stays in its parent, so
            // the holder can show it again for another catalog.
            if (completedPages == totalPages) {
                L.debug(TAG, "Hiding download progress bar");
                setDownloadProgressVisible(false);
            }
        }
    }

    /**
     * The icon does not change until updatePauseResumeIcon is called.
     */
    public void setDownloadPaused(boolean downloadPaused) {
        this.downloadPaused = downloadPaused;
    }

    /** A download that is not paused counts as running. */
    public boolean isDownloading() {
        return !downloadPaused;
    }

    public void setDownloading(boolean downloading) {
        this.downloadPaused = !downloading;
    }

    public void updatePauseResumeIcon() {
            if (downloadPaused) {
                pauseResumeButton.setImageResource(R.drawable.A);
            } else {
                pauseResumeButton.setImageResource(R.drawable.F);
            }
    }

    /**
     * Shows or hides the download progress container.
     * @param isVisible True if the download progress container is visible
     */
    public void setDownloadProgressVisible(boolean isVisible) {
        downloadProgressContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

}
