/*
 * Feeds a RecyclerView grid of issue cards, with optional header rows, an optional demo card and
 * an optional loading footer. Positions run as follows: headers, the first issue, the demo card at
 * headerCount + 1, the remaining issues, and the footer last. toItemIndex turns a position back
 * into an index in items. getItemViewType picks one of five type codes, which onCreateViewHolder
 * and onBindViewHolder both switch on. Removing the demo card records in preferences that the demo
 * catalog was downloaded.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;

public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    protected BaseActivity activity;

    protected final VolatileResources resources;
    protected ArrayList<ProvisionalKt.ProvisionalItem> items = new ArrayList<>();
    protected final boolean allowMultiPageCards;
    protected int headerCount = 0;
    protected ProvisionalKt.ProvisionalItem demoItem;
    protected final boolean hasLoadingFooter;
    protected boolean isLoadingMore = false;
    private final Handler handler;

    // Decide which type of card to show.
    protected int getCardType(int position) {
        // Issues built from titles use type 5. Other issues use the sections card, type 4, only
        // when multi-page cards are allowed and the issue has more than one front page; otherwise
        // they use the plain card, type 1.
        ProvisionalKt.ProvisionalItem item = this.items.get(this.toItemIndex(position));
        if (item.isFromTitles()) {
            return 5;
        } else {
            return this.allowMultiPageCards && item.getFrontPages().size() > 1 ? 4 : 1;
        }
    }

    // Regarding the header and the demo card where before calculation the positions to match the index of the items
    protected int toItemIndex(int position) {
        // With headerCount 0 and a demo card, position 0 is item 0, position 1 is the demo, and
        // position 2 maps to item 1. Positions past the demo slot move down by one before the
        // headers are subtracted.
        if (demoItem != null && position > headerCount + 1) {
            --position;
        }

        return position - headerCount;
    }

    @Override
    public int getItemCount() {
        // One slot for each issue and each header, plus one for the footer when it is enabled and
        // one for the demo card when present.
        return this.items.size() + headerCount + (this.hasLoadingFooter ? 1 : 0) + (this.demoItem != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The demo slot is checked first, then the last position as the footer; every other
        // position is an issue card.
        return (this.demoItem != null && position == headerCount + 1)
            ? 3
            : (this.hasLoadingFooter && position >= this.getItemCount() - 1)
                ? 2
                : this.getCardType(position);
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
        // The footer refresh is posted to the handler rather than called directly, so it runs
        // later on the handler's looper. It targets the last position, which is the footer only
        // when hasLoadingFooter is set.
        this.handler.post(new Runnable() {
            public void run() {
                KioskGridAdapter.this.notifyItemChanged(KioskGridAdapter.this.getItemCount() - 1);
            }
        });
    }

    @Override
    public void removeDemoFromAdapter() {
        notifyDataSetChanged();
        demoItem = null;
        // KioskFragmentPagerAdapter reads this preference and stops offering the demo issue once
        // it is true.
        ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch(this.getItemViewType(position)) {
            case 1:
            case 5:
                int itemIndex = this.toItemIndex(position);
                ProvisionalKt.ProvisionalItem pi = this.items.get(itemIndex);
                FrontPageCardHelper helper = new FrontPageCardHelper(this.activity, pi);
                helper.bind((FrontPageCardViewHolder)holder, false);
                break;
            case 2:
                LoadingMoreViewHolder vh = (LoadingMoreViewHolder)holder;
                vh.loadingView.setVisibility(this.isLoadingMore ? View.VISIBLE : View.GONE);
                break;
            case 3:
                DemoCardHelper demoCardHelper = new DemoCardHelper(this.activity);
                demoCardHelper.bind((DemoCardViewHolder)holder, this, this.demoItem);
                break;
            case 4:
                itemIndex = this.toItemIndex(position);
                pi = this.items.get(itemIndex);
                new FrontPageCardHelper(this.activity, pi).bind((FrontPageCardViewHolder)holder, false);
                // A multi-page card binds like a plain card and then adds the other front pages.
                new SectionsCardHelper(this.activity, pi).bindFrontPages((FrontPageCardViewHolder)holder);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View v;
        switch(viewType) {
            case 1:
                v = layoutInflater.inflate(R.layout.kiosk_front_page_card, parent, false);
                return new FrontPageCardViewHolder(v);
            case 2:
            // Unknown view types fall through to the loading footer layout.
            default:
                v = layoutInflater.inflate(R.layout.kiosk_loading_more, parent, false);
                return new LoadingMoreViewHolder(v);
            case 3:
                v = layoutInflater.inflate(R.layout.kiosk_demo_card, parent, false);
                return new DemoCardViewHolder(v);
            case 4:
                v = layoutInflater.inflate(R.layout.kiosk_front_page_sections_card, parent, false);
                return new FrontPageCardViewHolder(v);
            case 5:
                v = layoutInflater.inflate(R.layout.kiosk_title_card, parent, false);
                return new FrontPageCardViewHolder(v);
        }
    }

    public KioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalKt.ProvisionalItem> items, ProvisionalKt.ProvisionalItem demoItem, boolean allowMultiPageCards, boolean isLoadingMoreStyle) {
        this.activity = activity;
        this.resources = Application.getVolatileResources();
        // The caller's list is kept by reference, not copied.
        this.items = items;
        this.demoItem = demoItem;
        this.allowMultiPageCards = allowMultiPageCards;
        this.hasLoadingFooter = isLoadingMoreStyle;
        // A Handler built with no arguments binds to the calling thread's looper, so the adapter
        // must be constructed on a thread that has one.
        this.handler = new Handler();
    }
}
