/*
 * Holds the view with id loading_more from an inflated row, so adapters can reach it directly.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.velrotor.reader.R;

public class LoadingMoreViewHolder extends ViewHolder {
    public final View loadingView;

    public LoadingMoreViewHolder(View itemView) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.loading_more);
    }
}
