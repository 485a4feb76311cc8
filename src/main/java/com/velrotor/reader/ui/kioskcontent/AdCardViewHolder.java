/*
 * Holds the ad row's card view, looked up once by id from the inflated item view.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.velrotor.reader.R;

public class AdCardViewHolder extends ViewHolder {

    public final CardView adCard;

    public AdCardViewHolder(View itemView) {
        super(itemView);
        this.adCard = itemView.findViewById(R.id.d1);
    }
}
