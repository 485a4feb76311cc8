package com.velrotor.areader;

import android.os.Bundle;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;

import java.util.List;

/*
With this KioskContentFragment subclass, you can customize the KioskContentFragment
adapter, without the need for rewriting the whole KioskContentFragment class.
See KioskContentFragment for more information.
 */
public class IrishTimesKioskContentFragment extends KioskContentFragment {

    /**
     * Hides the base factory of the same name, so callers get this class; the args bundle is
     * attached as-is.
     */
    public static IrishTimesKioskContentFragment newInstance(Bundle args) {
        IrishTimesKioskContentFragment fragment = new IrishTimesKioskContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean sectionsUnderCover;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read from the arguments, so the fragment must be created with args; without them this
        // throws NullPointerException.
        sectionsUnderCover = getArguments().getBoolean("com.velrotor.areader.sections_under_cover_card");
    }

    @Override
    protected KioskContentAdapter createAdapter(List<Teaser> teasers) {
        // The activity is null when the fragment isn't attached; in that case no adapter is
        // returned.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // firstKioskTab goes in as showTeaserCards, so only the first kiosk tab shows teaser
            // cards; no collapse listener is passed.
            return new IrishTimesKioskContentAdapter(activity, provisional, teasers, youtubeItems, rssItems, firstKioskTab,
                    demoProvisional, sectionsUnderCover, null);
        } else {
            return null;
        }
    }
}
