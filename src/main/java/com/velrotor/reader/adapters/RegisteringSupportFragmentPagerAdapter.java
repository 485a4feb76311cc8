package com.velrotor.reader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A FragmentPagerAdapter (pages stay in memory) that keeps the pages it has instantiated, so the
 * screen can reach the fragment at a position.
 */
public abstract class RegisteringSupportFragmentPagerAdapter extends FragmentPagerAdapter {

    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    /**
     * Shares the listener interface of RegisteringFragmentStatePagerAdapter, so one listener fits
     * both adapters.
     */
    private RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener onItemInstantiatedListener;

    public RegisteringSupportFragmentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Registered before the listener is told, so the listener can fetch the fragment at that
        // position.
        registeredFragments.put(position, fragment);
        if (onItemInstantiatedListener != null) {
            onItemInstantiatedListener.onItemInstantiated(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed first, so a lookup never returns a page that is being destroyed.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page's fragment, or null when it is not instantiated. */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * Null stops the notifications.
     */
    public void setOnItemInstantiatedListener(RegisteringFragmentStatePagerAdapter.OnItemInstantiatedListener listener) {
        this.onItemInstantiatedListener = listener;
    }
}
