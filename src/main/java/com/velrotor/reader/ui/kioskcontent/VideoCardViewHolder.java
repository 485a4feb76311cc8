/*
 * Holds the views of one video card. The card is found in the item view, and the YouTube player,
 * title and description are looked up inside that card, so layouts must nest them within
 * video_card.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.velrotor.reader.R;

public class VideoCardViewHolder extends ViewHolder {
public final CardView card;
        public final YouTubePlayerView player;
        public final TextView title, description;

public VideoCardViewHolder(View itemView) {
    super(itemView);
    card = itemView.findViewById(R.id.video_card);
    player = card.findViewById(R.id.video_card_player);
    title = card.findViewById(R.id.video_card_title);
    description = card.findViewById(R.id.video_card_description);
}
}
