/*
 * Shows a list of FullRSS items in a vertical staggered grid whose column count comes from the
 * rss_column_count resource. The list arrives as a serializable argument set by newInstance, is
 * read back in onCreate, and is handed to an RssContentAdapter in onCreateView. onCreateView also
 * pushes the grid down by a top clearance. On first creation that clearance is measured from the
 * top inset plus a visible toolbar's height; after recreation it is restored from saved state.
 * refreshTeasers asks the adapter to update its teasers, and it also runs whenever an activity
 * result arrives.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class RssContentFragment extends Fragment {

    private int topClearance;
    private List<FullRSS> items;
    private RecyclerView recyclerView;

    /**
     * The list is copied into an ArrayList because putSerializable needs a Serializable, which
     * List is not. onCreate reads it back under the same key.
     */
    public static RssContentFragment newInstance(List<FullRSS> items) {
        RssContentFragment f = new RssContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_rss_items", new ArrayList<>(items));
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, whatever its request or result code, refreshes the teasers.
        refreshTeasers();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This needs the arguments that newInstance sets. Without them getArguments() returns null
        // and this line throws.
        items = (List<FullRSS>) getArguments().getSerializable("extra_rss_items");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rss_content, container, false);

        recyclerView = v.findViewById(R.id.rss_recycler_view);
        int columnCount = Application.getAppResources().getInteger(R.integer.rss_column_count);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        // If no activity is attached, null is returned, so the fragment shows no view.
        RssActivity activity = (RssActivity) getActivity();
        if (activity == null) {
            return null;
        }

        // This must run after recyclerView is assigned above, because applyTopClearance pads it.
        applyTopClearance(savedInstanceState);

        RssContentAdapter adapter = new RssContentAdapter(activity, items);
        recyclerView.setAdapter(adapter);

        activity.updateToolbarAutoHide();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that a recreated fragment reuses the measured clearance instead of measuring
        // again.
        outState.putInt("top_clearance", topClearance);
    }

    public void refreshTeasers() {
        // Does nothing before onCreateView has assigned the view or while no adapter is set.
        if (recyclerView != null) {
            RssContentAdapter adapter = (RssContentAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateRssTeasers();
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void applyTopClearance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            topClearance = savedInstanceState.getInt("top_clearance", 0);
        } else {
            int extra = 0;
            // Example: a top inset of 24 plus an action bar height of 56 gives a clearance of 80.
            // A missing or hidden toolbar leaves 24.
            extra += UIHelper.getTopInset(getActivity());
            View toolbar = getActivity().findViewById(R.id.toolbar);
            if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
                extra += ResourcesUtilities.getActionBarHeight();
            }
            topClearance = extra;
        }
        // The clearance is added to the existing top padding rather than replacing it, so each
        // call adds it again.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + topClearance, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }
}
