package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the kiosk card holders; the card's root view is reachable under the names the cards use.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final View rootView;
    public final View containerView;

    public ViewHolder(View itemView) {
        super(itemView);
        // All three names point to the same view, so a card may use whichever name it knows.
        mView = itemView;
        rootView = itemView;
        containerView = itemView;
    }
}
