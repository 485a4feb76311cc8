package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;

import java.util.List;

/**
 * Pager adapter for kiosk tabs. Subclasses supply the provisional item list and handle the start
 * of a drag and the selection of a page.
 */
public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {

    public KioskFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    abstract public void onPageDragStarted();

    abstract public List<ProvisionalItem> getProvisionalItems();

    abstract public void onPageSelected();

    abstract public void setSelectedPosition(int position);
}
