/*
 * A kiosk content adapter that keeps the base behaviour but swaps in
 * IrishTimesKioskContentFactory, so its teaser cards carry the prefixed source label.
 */
package com.velrotor.areader;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.YoutubeContentItem;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;
import com.velrotor.reader.ui.kioskcontent.OnListCollapsedListener;

import java.util.List;

public class IrishTimesKioskContentAdapter extends KioskContentAdapter {
    public IrishTimesKioskContentAdapter(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers, List<YoutubeContentItem> youtubeItems, List<FullRSS> rssItems, boolean showTeaserCards, ProvisionalKt.ProvisionalItem demoProvisional, boolean sectionsUnderCover, OnListCollapsedListener listener) {
        super(activity, provisional, teasers, youtubeItems, rssItems, showTeaserCards, demoProvisional, sectionsUnderCover, listener);
        // Assigned after super returns, overwriting the factory field; the new factory receives
        // only the activity, provisional and teaser list, not the YouTube or RSS items.
        mKioskContentFactory = new IrishTimesKioskContentFactory(activity, provisional, teasers);
    }
}
