/*
 * Holds the card, its title header and its nested teaser list from an inflated category item, for
 * CategoryListCardHelper to fill in on each bind.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

public class CategoryListCardViewHolder extends ViewHolder {
    final CardView cardView;
    final TextView titleText;
    final RecyclerView teaserList;

    public CategoryListCardViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.C0);
        titleText = itemView.findViewById(R.id.B0);
        teaserList = itemView.findViewById(R.id.D0);
    }
}
