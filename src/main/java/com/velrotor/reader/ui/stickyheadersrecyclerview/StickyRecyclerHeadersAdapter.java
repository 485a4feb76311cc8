package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose items are grouped under headers: consecutive items with the same header id share
 * one header.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {
    /** The header id of the item; a negative id means the item has no header. */
    long getHeaderId(int position);

    /**
     * The decoration creates one holder per header id and keeps it, so this runs once for each id.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    /**
     * Positions at or past this count get no header.
     */
    int getItemCount();
}
