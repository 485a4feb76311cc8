/*
 * Shows every page of the Catalog passed in the intent as a grid item, with the number of columns
 * taken from a resource. Each item loads the stored page image when that file exists and the
 * server's image URL otherwise, and shows the page's display name. A tap starts SpreadActivity
 * with the same catalog and that page number. The adapter reads the catalog field directly, so the
 * field must be set in onCreate before the adapter is attached.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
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
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;

/**
 * The pages of a stored issue (extra "com.velrotor.reader.catalog") as a grid of page images; a tap
 * opens the reader at that page.
 */
public class PagesOverviewActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate. PagesAdapter and openPage both use it.
     */
    private Catalog catalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_cards_overview);
        // If the extra is missing, the cast yields null and getTitle throws on the next line.
        catalog = (Catalog) getIntent().getSerializableExtra(SpreadActivity.EXTRA_CATALOG);
        setTitle(catalog.getTitle());
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView list = findViewById(R.id.kiosk_cards_overview_list);
        list.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.kiosk_cards_overview_columns)));
        list.setAdapter(new PagesAdapter());
    }

    private void openPage(int pageNumber) {
        Intent intent = new Intent(this, SpreadActivity.class);
        // REORDER_TO_FRONT brings a SpreadActivity already in the task to the front instead of
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(SpreadActivity.EXTRA_CATALOG, catalog);
        intent.putExtra(SpreadActivity.EXTRA_PAGE, pageNumber);
        startActivity(intent);
    }

    private class PagesAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kiosk_cards_overview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // Adapter positions match indexes into the catalog's page list one to one.
            final Catalog.Page page = catalog.getPages().get(position);
            // The stored page image, or the server's while the issue is not stored.
            File file = Storage.getInstance().getFile(catalog.getPagePath(page.getNumber()));
            Glide.with(holder.image).load(file.exists() ? file : page.getImageUrl()).placeholder(R.drawable.b).into(holder.image);
            holder.label.setText(page.getDisplayName());
            // A holder is reused for other positions, so its listener is set again on every bind
            // to capture the current page.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(page.getNumber());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The grid has one item for each page.
            return catalog.getPages().size();
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        PageHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.kiosk_cards_overview_image);
            label = itemView.findViewById(R.id.kiosk_cards_overview_label);
        }
    }
}
