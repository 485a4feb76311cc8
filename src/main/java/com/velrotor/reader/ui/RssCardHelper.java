package com.velrotor.reader.ui;

import android.view.View;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.util.List;

/** TEMP placeholder of the rssvideo group's RSS card helper. */
public class RssCardHelper<viewHolder extends RssCardViewHolder> {
    public RssCardHelper(BaseActivity activity) {
    }

    @SuppressWarnings("unchecked")
    public viewHolder createViewHolder(View itemView) {
        return (viewHolder) new RssCardViewHolder(itemView);
    }

    public void bind(FullRSS rss, List<FullRSS> rssList, ProvisionalKt.ProvisionalItem provisionalIfCustomer, viewHolder viewHolder, boolean isProvisionalOnly) {
    }
}
