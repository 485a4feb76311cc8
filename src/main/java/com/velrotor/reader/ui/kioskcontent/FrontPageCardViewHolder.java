package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

/** TEMP placeholder (the kioskcards group's holder replaces it). */
public class FrontPageCardViewHolder extends ViewHolder {
    public FrontPageCardViewHolder(View itemView) {
        super(itemView);
    }
}
