/*
 * Binds a category card whose body is a vertical RecyclerView of RSS articles. bindCard sets up
 * the title row, a vertical layout manager, a single divider and a new RssListAdapter. It prefers
 * the list passed in for that call when it has entries, and otherwise uses the list given at
 * construction. refresh rebinds the rows of whichever adapter is current.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

public class RssListCardHelper {
    private BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem item;
    private final List<FullRSS> rssList;
    private LinearLayoutManager layoutManager;

    public RssListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item, List<FullRSS> rssList) {
        this.activity = activity;
        this.item = item;
        this.rssList = rssList;
    }

    public void bindCard(final CategoryListCardViewHolder holder, final boolean isExpanded, final OnListCollapsedListener onListCollapsedListener, final List<FullRSS> limitedFullRssList) {
        // The title comes from text already in the holder. The row is shown with a background
        // colour only when that text is not empty, and is hidden otherwise.
        String titleString = holder.titleText.getText().toString();
        if (!TextUtils.isEmpty(titleString)) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(titleString);
            holder.titleText.setBackgroundColor(Application.getVolatileResources().getColor(R.color.category_title_background));
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the title toggles the list only when the card was bound collapsed. The
                // cast relies on bindCard having set an RssListAdapter below.
                RssListAdapter adapter = (RssListAdapter)holder.teaserList.getAdapter();
                if (adapter != null && !isExpanded) {
                    adapter.toggleCollapsed();
                }
            }
        });

        // A new layout manager is made on every bind; the field keeps only the last one.
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        holder.teaserList.setLayoutManager(layoutManager);
        // The divider is added once; binding the same holder again keeps the one it has.
        if (holder.teaserList.getItemDecorationCount() == 0) {
            holder.teaserList.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), 1));
        }

        // A non-empty limitedFullRssList replaces the full list; null or empty falls back to
        // rssList.
        if (limitedFullRssList != null && limitedFullRssList.size() > 0) {
            holder.teaserList.setAdapter(new RssListAdapter(activity, item, limitedFullRssList, isExpanded, onListCollapsedListener));
        }
        else {
            holder.teaserList.setAdapter(new RssListAdapter(activity, item, rssList, isExpanded, onListCollapsedListener));
        }

    }

    public void refresh(final CategoryListCardViewHolder holder) {
        // Rebinds every row of the adapter that bindCard set, after its list data has changed.
        holder.teaserList.getAdapter().notifyDataSetChanged();
    }
}
