package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

/** TEMP placeholder (the kioskcards group's holder replaces it). */
public class DemoCardViewHolder extends ViewHolder {
    public DemoCardViewHolder(View itemView) {
        super(itemView);
    }
}
