/*
 * Lists RSS articles as vertical cards. The list can be collapsed to one card or expanded, and
 * long expanded lists stop at pageSize with a trailing button that opens RssActivity. The
 * constructor sets showingAll, expandable and limited from the list size and the expanded
 * argument. getItemCount and getItemViewType read those flags to place the cards, the load-more
 * row and the toggle row, and toggleCollapsed flips the state and rebinds. Card views are made and
 * bound through the helper from CustomClassOverrider.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.RssActivity;
import com.velrotor.reader.ui.RssCardHelper;
import com.velrotor.reader.ui.rss.CustomClassOverrider;

import java.util.List;

public class RssListAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * This is the cap on cards shown at once; a longer list that is showing all its entries shows
     * this many, plus a load-more row.
     */
    private final int pageSize = 20;
private final BaseActivity activity;
private final ProvisionalKt.ProvisionalItem item;
private final List<FullRSS> rssList;
private final boolean expandable;
/**
 * showingAll changes on each toggle. limited follows it, so the load-more row appears only while
 * showing all of a list longer than pageSize.
 */
private boolean showingAll;
private boolean limited;
private final OnListCollapsedListener collapseListener;

private final RssCardHelper cardHelper;

private final AppResources resources = ContextHolder.Companion.getInstance().appResources;

public RssListAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<FullRSS> rssList, boolean expanded,
        OnListCollapsedListener collapseListener) {
    this.activity = activity;
    this.item = item;
    this.rssList = rssList;
    // Lists of two or fewer start fully shown and get no toggle button.
    this.showingAll = rssList.size() <= 2 || expanded;
    // An expanded list gets no toggle row; only collapsed lists of more than two entries can be
    // toggled.
    this.expandable = rssList.size() > 2 && !expanded;
    // limited starts true only for expanded lists over pageSize, for example 25 entries passed as
    // expanded.
    this.limited = rssList.size() > pageSize && expanded;
    this.collapseListener = collapseListener;
    this.cardHelper = CustomClassOverrider.INSTANCE.createHelper(activity);
}

@Override
public int getItemCount() {
    // Worked example with 25 entries, not expanded: collapsed gives 1 card plus 1 toggle row, 2
    // rows. After toggling, showingAll and limited are both true, giving 20 cards plus 1 load-more
    // row plus 1 toggle row, 22 rows. Five entries passed as expanded give 5 rows.
    int items = showingAll ? // Showing all
                (rssList.size() > pageSize // Larger than page limit
                    ? pageSize + (limited ? 1 : 0) // Return 20 or 21 items
                    : rssList.size() // Otherwise return all
                )
            : // Collapsed
                1; // Return 1 item
    return items + (expandable
            ? 1 // Plus 1 if expandable
            : 0);
}

@Override
public int getItemViewType(int position) {
    if (expandable && position == getItemCount() - 1) { // The following item is the "collapse articles" expandable button
        return 4;
    }
    // In the 22-row example the toggle sits at position 21 and load-more at 20. Without a toggle,
    // load-more is the last row.
    if (limited && position == getItemCount() -  (expandable ? 2 : 1) ) { // The following item is the "load more" button
        return 5;
    }
    // Any position reaching this line is a card row, and card rows never outnumber the list, so
    // the index is in range.
    final FullRSS rss = rssList.get(position);
    if (rss.getImageUrl() != null && rss.getImageUrl().length() > 0) {
        return getImageViewType(rss);
    }
    return 3;
}

protected int getImageViewType(FullRSS data) {
    FullRSS.ImageSize imageSize = data.getImageSize();
    // The tall layout is used when both sides are known and the width is under 1.1 times the
    // height. For example, 100 by 100 gives 100 < 110 and type 2, while 120 by 100 gives type 1; a
    // zero side also gives type 1.
    if (imageSize.width > 0 && imageSize.height > 0 && imageSize.width < imageSize.height * 1.1f) {
        return 2;
    }
    return 1;
}

void toggleCollapsed() {
    showingAll = !showingAll;
    // limited is recomputed so collapsing hides the load-more row and expanding a list over
    // pageSize shows it again.
    limited = rssList.size() > pageSize && showingAll;
    notifyDataSetChanged();
}

@Override
public void onBindViewHolder(ViewHolder holder, int position) {
    if (holder instanceof RssCardViewHolder) {
        // Only card holders are bound to an article; the helper also receives the whole list and
        // the provisional item.
        cardHelper.bind(rssList.get(position), rssList, item, (RssCardViewHolder) holder, false);
    }
    // The toggle label follows the current state: show less while all entries are visible, show
    // more while collapsed.
    if (holder instanceof ListButtonViewHolder && getItemViewType(position) == 4) {
        ((ListButtonViewHolder)holder).button.setText(showingAll
                ? resources.getString(R.string.list_show_less)
                : resources.getString(R.string.list_show_more));
    }
}

@Override
public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    switch (viewType) {

        case 1:
            View rssView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_card_wide_image, parent, false);
            return cardHelper.createViewHolder(rssView1);

        case 2:
            View rssView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_card_tall_image, parent, false);
            return cardHelper.createViewHolder(rssView2);

        case 3:
            View rssView3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.rss_card_no_image, parent, false);
            return cardHelper.createViewHolder(rssView3);

        case 4:
            View button1View = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_expand_button, parent, false);
            ListButtonViewHolder button1ViewHolder = new ListButtonViewHolder(button1View);
            button1ViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCollapsed();
                    // The listener is called only when the tap collapsed the list, with the RSS
                    // category name as its label.
                    if (!showingAll && collapseListener != null) {
                        collapseListener.onListCollapsed(Application.getVolatileResources().getString(R.string.rss_category_name));
                    }
                }
            });
            return button1ViewHolder;

        case 5:
            View button2View = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more_button, parent, false);
            ListButtonViewHolder button2ViewHolder = new ListButtonViewHolder(button2View);
            button2ViewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The load-more row opens the full RSS screen; it adds no rows here.
                    Intent intent = new Intent(activity, RssActivity.class);
                    activity.startActivity(intent);
                }
            });
            return button2ViewHolder;

        default:
            return null;

    }
}
}
