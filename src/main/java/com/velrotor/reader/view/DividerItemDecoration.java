package com.velrotor.reader.view;

import android.content.Context;

/**
 * A line (the theme's list divider) between the items of a list, horizontal or vertical
 * (orientation 0 or 1, as RecyclerView's).
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {
    /**
     * Adds no behaviour to the library decoration; it only passes the arguments on.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
