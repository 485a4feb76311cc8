package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** TEMP placeholder (the kioskcards group's card holder base replaces it). */
public class ViewHolder extends RecyclerView.ViewHolder {
    public View containerView;

    public ViewHolder(View itemView) {
        super(itemView);
        containerView = itemView;
    }
}
