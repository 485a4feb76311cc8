/*
 * Holds the views of a front-page card. The title, date, aspect-ratio cover and badge are looked
 * up inside the card; the articles button, the extra card and the articles list are looked up on
 * the whole item view. Views missing from a layout come back null, which is why
 * FrontPageCardCardHelper and this constructor null-check them. When the articles list exists, a
 * snap helper aligns its items to the start edge as they scroll.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

public class FrontPageCardViewHolder extends ViewHolder {

    public final CardView cardView;
    public final TextView titleText;
    public final TextView dateText;
    public final AspectImageView coverImage;
    public final RelativeLayout badgeLayout;
    public final Button articlesButton;
    public CardView extraCard;
    public final RecyclerView articlesList;

    public FrontPageCardViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.m1);
        titleText = cardView.findViewById(R.id.L1);
        dateText = cardView.findViewById(R.id.K1);
        coverImage = cardView.findViewById(R.id.n1);
        badgeLayout = cardView.findViewById(R.id.F4);
        articlesButton = itemView.findViewById(R.id.R0);
        extraCard = itemView.findViewById(R.id.i4);
        articlesList = itemView.findViewById(R.id.j4);
        if (articlesList != null) {
            final GravitySnapHelper snapHelper = new GravitySnapHelper(GravityCompat.START);
            snapHelper.attachToRecyclerView(articlesList);
        }
    }
}
