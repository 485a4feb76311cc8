/*
 * Holds the views of one teaser card. The container is found in the item view first, and every
 * other view is looked up inside it. So each layout used here must contain teaser_card_container,
 * and the other views are only found if they sit within it. Fields are public and not final.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrotor.reader.R;

public class TeaserCardViewHolder extends ViewHolder {
public ViewGroup container;
public ImageView image;
public LinearLayout labels;
public TextView title, subtitle, summary, date, source;

public TeaserCardViewHolder(View itemView) {
    super(itemView);
    container = itemView.findViewById(R.id.teaser_card_container);
    image = container.findViewById(R.id.teaser_card_image);
    labels = container.findViewById(R.id.teaser_card_labels);
    title = container.findViewById(R.id.teaser_card_title);
    subtitle = container.findViewById(R.id.teaser_card_subtitle);
    summary = container.findViewById(R.id.teaser_card_summary);
    date = container.findViewById(R.id.teaser_card_date);
    source = container.findViewById(R.id.teaser_card_source);
}
}
