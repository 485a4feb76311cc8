/*
 * Holds the views of one RSS card: container, image, title, text, date and source. Each is looked
 * up by id once, when the holder is made, so binding code can fill them without searching again.
 * All fields are final and set only in the constructor.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotor.reader.R;

public class RssCardViewHolder extends ViewHolder {
public final FrameLayout container;
public final ImageView image;
public final TextView date, title, text, source;

public RssCardViewHolder(View itemView) {
    super(itemView);
    container = itemView.findViewById(R.id.rss_card_container);
    image = itemView.findViewById(R.id.rss_card_image);
    title = itemView.findViewById(R.id.rss_card_title);
    text = itemView.findViewById(R.id.rss_card_text);
    date = itemView.findViewById(R.id.rss_card_date);
    source = itemView.findViewById(R.id.rss_card_source);
}
}
