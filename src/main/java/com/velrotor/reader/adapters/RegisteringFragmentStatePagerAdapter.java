package com.velrotor.reader.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter that keeps the pages it has instantiated, so the screen can reach the
 * fragment at a position.
 */
public abstract class RegisteringFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /** Told when the page at a position has been instantiated. */
    public interface OnItemInstantiatedListener {
        void onItemInstantiated(int position);
    }

    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private OnItemInstantiatedListener onItemInstantiatedListener;

    public RegisteringFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Registered before the listener is told, so the listener can already fetch the fragment
        // through getRegisteredFragment(position).
        registeredFragments.put(position, fragment);
        if (onItemInstantiatedListener != null) {
            onItemInstantiatedListener.onItemInstantiated(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed first, so the array holds only the pages that are instantiated.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page's fragment, or null when it is not instantiated. */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    /**
     * This is the live array, not a copy, so changes made through it change the registry.
     */
    public SparseArray<Fragment> getRegisteredFragments() {
        return registeredFragments;
    }

    /**
     * Only empties the registry and leaves the fragments alone; getRegisteredFragment returns null
     * until each page is instantiated again.
     */
    public void clearRegisteredFragments() {
        registeredFragments.clear();
    }

    /**
     * Null stops the notifications.
     */
    public void setOnItemInstantiatedListener(OnItemInstantiatedListener listener) {
        this.onItemInstantiatedListener = listener;
    }
}
