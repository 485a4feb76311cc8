/*
 * Lists article teasers as cards. The list can be collapsed to the first teaser plus a toggle row,
 * or shown in full. The constructor sets showingAll and expandable from the list size and the
 * expanded argument. getItemCount and getItemViewType read those flags, and toggleCollapsed flips
 * showingAll and rebinds. Cards are bound by an ArticleTeaserCardHelper with captions turned off,
 * and collapsing reports the first teaser's category to the listener.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;

import java.util.List;

public class TeaserListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final List<Teaser> teasers;
    private boolean showingAll;
    private final boolean expandable;
    private final OnListCollapsedListener collapseListener;
private final ArticleTeaserCardHelper cardHelper;

    private final VolatileResources resources = Application.getVolatileResources();

    public TeaserListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<Teaser> teasers, boolean expanded,
    OnListCollapsedListener collapseListener) {
        this.teasers = teasers;
        // Lists of two or fewer teasers are always fully shown with no toggle.
        this.showingAll = teasers.size() <= 2 || expanded;
        // Expanded lists never get a toggle row, so they stay fully shown.
        this.expandable = teasers.size() > 2 && !expanded;
        this.cardHelper = new ArticleTeaserCardHelper(activity, item);
        cardHelper.setShowCaption(false);
        this.collapseListener = collapseListener;
    }

    @Override
    public int getItemCount() {
        // For example, 6 teasers collapsed give 1 card plus 1 toggle, 2 rows; after a toggle they
        // give 6 plus 1, 7 rows. Two teasers give 2 rows and no toggle.
        return (showingAll ? teasers.size() : 1) + (expandable ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // When present, the toggle row is always the last position.
        if (expandable && position == getItemCount() - 1) {
            return 4;
        }

        Teaser teaser = teasers.get(position);
        // A teaser with an image or media gets the large layout, one with only a thumbnail gets
        // the medium layout, and the rest get the text layout.
        if ((teaser.getImage() != null || teaser.getMedia() != null)) {
            return 1;
        }
        return teaser.getThumbnail() != null ? 2 : 3;
    }

    void toggleCollapsed() {
        showingAll = !showingAll;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof TeaserCardViewHolder) {
            cardHelper.bind(teasers.get(position), (TeaserCardViewHolder) holder);
        }
        // While collapsed, the button shows the full teaser count, for example 6 for six teasers.
        if (holder instanceof ListButtonViewHolder) {
            ((ListButtonViewHolder)holder).button.setText(showingAll
                    ? resources.getString(R.string.list_show_less)
                    : resources.getFormattedString(R.string.list_show_all_count, teasers.size()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case 1:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_card_large, parent, false);
                return new TeaserCardViewHolder(v1);

            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_card_medium, parent, false);
                return new TeaserCardViewHolder(v2);

            case 3:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.teaser_card_text, parent, false);
                return new TeaserCardViewHolder(v3);

            case 4:
                View button = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_expand_button, parent, false);
                ListButtonViewHolder buttonViewHolder = new ListButtonViewHolder(button);
                buttonViewHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCollapsed();
                        // The size check guards get(0); the first teaser's category names the
                        // collapsed list.
                        if (!showingAll && collapseListener != null && teasers.size() > 0) {
                            collapseListener.onListCollapsed(teasers.get(0).getCategory());
                        }
                    }
                });
                return buttonViewHolder;

            default:
                return new TeaserCardViewHolder(null);

        }
    }
}
