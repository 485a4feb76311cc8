package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

/** TEMP placeholder (the kioskcards group's holder replaces it). */
public class LoadingMoreViewHolder extends ViewHolder {
    public View loadingView;

    public LoadingMoreViewHolder(View itemView) {
        super(itemView);
        loadingView = itemView;
    }
}
