/*
 * Fills a horizontal strip with a provisional item's section front pages, each shown as an image.
 * bindFrontPages sets a horizontal layout manager, one divider and a SectionsAdapter over the
 * item's front pages. A tap shows progress and reads the item's catalog from the database on a
 * background thread. Back on the UI thread, it opens SpreadActivity at that page when the catalog
 * is available, or asks the activity to open the item at that page otherwise.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class SectionsCardHelper  {

private BaseActivity activity;
private ProvisionalKt.ProvisionalItem item;
private LinearLayoutManager layoutManager;

public SectionsCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
    this.activity = activity;
    this.item = item;
}

public void bindFrontPages(FrontPageCardViewHolder holder){
    // A horizontal manager is made on each bind so the strip scrolls sideways; the field holds the
    // last one made.
    layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
    holder.articlesList.setLayoutManager(layoutManager);
    // The count check keeps repeated binds of the same list from stacking dividers.
    if (holder.articlesList.getItemDecorationCount() == 0) {
        holder.articlesList.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), 0));
    }
    List<ProvisionalSectionFrontPage> pages = item.getFrontPages();
    holder.articlesList.setAdapter(new SectionsAdapter(pages));
}

class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {
    private final List<ProvisionalSectionFrontPage> pages;

    public SectionsAdapter(List<ProvisionalSectionFrontPage> pages) {
        // With the flag off, the list must hold at least one page for subList; for example, four
        // pages leave the last three. subList gives a view over the item's list, not a copy.
        if (ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.sections_show_all_front_pages)) {
            this.pages = pages;
        }
        // Otherwise the first front page is left out
        else {
            this.pages = pages.subList(1, pages.size());
        }
        // Stable ids are the page numbers, so each page number in the list must be distinct.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProvisionalSectionFrontPage frontPage = pages.get(position);
        // Pages with no image are bound with no picture and no click listener, whatever a
        // recycled view had.
        ProvisionalImage imageData = frontPage.findImageWithHighestResolution();
        if (imageData != null) {
            // The aspect ratio comes from the image's own size and is set before loading, so the
            // view has its shape before Glide fills it.
            holder.image.setAspectRatio(imageData.getWidth(), imageData.getHeight());
            Glide.with(Application.getAppContext())
                    .load(imageData.getUrl())
                    .into(holder.image);

            // A lone page has its padding removed; with more pages the layout's padding stays.
            if (pages.size() == 1) {
                holder.image.setPadding(0,0,0,0);
            }

            holder.image.setOnClickListener(createClickListener(frontPage));
        } else {
            Glide.with(Application.getAppContext()).clear(holder.image);
            holder.image.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public long getItemId(int position) {
        return pages.get(position).getPageNumber();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_front_page_item, parent, false);
        return new ViewHolder(v);
    }

    private View.OnClickListener createClickListener(final ProvisionalSectionFrontPage frontPage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frontPage == null) {
                    return;
                }

                // Progress is shown as soon as the tap is handled, before the database lookup
                // starts.
                activity.showProgress(true);

                // Looks up the catalog off the main thread, then opens or fetches it on the UI thread
                new AsyncTask<Void, Void, Catalog>() {
                    // Written in doInBackground and read in onPostExecute, which AsyncTask runs on
                    // the UI thread after the background work ends.
                    public boolean catalogAvailable = false;
                    @Override
                    protected Catalog doInBackground(Void... params) {
                        DatabaseHelper db = DatabaseHelper.getInstance();

                        Catalog catalogFromDB = db.getCatalog(item.getCustomer(), item.getCatalog());
                        // A catalog counts only when the database returns one and it reports
                        // itself available; a null result gives false.
                        catalogAvailable = catalogFromDB != null && catalogFromDB.isAvailable();

                        return catalogFromDB;
                    }

                    @Override
                    protected void onPostExecute(Catalog catalogFromDB) {
                        if (catalogAvailable) {
                            Intent intent = new Intent(activity, SpreadActivity.class);
                            // REORDER_TO_FRONT brings an existing SpreadActivity forward instead
                            // of stacking a new one. The extras carry the catalog, the provisional
                            // item and the page to open.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("com.velrotor.reader.catalog", catalogFromDB);
                            intent.putExtra("com.velrotor.reader.provisional", item);
                            intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", frontPage.getPageNumber());
                            activity.startActivity(intent);
                            // The launching activity is finished after the start only when
                            // SystemUtil says the kiosk should close.
                            if (SystemUtil.shouldCloseKiosk()) {
                                activity.finish();
                            }
                        }
                        else {
                            // Without an available catalog, the activity opens the item itself,
                            // still at the tapped page number.
                            activity.openItem(item, null, false, frontPage.getPageNumber());
                        }
                    }
                }.execute();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The one image of a front-page row, found by id when the holder is made.
         */
        public AspectImageView image;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.section_front_page_image);
        }
    }
}
}
