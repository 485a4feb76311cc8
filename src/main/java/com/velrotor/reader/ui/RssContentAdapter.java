/*
 * Feeds a RecyclerView of RSS cards from a fixed list. It picks one of three layouts per item
 * based on the item's image and leaves all binding and click handling to a card helper obtained
 * from CustomClassOverrider. A card slides in the first time a position beyond the highest one
 * animated so far is bound. updateRssTeasers rebinds the items that are marked read.
 */
package com.velrotor.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssContentAdapter extends RecyclerView.Adapter<RssCardViewHolder> {

    private final List<FullRSS> rssList;
    private final RssCardHelper cardHelper;
    /**
     * Starts at 1, so positions 0 and 1 never animate. After that only positions beyond the
     * highest one already animated do, so scrolling back up shows no animation.
     */
    private int lastAnimatedPosition = 1;
    private LayoutInflater inflater;

    public RssContentAdapter(BaseActivity activity, List<FullRSS> rssList) {
        inflater = activity.getLayoutInflater();
        cardHelper = CustomClassOverrider.INSTANCE.createHelper(activity);
        this.rssList = rssList;
    }

    @Override
    public void onBindViewHolder(RssCardViewHolder vh, int position) {
        if (vh.container != null) {
            // Uses the holder's adapter position; a position past the end binds null, which hides
            // the card.
            FullRSS frss = vh.getAdapterPosition() < rssList.size() ? rssList.get(vh.getAdapterPosition()) : null;
            cardHelper.bind(frss, rssList, null, vh, false);
        }
        if (vh.container != null && vh.getAdapterPosition() > lastAnimatedPosition) {
            Animation slideIn = AnimationUtils.loadAnimation(Application.getAppContext(), R.anim.e);
            vh.container.startAnimation(slideIn);
            lastAnimatedPosition = vh.getAdapterPosition();
        }
    }

    @Override
    public RssCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // Type 2 inflates a2, type 1 inflates b2, and any other type inflates c2.
        if (viewType == 2) {
            itemView = inflater.inflate(R.layout.a2, viewGroup, false);
            return cardHelper.createViewHolder(itemView);
        }
        if (viewType == 1) {
            itemView = inflater.inflate(R.layout.b2, viewGroup, false);
            return cardHelper.createViewHolder(itemView);
        }
        itemView = inflater.inflate(R.layout.c2, viewGroup, false);
        return cardHelper.createViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return rssList.size();
    }

    @Override
    public int getItemViewType(int position) {
        FullRSS frss = rssList.get(position);
        FullRSS.ImageSize imageSize = frss.getImageSize();
        // Type 2 needs a known size with width under 1.1 times height: 100x100 gives 100 < 110 and
        // is type 2, while 200x100 gives 200 < 110, which is false, so it falls through. Type 1
        // means there is no image URL; everything else is 0.
        if (imageSize.width > 0 && imageSize.height > 0 && imageSize.width < imageSize.height * 1.1f) {
            return 2;
        }
        if (frss.getImageUrl() == null || frss.getImageUrl().length() <= 0) {
            return 1;
        }
        return 0;
    }

    void updateRssTeasers() {
        for (int i = 0; i < getItemCount(); i++) {
            FullRSS fullRSS = i < rssList.size() ? rssList.get(i) : null;
            if (fullRSS != null && fullRSS.isRead()) {
                // Only read items are notified. The payload is ignored by the two-argument
                // onBindViewHolder, so each of them gets a full rebind, including its read
                // styling.
                notifyItemChanged(i, fullRSS);
            }
        }
    }
}
