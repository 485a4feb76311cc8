/*
 * Shows a list of catalogs as RecyclerView cards and runs a selection mode used to delete many
 * catalogs at once. Each position gets one of three view types. Catalogs with top-story cover data
 * get a wide or tall cover-image card. All others get a front-page card whose first-page image is
 * loaded off the main thread. Binding also counts missing pages in the background for unfinished
 * downloads, and it wires the pause/resume and keep buttons; onViewRecycled cancels a holder's
 * pending tasks. Clicks in selection mode add or remove positions in a shared list, and
 * deleteSelectedCatalogs uses that list to remove catalogs from the adapter, delete them in the
 * background and report back through the callback.
 */
package com.velrotor.reader.ui.librarycontent;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holder state such as catalogId and the running tasks is set in onBindViewHolder, and
 * asynchronous results check it before touching the views.
 */
public class LibraryItemAdapter extends RecyclerView.Adapter<LibraryViewHolder> {

    /**
     * The same list object the caller passed in, so the removals in deleteSelectedCatalogs also
     * change the caller's list.
     */
    protected final List<Catalog> catalogs;
    /**
     * Keyed by Catalog.getUniqueId(). When null or empty, every position gets view type 1.
     */
    protected final HashMap<Long, TopStoryCoverData> topStoryCovers;
    private final AuthenticateManager authenticateManager;
    private boolean selectionMode;
    protected Storage storage;
    /**
     * Holds adapter positions, not catalogs. clearSelection and deleteSelectedCatalogs replace
     * this list with a new one, so a reference obtained earlier from getSelectedPositions stops
     * tracking the selection.
     */
    protected ArrayList<Integer> selectedPositions = new ArrayList<>();
    protected LibraryCallBackInterface callback;

    /**
     * Must be set through setCallback before any click, long click, deletion or
     * enterDeletingState, because those paths call it directly.
     */
    public interface LibraryCallBackInterface {
        void onCatalogClick(Catalog catalog, ImageView clickedView);
        void downloadCatalogs(ArrayList<Catalog> catalogs);
        void onDeleteFinished();
        void setState(LibraryActivity.StateOfLibrary stateOfLibrary);

        void onCoverImageClick(Catalog catalog, String articleId);
    }

    /**
     * Used for view types 2 and 3. coverView may not be in the layout, which is why binding checks
     * it for null.
     */
    public static class LibraryCoverImageViewHolder extends LibraryViewHolder {
        public final ImageView topStoryImageView;
        public final TextView headlineView;
        public final AspectImageView coverView;

        public LibraryCoverImageViewHolder(View viewItem) {
            super(viewItem);
            topStoryImageView = viewItem.findViewById(R.id.v1);
            headlineView = viewItem.findViewById(R.id.s1);
            coverView = viewItem.findViewById(R.id.n1);
        }
    }

    /**
     * Used for view type 1, the card that shows page 1 of the catalog.
     */
    public static class LibraryFrontPageViewHolder extends LibraryViewHolder {
        AspectImageView coverView;

        public LibraryFrontPageViewHolder(View viewItem) {
            super(viewItem);
            coverView = viewItem.findViewById(R.id.e2);
        }
    }

    public LibraryItemAdapter(List<Catalog> catalogs, HashMap<Long, TopStoryCoverData> topStoryCovers,
                              ArrayList<Integer> selectedPositions, AuthenticateManager authenticateManager) {
        this.catalogs = catalogs;
        this.topStoryCovers = topStoryCovers;
        this.storage = Storage.getInstance();
        this.selectedPositions = selectedPositions;
        // A non-empty list from the caller, such as one kept across a restart, starts the adapter
        // already in selection mode.
        this.selectionMode = selectedPositions.size() > 0;
        this.authenticateManager = authenticateManager;
        // Stable ids from getItemId keep each holder matched to its catalog across the
        // notifyItemChanged and notifyItemRemoved calls below.
        setHasStableIds(true);
    }

    public void setCallback(LibraryCallBackInterface callback) {
        this.callback = callback;
    }

