/*
 * Shows library search results from the activity-scoped LibraryViewModel in a single-column list
 * with sticky headers, plus an empty view that shows either a hint or a no-results message.
 * onCreate builds one adapter over the view model's result list and current query, and each new
 * view reuses it. The hosting activity calls refreshResults when the query or results change, and
 * clearResults to go back to the hint. Any change in scroll state makes the LibraryActivity drop
 * focus from the search field.
 */
package com.velrotor.reader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCardSearchAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

public class LibrarySearchFragment extends Fragment {

    public static LibrarySearchFragment newInstance() {
        return new LibrarySearchFragment();
    }

    private RecyclerView recyclerView;
    private LibraryViewModel viewModel;
    private LinearLayoutManager layoutManager;
    private LibraryCardSearchAdapter adapter;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(getActivity()).get(LibraryViewModel.class);
        // Created once per fragment rather than per view, so it and its parsed query outlive view
        // recreation.
        adapter = new LibraryCardSearchAdapter(viewModel.getSearchResults(), getActivity());
        adapter.parseSearchQuery(viewModel.getSearchQuery());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_search, container, false);

        emptyView = view.findViewById(R.id.search_empty_view);
        recyclerView = view.findViewById(R.id.search_list);
        // A new view gets a new layout manager: one stays attached to the list it was given.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Fires on every scroll state change, so search focus clears as soon as the user
            // starts to scroll.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof LibraryActivity) {
                    ((LibraryActivity) activity).clearSearchFocus();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // The decoration takes its header data from the same adapter the list uses.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));

        // Shows the hint when there are no results yet; nothing here hides it.
        if(viewModel.getSearchResults().size() == 0) {
            setEmptyVisible(true);
        }
        return view;
    }

    /**
     * Returns the list to the no-query state and always shows the hint, even if results exist.
     */
    public void clearResults() {
        if (adapter != null) {
            adapter.parseSearchQuery(null);
            adapter.notifyDataSetChanged();
        }
        setEmptyVisible(true);
    }

    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
            TextView empty_search_label = emptyView.findViewById(R.id.search_empty_text);
            // Always sets the hint text, so refreshResults has to set the no-results text after
            // calling this.
            empty_search_label.setText(Application.getVolatileResources().getString(R.string.search_hint));
        }
    }

    public void refreshResults() {
        if (adapter != null) {
            adapter.parseSearchQuery(viewModel.getSearchQuery());
            adapter.notifyDataSetChanged();
        }
        // Needs onCreateView to have run, since emptyView is used here without the null check that
        // setEmptyVisible has.
        if (viewModel.getSearchResults().size() == 0) {
            setEmptyVisible(true);
            TextView empty_search_label = emptyView.findViewById(R.id.search_empty_text);
            empty_search_label.setText(Application.getVolatileResources().getString(R.string.search_no_results));
        } else {
            setEmptyVisible(false);
        }
    }

}
