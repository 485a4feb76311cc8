package com.velrotor.areader;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.kioskcontent.KioskContentFragment;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter;

/*
* With this KioskFragmentPagerAdapter subclass, you can customize the
* KioskContentFragment that is used in the KioskFragmentPagerAdapter.
* See KioskFragmentPagerAdapter for more information.
* */
public class IrishTimesKioskFragmentPagerAdapter extends KioskFragmentPagerAdapter {
    /**
     * Pager adapter whose only change is which content fragment class it makes for each tab.
     */
    public IrishTimesKioskFragmentPagerAdapter(FragmentManager fragmentManager, KioskActivity.KioskFragmentPagerAdapterArguments args, KioskActivity activity) {
        super(fragmentManager, args, activity);

    }

    @Override
    protected KioskContentFragment createContentFragment(Bundle bundle) {
        // Every tab gets the Irish Times fragment, which builds the custom adapter and factory.
        return IrishTimesKioskContentFragment.newInstance(bundle);
    }
}