    /**
     * Turning the mode off also empties the selection and refreshes the rows that were selected;
     * turning it on keeps the current selection.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        if (!this.selectionMode) {
            clearSelection();
        }
    }

    @Override
    public long getItemId(int position) {
        // Id = customer hash in the high 32 bits, catalog id in the low 32 bits.
        Catalog item = catalogs.get(position);
        return item.getUniqueId();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an image 1300 wide and 1000 high gives 1300 > 1200, so type 2; at 1100 wide it
        // gives type 3.
        if (topStoryCovers != null && topStoryCovers.size() != 0) {
            Catalog catalog = catalogs.get(position);
            TopStoryCoverData topStoryCoverData = this.topStoryCovers.get(catalog.getUniqueId());
            if (topStoryCoverData != null) {
                Image image = topStoryCoverData.getImage();
                if (image.getWidth() > (float) image.getHeight() * 1.2f) {
                    return 2;
                }
                return 3;
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(final LibraryViewHolder holder, int position) {
        final Catalog catalog = catalogs.get(position);
        holder.customer = catalog.getCustomer();
        holder.catalogId = catalog.getCatalogId();
        // Hidden first, because bindDownloadState shows it again only when pages are missing, so a
        // recycled holder never shows the previous catalog's progress.
        holder.setDownloadProgressVisible(false);
        bindDownloadState(holder, catalog);

        // Any stored value other than "0" shows the keep button; the default comes from a string
        // resource.
        final String setting = ReaderPreferenceUtilities.getString("auto_delete",
                Application.getAppResources().getString(R.string.y));
        if (!"0".equals(setting)) {
            holder.autoDeleteButton.setVisibility(View.VISIBLE);
            bindAutoDeleteIcon(holder, catalog);
        } else {
            holder.autoDeleteButton.setVisibility(View.GONE);
        }

        if (holder.bookmarkProgress != null) {
            holder.bookmarkProgress.setMax(catalog.getPageCount());
            final int bookmarkPage = catalog.getBookmark(Catalog.Bookmark.Page);
            // Without a positive bookmark page the progress is emptied, so a recycled holder
            // keeps no progress value from an earlier catalog.
            if (bookmarkPage > 0) {
                holder.bookmarkProgress.setProgress(bookmarkPage);
            } else {
                holder.bookmarkProgress.setProgress(0);
            }
        }

        holder.titleView.setText(catalog.getTitle());
        holder.dateView.setText(DateHelper.formatDate(catalog.getDate(),
                Application.getAppResources().getString(R.string.s1)));

        // Listeners are set again on every bind so they capture the catalog now bound, not one
        // from an earlier use of the holder.
        bindLongClick(holder);
        bindAutoDeleteClick(holder, catalog);
        updateSelectionState(holder);

        // For a front-page card, a tap opens the catalog from its cover view, or toggles the card
        // when selection mode is on.
        if (holder instanceof LibraryFrontPageViewHolder) {
            final LibraryFrontPageViewHolder pageHolder = (LibraryFrontPageViewHolder)holder;
            loadFrontPageImage(pageHolder, catalog);

            pageHolder.card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!selectionMode) {
                        callback.onCatalogClick(catalog, pageHolder.coverView);
                    } else {
                        toggleSelection(pageHolder);
                    }
                }
            });
        } else if (holder instanceof LibraryCoverImageViewHolder) {
            final LibraryCoverImageViewHolder coverHolder = (LibraryCoverImageViewHolder) holder;
            // For a cover card, a tap on the card opens the top-story article by its ref id, and
            // only a tap on the cover image opens the catalog. If there is no cover data, a card
            // tap does nothing outside selection mode.
            LibraryCoverImageCardHelper libraryCoverImageCardHelper = new LibraryCoverImageCardHelper(catalog);
            final TopStoryCoverData data = topStoryCovers.get(catalog.getUniqueId());
            libraryCoverImageCardHelper.bindCover(data, coverHolder);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectionMode) {
                        if (data != null) {
                            callback.onCoverImageClick(catalog, data.getRefId());
                        }
                    } else {
                        toggleSelection(holder);
                    }
                }
            });
            if (coverHolder.coverView != null) {
                coverHolder.coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!selectionMode) {
                            callback.onCatalogClick(catalog, coverHolder.coverView);
                        } else {
                            toggleSelection(holder);
                        }
                    }
                });

                // Unlike the card's long click, this one toggles the card even while selection
                // mode is already on.
                coverHolder.coverView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (!selectionMode) {
                            enterDeletingState(false);
                        }
                        toggleSelection(holder);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * loadingData chooses LOCKED_DELETING over DELETING; both set the local selectionMode flag.
     */
    public void enterDeletingState(boolean loadingData) {
        selectionMode = true;
        callback.setState(loadingData
                ? LibraryActivity.StateOfLibrary.LOCKED_DELETING
                : LibraryActivity.StateOfLibrary.DELETING);
    }

    /**
     * Matches the holder's current adapter position against the list, so it must run after the
     * position is valid, as it does during binding and clicks.
     */
    protected void updateSelectionState(LibraryViewHolder holder) {
        if (selectedPositions.contains(holder.getAdapterPosition())) {
            holder.selectionOverlay.setForeground(new ColorDrawable(Application.getAppResources().getColor(R.color.m)));
            holder.selectionCheck.setVisibility(View.VISIBLE);
        } else {
            holder.selectionOverlay.setForeground(null);
            holder.selectionCheck.setVisibility(View.GONE);
        }
    }

