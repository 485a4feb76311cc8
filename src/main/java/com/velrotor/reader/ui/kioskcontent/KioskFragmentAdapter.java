package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.adapters.RegisteringFragmentStatePagerAdapter;

public abstract class KioskFragmentAdapter extends RegisteringFragmentStatePagerAdapter {
    public KioskFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    abstract public void refresh();

    abstract public void clearCache();

    abstract public void removeItem(int position);
}
