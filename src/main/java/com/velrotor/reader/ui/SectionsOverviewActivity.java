/*
 * Shows the section front pages of the ProvisionalItem passed in the intent as a grid. Each item
 * shows the front page's highest-resolution image and its page number. A tap first looks up the
 * stored Catalog for the issue's customer and catalog on a background thread. If that catalog is
 * available, SpreadActivity is brought to the front at the tapped page with both the catalog and
 * the issue. Otherwise the issue and the page are handed to openItem.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage;

import java.util.List;

/**
 * The section front pages of an issue (extra "com.velrotor.reader.provisional") as a grid; a tap
 * brings the reader of the stored issue to the front at that page, or opens the issue there,
 * downloading it first when it is not stored (as SectionsCardHelper does).
 */
public class SectionsOverviewActivity extends BaseActivity {

    /**
     * Set in onCreate from the intent. openPage uses its customer and catalog for the lookup.
     */
    private ProvisionalItem provisional;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_cards_overview);
        // If the extra is missing, this is null and getTitle throws on the next line.
        provisional = (ProvisionalItem) getIntent().getSerializableExtra(SpreadActivity.EXTRA_PROVISIONAL);
        setTitle(provisional.getTitle());
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView list = findViewById(R.id.kiosk_cards_overview_list);
        list.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.kiosk_cards_overview_columns)));
        list.setAdapter(new SectionsAdapter(provisional.getFrontPages()));
    }

    /**
     * The database read runs in doInBackground, off the main thread. onPostExecute then starts the
     * next screen on the main thread.
     */
    private void openPage(final int pageNumber) {
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                return DatabaseHelper.getInstance().getCatalog(provisional.getCustomer(), provisional.getCatalog());
            }

            @Override
            protected void onPostExecute(Catalog stored) {
                // A stored catalog that is not available takes the same path as one that was not
                // found.
                if (stored != null && stored.isAvailable()) {
                    Intent intent = new Intent(SectionsOverviewActivity.this, SpreadActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra(SpreadActivity.EXTRA_CATALOG, stored);
                    intent.putExtra(SpreadActivity.EXTRA_PROVISIONAL, provisional);
                    intent.putExtra(SpreadActivity.EXTRA_PAGE, pageNumber);
                    startActivity(intent);
                } else {
                    // The page number is passed along so that the issue opens at the tapped
                    // section front.
                    openItem(provisional, null, false, pageNumber);
                }
            }
        }.execute();
    }

    private class SectionsAdapter extends RecyclerView.Adapter<SectionHolder> {
        private final List<ProvisionalSectionFrontPage> pages;

        SectionsAdapter(List<ProvisionalSectionFrontPage> pages) {
            this.pages = pages;
        }

        @NonNull
        @Override
        public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_cards_overview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
            final ProvisionalSectionFrontPage page = pages.get(position);
            // The image with the highest resolution is used for each grid cell.
            ProvisionalImage image = page.findImageWithHighestResolution();
            // A missing image passes null to Glide rather than calling getUrl, so the cell keeps
            // its placeholder drawable.
            Glide.with(holder.image).load(image != null ? image.getUrl() : null).placeholder(R.drawable.b).into(holder.image);
            // The label shows the page number itself, e.g. "7", not a display name.
            holder.label.setText(String.valueOf(page.getPageNumber()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap runs a new lookup, so the stored state is checked at the moment of
                    // the tap.
                    openPage(page.getPageNumber());
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null front-page list gives an empty grid instead of throwing.
            return pages != null ? pages.size() : 0;
        }
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        SectionHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.kiosk_cards_overview_image);
            label = itemView.findViewById(R.id.kiosk_cards_overview_label);
        }
    }
}