    /**
     * The cast makes remove drop the value, not the element at that index. Example: with [4]
     * selected, toggling position 4 removes the value 4, where remove(4) by index would fail. An
     * emptied list reports onDeleteFinished; selectionMode itself is not changed here.
     */
    void toggleSelection(LibraryViewHolder holder) {
        if (!selectedPositions.contains(holder.getAdapterPosition())) {
            selectedPositions.add(holder.getAdapterPosition());
        } else {
            selectedPositions.remove((Integer) holder.getAdapterPosition());
        }
        updateSelectionState(holder);
        if (selectedPositions.size() == 0) {
            callback.onDeleteFinished();
            clearSelection();
        }
    }

    /**
     * Shows or hides the download progress container.
     * @param holder A LibraryViewHolder
     * @param isVisible True if the download progress container is visible
     */
    private void setDownloadProgressVisible(LibraryViewHolder holder, boolean isVisible) {
        // Same effect as the holder's own method; used from the page-count task.
        holder.downloadProgressContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the maximum and current value of the download progress bar.
     * @param holder A LibraryViewHolder
     * @param currentPage The current number of downloaded pages
     * @param maxPages The number of pages in the catalog
     */
    private void updateDownloadProgress(LibraryViewHolder holder, int currentPage, int maxPages) {
        // The maximum is set before the progress so the progress value is not capped by the old
        // maximum.
        holder.downloadProgress.setMax(maxPages);
        holder.downloadProgress.setProgress(currentPage);
    }

    /**
     * Sets a click listener on the Pause/Resume button.
     * @param holder A LibraryViewHolder
     * @param catalog A Catalog object
     */
    private void bindPauseResumeClick(final LibraryViewHolder holder, final Catalog catalog) {
        holder.pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling is handed off with the holder and catalog, so that handler can update
                // this holder's paused state and icon.
                LibraryItemPauseResumeHandler.Companion.toggleDownload(holder, catalog, authenticateManager);
            }
        });
    }

    /**
     * Outside selection mode, a long press enters DELETING and selects this card. Inside it, the
     * press is consumed with no action; returning true stops a click from following.
     */
    void bindLongClick(final LibraryViewHolder holder) {
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selectionMode) {
                    enterDeletingState(false);
                    toggleSelection(holder);
                }
                return true;
            }
        });
    }

    /**
     * The aspect ratio and placeholder are set first so a recycled view keeps the right size and
     * never shows the old catalog's image.
     */
    void loadFrontPageImage(final LibraryFrontPageViewHolder holder, final Catalog catalog) {
        holder.coverView.setAspectRatio(catalog.getWidth(), catalog.getHeight());
        holder.coverView.setImageResource(R.drawable.b);

        // Kept on the holder so onViewRecycled can cancel it.
        holder.frontPageTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (!isCancelled()) {
                    String cover = catalog.getPagePath(1);
                    return Application.getAppResources().getFormattedString(R.string.O0,
                            storage.getFile(cover).getAbsolutePath());
                }
                return null;
            }
            @Override
            protected void onPostExecute(String cover) {
                // cancel(false) does not stop doInBackground, and the holder may be bound to
                // another catalog by now, so both checks guard the image load.
                if (!isCancelled() && holder.catalogId == catalog.getCatalogId()) {
                    Glide.with(Application.getAppContext())
                            .load(cover)
                            .transition(new DrawableTransitionOptions().crossFade(400))
                            .into(holder.coverView);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates the state of the download progress bar and displays the Pause/Resume button
     * if the issue is not fully downloaded.
     * @param holder A LibraryViewHolder
     * @param catalog A Catalog object
     */
    public void bindDownloadState(final LibraryViewHolder holder, final Catalog catalog) {
        // Status 192 sets the holder to paused. Any status other than 200 starts a count of
        // missing pages on the serial executor, so these counts run one at a time.
        final DownloadInfo downloadInfo = new DownloadManager().getDownloadInfo(catalog.getCustomer(), catalog.getCatalogId());
        if (downloadInfo != null) {
            holder.downloadPaused = (downloadInfo.status == 192);
            if (downloadInfo.status != 200) {
                holder.pageCountTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    public Integer doInBackground(Void... params) {
                        // Fetch number of pages left to download
                        return catalog.getMissingPages().size();
                    }

                    @Override
                    protected void onPostExecute(final Integer undownloadedPages) {
                        if (!isCancelled() && holder.catalogId == catalog.getCatalogId()) {
                            // Example: a catalog of 20 pages with 5 missing shows progress 15 of
                            // 20. With none missing, the container stays hidden.
                            if (undownloadedPages > 0) {
                                updateDownloadProgress(holder,
                                        catalog.getPageCount() - undownloadedPages,
                                        catalog.getPageCount());
                                setDownloadProgressVisible(holder, true);
                                holder.updatePauseResumeIcon();
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
        // Bind action to allow pausing/resuming catalog download
        bindPauseResumeClick(holder, catalog);
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 both use the cover holder with different layouts; any other value,
        // including 1, uses the front-page holder.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.l1, parent, false);
            return new LibraryCoverImageViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.m1, parent, false);
            return new LibraryCoverImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.o1, parent, false);
            return new LibraryFrontPageViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return catalogs.size();
    }

    @Override
    public void onViewRecycled(LibraryViewHolder holder) {
        // Cancel catalog cover download task if view is recycled before task is finished
        AsyncTask frontPageTask = holder.frontPageTask;
        // Cancelling without interrupting lets a running doInBackground finish, and the
        // isCancelled checks in onPostExecute then skip the view update.
        if (frontPageTask != null && frontPageTask.getStatus() != AsyncTask.Status.FINISHED &&
                !frontPageTask.isCancelled()) {
            frontPageTask.cancel(false);
        }

        AsyncTask pageCountTask = holder.pageCountTask;
        if (pageCountTask != null && pageCountTask.getStatus() != AsyncTask.Status.FINISHED &&
                !pageCountTask.isCancelled()) {
            pageCountTask.cancel(false);
        }
    }

    /**
     * The clicked view is captured for the Toast, which is shown only when the catalog has just
     * become kept.
     */
    void bindAutoDeleteClick(final LibraryViewHolder holder, final Catalog catalog) {
        holder.autoDeleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // The flag is changed in memory before the database write. If the update returns
                // false, the icon is not refreshed and the in-memory value is flipped back.
                final boolean newAutoDeleteValue = !catalog.isKept();
                catalog.setKept(newAutoDeleteValue);

                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return DatabaseHelper.getInstance().saveCatalog(catalog);
                    }

                    @Override
                    protected void onPostExecute(Boolean updated) {
                        super.onPostExecute(updated);

                        if (updated) {
                            bindAutoDeleteIcon(holder, catalog);

                            if (catalog.isKept()) {
                                Toast.makeText(view.getContext(), R.string.x, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            catalog.setKept(!newAutoDeleteValue);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Drawable t marks a kept catalog and s one that is not; the drawable is tinted after each
     * change.
     */
    void bindAutoDeleteIcon(final LibraryViewHolder holder, Catalog catalog) {
        holder.autoDeleteButton.setImageResource(
                catalog.isKept() ? R.drawable.t : R.drawable.s);
        UIHelper.tintDrawable(holder.autoDeleteButton.getDrawable());
    }

    /**
     * The list is replaced before any notify, so the rebinds see an empty selection and clear
     * their overlays.
     */
    public void clearSelection() {
        ArrayList<Integer> oldSelected = selectedPositions;
        selectedPositions = new ArrayList<>();
        for (Integer position : oldSelected) {
            notifyItemChanged(position);
        }
    }

    /**
     * Positions already selected are skipped, and each newly added one is refreshed.
     */
    public void selectAll() {
        // Kept catalogs are not selected
        for (int i = 0; i < catalogs.size(); i++) {
            if (!selectedPositions.contains(i)) {
                if (!catalogs.get(i).isKept()) {
                    selectedPositions.add(i);
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Sorting and then removing from the highest index down keeps the lower indices valid.
     * Example: with [5, 2] selected, the list becomes [2, 5] and 5 is removed before 2; removing 2
     * first would shift the catalog at 5 to 4.
     */
    public void deleteSelectedCatalogs() {
        ArrayList<Catalog> deletedCatalogs = new ArrayList<>();
        Collections.sort(selectedPositions);
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
            int selectedPosition = selectedPositions.get(i);
            Catalog deletedCatalog = catalogs.remove(selectedPosition);
            deletedCatalogs.add(deletedCatalog);
            notifyItemRemoved(selectedPosition);
        }
        // The removed catalogs are deleted with their files in the background; the delete mode ends
        // after.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DownloadManager downloadManager = new DownloadManager();
                for (Catalog catalog : deletedCatalogs) {
                    downloadManager.deleteCatalog(catalog);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback.onDeleteFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Reset right away, so getSelectedPositions is empty while the background deletion still
        // runs.
        selectedPositions = new ArrayList<>();
    }

    /**
     * Returns the list in use now, not a copy.
     */
    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }
}
