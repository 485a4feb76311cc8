/*
 * Holds the demo card's views: the outer card plus its cover, title, icon, subtitle and two
 * buttons. The children are looked up inside the card rather than the whole item, so the layout
 * must nest them under that card. DemoCardHelper sets the cover's aspect ratio.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;
import com.velrotor.reader.base.view.AspectImageView;

public class DemoCardViewHolder extends ViewHolder {

    public final CardView cardView;
    public final AspectImageView coverImage;
    public final TextView titleText;
    public final ImageView iconView;
    public final TextView subtitleText;
    public final Button dismissButton;
    public final Button downloadButton;

    public DemoCardViewHolder(View itemView) {
        super(itemView);

        cardView = itemView.findViewById(R.id.a1);
        coverImage = cardView.findViewById(R.id.b1);
        titleText = cardView.findViewById(R.id.Z0);
        iconView = cardView.findViewById(R.id.W0);
        subtitleText = cardView.findViewById(R.id.X0);
        dismissButton = cardView.findViewById(R.id.V0);
        downloadButton = cardView.findViewById(R.id.Y0);
    }
}
