/*
 * Binds the front-page card of one issue in the kiosk and supplies the click logic behind it. bind
 * sets the cover, title, date, badge and optional articles button, then attaches a
 * CoverClickListener to the card and an ArticlesClickListener to the button. Both listeners look
 * the catalog up in the database on a background thread. They then open what is already stored or
 * hand the item to BaseActivity.openItem. CoverClickListener also runs dialogs for an outdated
 * stored catalog and for an item that supersedes stored catalogs; after a delete or download it
 * calls its own onClick again, so the decision repeats against the updated database.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalReplace;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.view.images.GlideHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.List;

public class FrontPageCardHelper {

    /**
     * Opens the article list when the issue's catalog is stored and available; otherwise it starts
     * the normal open through openItem with an empty string argument.
     */
    private static class ArticlesClickListener implements View.OnClickListener {


        private BaseActivity activity;
        private ProvisionalKt.ProvisionalItem provisionalItem;

        public ArticlesClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
            this.activity = activity;
            this.provisionalItem = provisionalItem;
        }

        @Override
        public void onClick(View v) {
            activity.showProgress(true);
            new AsyncTask<Void, Void, Catalog>() {
                // Set in doInBackground and read in onPostExecute; AsyncTask makes fields written
                // in doInBackground visible to onPostExecute.
                public boolean available;

                @Override
                protected Catalog doInBackground(Void... params) {
                    Catalog catalog = DatabaseHelper.getInstance()
                            .getCatalog(provisionalItem.getCustomer(), provisionalItem.getCatalog());
                    // A null catalog counts as unavailable, so onPostExecute only dereferences a
                    // non-null catalog.
                    available = catalog != null && catalog.isAvailable();
                    return catalog;
                }

                @Override
                protected void onPostExecute(Catalog catalog) {
                    if (available) {
                        Intent intent = new Intent(activity, ArticlesActivity.class);
                        intent.putExtra("extra_customer", catalog.getCustomer());
                        intent.putExtra("extra_catalog_id", catalog.getCatalogId());
                        activity.startActivityForResult(intent, 1002);
                        // Loading is cleared only on the open path; on the download path it is
                        // left to openItem.
                        activity.showProgress(false);
                    } else {
                        activity.openItem(provisionalItem, "", false, 0);
                    }
                }
            }.execute();
        }
    }

    /**
     * Decides what a cover tap does. Items from titles open a grid of that title's issues. Other
     * items go through createOpenTask, which opens an available catalog, offers replacement when
     * the stored copy is outdated, prompts a download when the item can replace stored catalogs,
     * or falls back to openItem. The open task and replace handling are protected, so subclasses
     * can change them.
     */
    public static class CoverClickListener implements View.OnClickListener {

        private final ProvisionalKt.ProvisionalItem provisionalItem;
        private final BaseActivity activity;
        /**
         * Badge of the bound card, hidden once a replacement or download is confirmed; may be
         * null.
         */
        private final View badgeView;

        public CoverClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem, View badgeView) {
            this.provisionalItem = provisionalItem;
            this.activity = activity;
            this.badgeView = badgeView;
        }

        @Override
        public void onClick(View v) {
            if (provisionalItem.isFromTitles()) {
                Intent intent = new Intent(activity, GridActivity.class);
                intent.putExtra("extra_title", provisionalItem.getTitle());
                // A single "customer/folderId" entry: customer c1 and folder 12 give "c1/12".
                intent.putExtra("extra_titles", new String[]{provisionalItem.getCustomer() + "/" + provisionalItem.getFolderId()});
                activity.startActivityForResult(intent, 7001);
            } else {
                // A fresh task on every tap, since an AsyncTask instance can execute only once.
                createOpenTask().execute();
            }
        }

        protected AsyncTask<Void, Void, Catalog> createOpenTask() {
            return new AsyncTask<Void, Void, Catalog>() {
                public boolean available;

                @Override
                protected void onPreExecute() {
                    activity.showProgress(true);
                }

                @Override
                protected Catalog doInBackground(Void... params) {
                    Catalog catalog = DatabaseHelper.getInstance()
                            .getCatalog(provisionalItem.getCustomer(), provisionalItem.getCatalog());
                    available = catalog != null && catalog.isAvailable();
                    return catalog;
                }

                @Override
                protected void onPostExecute(final Catalog catalog) {
                    if (available) {

                        // With boolean resource J0 true, a stored catalog is first checked for
                        // being outdated; with it false, any available catalog opens directly.
                        if (Application.getVolatileResources().getBoolean(R.bool.J0)) {

                            if (isCatalogOutdated(
                                    catalog)) { // the catalog exists but there is a newer version of the catalog to download

                                showReplaceDialog(catalog);

                            } else {
                                SpreadActivity.openForResult(activity, catalog, provisionalItem, 0, 1003);
                                // Opens the reader with request code 1003, and also finishes the
                                // kiosk activity when SystemUtil.shouldCloseKiosk() is true.
                                if (SystemUtil.shouldCloseKiosk()) {
                                    activity.finish();
                                }
                                activity.showProgress(false);
                            }
                        } else {
                            SpreadActivity.openForResult(activity, catalog, provisionalItem, 0, 1003);
                            if (SystemUtil.shouldCloseKiosk()) {
                                activity.finish();
                            }
                            activity.showProgress(false);
                        }

                    } else {

                        // Unavailable items that can replace stored catalogs get the download
                        // prompt; all other unavailable items go straight to openItem.
                        if (provisionalItem.getCanThisReplaceAnExistingCatalog()) {  // the user has to download the catalog
                            showDownloadPrompt();
                        } else {
                            activity.openItem(provisionalItem, null, false, 0);
                        }

                    }
                }
            };
        }

        /**
         * True only for a positive stored version below the item's spread version: stored 3
         * against spread 4 is outdated, while equal versions are not, and stored 0 never is.
         */
        private boolean isCatalogOutdated(
                Catalog catalog) { // does this provisionalItem hold a newer version of the catalog?
            int version = catalog.getVersion();
            return version > 0 && version < provisionalItem.getSpreadVersion();
        }

        /**
         * The positive button downloads this item and deletes the catalogs it replaces. The
         * negative button opens the first replaced catalog still in the database. Cancelling only
         * clears the progress indicator.
         */
        private void showDownloadPrompt() {
            final VolatileResources resources = Application.getVolatileResources();

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(resources.getString(R.string.k2));
            alertDialog.setMessage(resources.getString(R.string.j2));
            alertDialog.setCanceledOnTouchOutside(true);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.t0),
                    (dialog, which) -> onDownloadAccepted(dialog, which));

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.h1),
                    (dialog, which) -> openReplacedCatalogs(dialog, which));

            alertDialog.setOnCancelListener(dialog -> onDownloadDialogCancelled(dialog));
            alertDialog.show();
        }

        private void onDownloadAccepted(DialogInterface dialog, int which) {
            dialog.dismiss();
            startDownload();
        }

        /**
         * Walks the replace list in order and opens only the first entry found in the database. If
         * none is found nothing opens, but the dialog is still dismissed and progress cleared.
         * These lookups run on the UI thread, inside the click callback.
         */
        private void openReplacedCatalogs(DialogInterface dialog, int which) {
            List<ProvisionalReplace> replaceList = provisionalItem.getReplaceList();
            if (replaceList != null) {
                for (ProvisionalReplace replace : replaceList) {
                    Catalog catalog = DatabaseHelper.getInstance()
                            .getCatalog(replace.getCustomer(), replace.getCatalog());
                    if (catalog != null) {

                        SpreadActivity.start(activity, catalog, 0, null);
                        break;
                    }
                }
            }
            dialog.dismiss();
            activity.showProgress(false);
        }

        private void onDownloadDialogCancelled(DialogInterface dialog) {
            activity.showProgress(false);
        }

        /**
         * The download and deletion run on an io thread. The result, any error and the final
         * progress reset are delivered on the main thread, with doFinally hiding the progress
         * after either consumer has run.
         */
        private void startDownload() {
            activity.showProgress(true);
            final DownloadManager downloadManager = new DownloadManager();
            // Emits the boolean from download; an exception thrown inside the create block reaches
            // onDownloadError instead.
            Single.<Boolean>create(emitter -> emitDownloadResult(downloadManager, emitter))
                    .doOnSuccess(downloaded -> deleteReplacedCatalogs(downloadManager, downloaded))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> hideLoading())
                    .subscribe(downloaded -> onReplaceConfirmed(downloaded),
                            throwable -> onDownloadError(throwable));
        }

        private void emitDownloadResult(DownloadManager downloadManager, SingleEmitter<Boolean> emitter) {
            emitter.onSuccess(
                    downloadManager.download(provisionalItem, false, true, true));
        }

        /**
         * Runs on the io thread before the result reaches the main thread. It deletes the replaced
         * catalogs only when download returned true, so a false result leaves them stored.
         */
        private void deleteReplacedCatalogs(DownloadManager downloadManager, Boolean downloaded) {
            if (downloaded.booleanValue()) {
                List<ProvisionalReplace> replaceList = provisionalItem.getReplaceList();
                if (replaceList != null) {
                    for (ProvisionalReplace replace : replaceList) {
                        Catalog catalog = DatabaseHelper.getInstance()
                                .getCatalog(replace.getCustomer(), replace.getCatalog());
                        if (catalog != null) {
                            downloadManager.deleteCatalog(catalog);
                        }
                    }
                }
            }
        }

        /**
         * Also reached when download returned false. Either way it clears the replace flag and
         * hides the badge, then reruns onClick; with the flag cleared, a rerun that still finds no
         * available catalog goes to openItem instead of prompting again.
         */
        private void onReplaceConfirmed(Boolean success) {
            provisionalItem.setCanThisReplaceAnExistingCatalog(false);
            if (badgeView != null) {
                badgeView.setVisibility(View.GONE);
            }
            onClick(null);
        }

        private void onDownloadError(Throwable t) {
            activity.showConnectionError();
            L.error("FrontPageCardHelper", t.getMessage(), t);
        }

        private void hideLoading() {
            activity.showProgress(false);
        }

        /**
         * Used when the stored catalog is outdated. Accepting deletes the stored copy and reruns
         * the open. Declining or cancelling opens the item through openItem.
         */
        protected void showReplaceDialog(final Catalog catalog) {
            VolatileResources resources = Application.getVolatileResources();

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(resources.getString(R.string.k2));
            alertDialog.setMessage(resources.getString(R.string.j2));
            alertDialog.setCanceledOnTouchOutside(true);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.t0),
                    (dialog, which) -> onReplaceAccepted(catalog, dialog, which));

            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.h1),
                    (dialog, which) -> onReplaceDeclined(dialog, which));

            alertDialog.setOnCancelListener(dialog -> onReplaceDialogCancelled(dialog));
            alertDialog.show();

        }

        private void onReplaceAccepted(Catalog catalog, DialogInterface dialog, int which) {
            dialog.dismiss();
            // Clearing the flag first means the next visibility check always hides the badge.
            provisionalItem.setShowNewBadge(false);
            if (badgeView != null) {
                badgeView.setVisibility(provisionalItem.getShowNewBadge() ? View.VISIBLE : View.GONE);
            }
            downloadCatalog(catalog);
        }

        private void onReplaceDeclined(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.openItem(provisionalItem, null, false, 0);
        }

        private void onReplaceDialogCancelled(DialogInterface dialog) {
            activity.openItem(provisionalItem, null, false, 0);
        }

        /**
         * Deletes the given catalog on a background thread. On success onClick runs again so the
         * whole decision repeats against the updated database; on failure a toast names the
         * catalog and progress is cleared.
         */
        protected void downloadCatalog(final Catalog catalog) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    return new DownloadManager().deleteCatalog(catalog);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        onClick(null);
                    } else {
                        Toast.makeText(activity,
                                Application.getVolatileResources().getFormattedString(R.string.F0, catalog.getTitle()), Toast.LENGTH_SHORT)
                                .show();
                        activity.showProgress(false);
                    }
                }
            }.execute();
        }
    }

    private BaseActivity activity;
    private ProvisionalKt.ProvisionalItem provisionalItem;

    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem) {
        this.activity = activity;
        this.provisionalItem = provisionalItem;
    }

    /**
     * The title, date and articles views are null-checked, so layouts without them still bind;
     * ableToDeliverArticles affects only the articles button's visibility.
     */
    public void bind(final FrontPageCardViewHolder holder, boolean ableToDeliverArticles) {
        ProvisionalImage image = provisionalItem.getLargestFrontPage();
        if (image != null) {
            holder.coverImage.setAspectRatio(image.getWidth(), image.getHeight());
        }
        if (holder.titleText != null) {
            holder.titleText.setText(provisionalItem.getTitleWithNoDate());
        }
        if (holder.dateText != null) {
            holder.dateText.setText(DateHelper.formatDate(provisionalItem.getPublicationDate(),
                    Application.getVolatileResources().getString(R.string.g0)));

            // Items from titles hide the date; their tap opens a grid of issues rather than one
            // dated issue.
            holder.dateText.setVisibility(provisionalItem.isFromTitles() ? View.GONE : View.VISIBLE);
        }

        // Covers dated today or yesterday load at high priority: yesterday's issue gets HIGH, one
        // from two days earlier gets NORMAL.
        boolean highPriority = provisionalItem.getPublicationDate()
                .equals(DateHelper.getToday()) || provisionalItem.getPublicationDate()
                .equals(DateHelper.getYesterday());

        // Loading through the application context ties the request to the application's lifecycle
        // rather than the activity's. The cover keeps its original size and cross-fades from the
        // placeholder over 400 ms.
        Glide.with(Application.getAppContext())
                .load(provisionalItem.getCoverImageUrl())
                .apply(
                        new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .placeholder(R.drawable.b)
                                .priority(highPriority ? Priority.HIGH : Priority.NORMAL))
                .transition(new DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.createListener())
                .into(holder.coverImage);

        // The badge shows when the item can replace a stored catalog, or when it is marked new and
        // boolean resource I0 is true.
        if ((provisionalItem.getShowNewBadge() && ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.I0)) || provisionalItem.getCanThisReplaceAnExistingCatalog()) {
            holder.badgeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.badgeLayout.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on every bind, so a recycled holder never keeps a previous item's
        // listener.
        holder.cardView.setOnClickListener( new CoverClickListener(activity, provisionalItem, holder.badgeLayout));
        if (holder.articlesButton != null) {
            holder.articlesButton.setOnClickListener(new ArticlesClickListener(activity, provisionalItem));
            holder.articlesButton.setVisibility(ableToDeliverArticles ? View.VISIBLE : View.GONE);
        }
    }
}
