/*
 * Holds the single button of a list row, found by id once; adapters set its text and click
 * listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;

import com.velrotor.reader.R;

public class ListButtonViewHolder extends ViewHolder {
final Button button;

public ListButtonViewHolder(View itemView) {
    super(itemView);
    button = itemView.findViewById(R.id.list_button);
}
}
