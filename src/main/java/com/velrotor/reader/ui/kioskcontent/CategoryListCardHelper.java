/*
 * Binds one category card in the kiosk list: a colored title header above a nested vertical list
 * of that category's teasers. The constructor reads a map from category name to color once from
 * the app config. bindCategory then uses that map for each card, filters the shared teaser list by
 * the category name and installs a new TeaserListAdapter on the holder. Tapping the header toggles
 * collapsing on that adapter. refreshAdapter re-notifies whichever adapter bindCategory last set,
 * so it must run after bindCategory.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepositoryKt;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.view.DividerItemDecoration;

import java.util.List;

import org.json.JSONObject;

public class CategoryListCardHelper {

    private static final String logTag = "CategoryListCardHelper";

    /**
     * Indexed by the position given to bindCategory; an empty name hides the header.
     */
    private final List<String> categoryNames;
    /**
     * Teasers of every category together; each bind filters this list instead of keeping a list
     * per category.
     */
    private final List<Teaser> teasers;
    private BaseActivity activity;
    private final ProvisionalKt.ProvisionalItem provisionalItem;
    /**
     * Category name to a color string that Color.parseColor can read; never null after
     * construction.
     */
    private JSONObject categoryColors;
    private LinearLayoutManager layoutManager;

    public CategoryListCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisionalItem, List<String> categoryNames, List<Teaser> teasers) {
        this.activity = activity;
        this.provisionalItem = provisionalItem;
        this.categoryNames = categoryNames;
        this.teasers = teasers;

        JSONObject config = AppConfig.getInstance().getConfig();
        // A config without a "category_colors" object leaves an empty map, so every lookup in
        // bindCategory falls back to the default header colors.
        categoryColors = config.optJSONObject("category_colors");
        if (categoryColors == null) {
            categoryColors = new JSONObject();
        }
    }

    public void bindCategory(final int categoryPosition, final CategoryListCardViewHolder holder, boolean isExpandable, OnListCollapsedListener collapsedListener) {
        final String categoryName = categoryNames.get(categoryPosition);

        if (!TextUtils.isEmpty(categoryName)) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(categoryName);

            // optString returns an empty string for a missing name, which takes the default-color
            // branch. A present value must be a format Color.parseColor accepts, such as
            // "#RRGGBB", or parseColor throws IllegalArgumentException.
            final String categoryColor = categoryColors.optString(categoryName);
            if (!TextUtils.isEmpty(categoryColor)) {
                final int color = Color.parseColor(categoryColor);
                // White text on a dark header color, color B otherwise.
                boolean darkColor = UIHelper.isColorDark(color);
                holder.titleText.setTextColor(darkColor ? Color.WHITE : Application.getVolatileResources().getColor(R.color.B));
                holder.titleText.setBackgroundColor(color);
            } else {
                holder.titleText.setTextColor(Application.getVolatileResources().getColor(R.color.B));
                holder.titleText.setBackgroundResource(R.color.n);
            }
            L.debug(logTag, "Section color for category " + categoryName + " is " + categoryColor);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        final List<Teaser> teasersForCategory = TeaserRepositoryKt.filterTeasersByCategory(teasers, categoryName);

        // Only categories with more than two teasers get a tappable header: three teasers make it
        // tappable, two leave it inert. The null listener clears one left by an earlier bind of a
        // recycled holder.
        if (teasersForCategory.size() > 2) {
            holder.titleText.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeaserListAdapter listAdapter = (TeaserListAdapter) holder.teaserList.getAdapter();
                    // The adapter is read at click time, so the toggle hits whatever adapter the
                    // latest bind installed. It toggles only when isExpandable is false; otherwise
                    // the tap does nothing.
                    if (listAdapter != null && !isExpandable) {
                        listAdapter.toggleCollapsed();
                    }
                }
            });
        } else {
            holder.titleText.setOnClickListener(null);
        }

        // A new layout manager on each bind; the field keeps only the most recent one.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        holder.teaserList.setLayoutManager(layoutManager);
        // Recycled holders keep their decorations, so this count check stops another divider from
        // stacking up on each rebind.
        if (holder.teaserList.getItemDecorationCount() == 0) {
            holder.teaserList.addItemDecoration(new DividerItemDecoration(Application.getAppContext(), 1));
        }
        holder.teaserList.setAdapter(new TeaserListAdapter(activity, provisionalItem, teasersForCategory, isExpandable, collapsedListener));
    }

    /**
     * Redraws the nested list from its current adapter, which bindCategory must already have set.
     */
    public void refreshAdapter(CategoryListCardViewHolder holder) {
        holder.teaserList.getAdapter().notifyDataSetChanged();
    }

}
