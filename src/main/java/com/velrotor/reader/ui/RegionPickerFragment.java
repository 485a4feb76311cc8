/*
 * Shows a scrollable list of regions inside the kiosk and passes picks on to the host activity.
 * The host must implement RegionPickerCallBack: attaching to any other host throws, and the stored
 * callback is cleared again on detach. The callback is handed to RegionAdapter when the view is
 * built. The list scrolls to the adapter's current position on its first draw and again whenever
 * the fragment becomes visible to the user.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent;
import com.velrotor.reader.view.DividerItemDecoration;

public class RegionPickerFragment extends Fragment implements KioskFragment, NotifyKioskContent {


    /**
     * Sets no arguments bundle, so any arguments read in onCreateView must be supplied by the
     * caller through setArguments.
     */
    public static RegionPickerFragment newInstance() {
        return new RegionPickerFragment();
    }

    /**
     * Contract the hosting activity must fulfil; the instance captured in onAttach is passed to
     * RegionAdapter.
     */
    public interface RegionPickerCallBack {
        void onPickerClosed();
        void onRegionSelected(int regionId, String title);
    }

    /**
     * adapter and recyclerView are created in onCreateView and stay null before it, which is why
     * setUserVisibleHint checks both.
     */
    private RegionAdapter adapter;
    /**
     * Non-null only between onAttach and onDetach.
     */
    private RegionPickerCallBack callBack;
    private RecyclerView recyclerView;

    @Override
    public String getTitle() {
        return Application.getAppResources().getString(R.string.J3);
    }

    /*
     *****************************************************************
     *                      Fragment Live Cycle
     ****************************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback interface is rejected here, so the cast
        // below cannot fail.
        if (context instanceof RegionPickerCallBack) {
            callBack = (RegionPickerCallBack) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RegionPickerCallBack");
        }
    }

    /**
     * Same check for the Activity overload, so the callback is set whichever overload the
     * framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegionPickerCallBack) {
            callBack = (RegionPickerCallBack) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement RegionPickerCallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.U1, container, false);
        recyclerView = view.findViewById(R.id.L3);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        KioskFragment.startBelowHeader(recyclerView, getArguments());
        recyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL));
        // onCreateView runs after onAttach, so the callback handed to the adapter is already set
        // here.
        adapter = new RegionAdapter(callBack);
        recyclerView.setAdapter(adapter);
        // Scrolling has to wait until the list has been laid out. The listener removes itself
        // first so it acts only on the first pre-draw, and returning true lets that frame draw.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    recyclerView.scrollToPosition(adapter.getCurrentPosition());
                    return true;
                }
            });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBack = null;
    }

    @Override
    public void onKioskShown() {
        // Not relevant for RegionPickerFragment
    }

    @Override
    public void onKioskHidden() {
        // Not relevant for RegionPickerFragment
    }

    /**
     * Scrolls to the current region when the fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Visibility can change before onCreateView has run, while both fields are still null.
        if (visible && recyclerView != null && adapter != null) {
            recyclerView.scrollToPosition(adapter.getCurrentPosition());
        }
    }
}
