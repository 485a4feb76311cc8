/*
 * Shows the library's catalogs in a grid and keeps each card's download state up to date. The
 * activity-scoped LibraryViewModel supplies the catalogs and top-story covers. onCreate gets the
 * view model, onCreateView builds the list, and onActivityCreated then passes both, with any saved
 * selection, to setCatalogs, which builds a new adapter. A local broadcast receiver finds a
 * catalog's card by its stable item id and updates its progress or running state. The hosting
 * LibraryActivity drives edit mode, deletion and the empty view through the public methods.
 */
package com.velrotor.reader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewHolder;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class LibraryFragment extends BaseFragment {

    private static final String TAG = "LibraryFragment";

    /**
     * Takes no arguments; all state comes from the shared view model and the saved instance state.
     */
    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    private RecyclerView recyclerView;
    private LibraryViewModel viewModel;
    private LibraryItemAdapter adapter;
    /**
     * Kept so the same instance can be unregistered in onCreateView or onDestroy.
     */
    private BroadcastReceiver downloadReceiver;
    private View emptyView;
    /**
     * Read by onCreateOptionsMenu; setCatalogs updates it and then calls invalidateOptionsMenu so
     * the menu follows it.
     */
    private boolean isEmpty = false;

    /**
     * Filled by injectDependencies and handed to each new adapter.
     */
    @Inject AuthenticateManager authenticateManager;

    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion
                .obtainComponent(getActivity().getApplication())
                .injectLibraryFragment(this);
    }

    /**
     * Builds a new adapter on each call, so the selection comes only from deletePositions. Needs
     * onCreateView to have run and the host to be a LibraryActivity, since the adapter's callback
     * is the cast activity. The empty view is only ever shown here, never hidden; callers hide it
     * through setEmptyVisible.
     */
    public void setCatalogs(List<Catalog> catalogs, HashMap<Long, TopStoryCoverData> topStories, ArrayList<Integer> deletePositions) {
        isEmpty = catalogs.size() == 0;
        adapter = new LibraryItemAdapter(catalogs, topStories, deletePositions, authenticateManager);
        adapter.setCallback((LibraryActivity) getActivity());

        recyclerView.setAdapter(adapter);
        getActivity().invalidateOptionsMenu();

        String libraryEmptyMessage = ResourcesUtilities.getString(R.string.library_empty);
        TextView emptyViewLabel = getActivity().findViewById(R.id.library_empty_text);
        emptyViewLabel.setText(libraryEmptyMessage);

        if (isEmpty) {
            setEmptyVisible(true);
        }
    }

    /**
     * Unlike notifyDataChanged, this has no null check, so setCatalogs must already have created
     * the adapter.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs after onCreate, which sets viewModel, and after onCreateView, which sets recyclerView;
     * setCatalogs needs both. Without saved state the selection starts empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<Integer> deletePositions;
        if (savedInstanceState != null) {
            // Reads back the positions that onSaveInstanceState stored.
            deletePositions = (ArrayList<Integer>) savedInstanceState.getSerializable("delete_positions");
        } else {
            deletePositions = new ArrayList<>();
        }
        setCatalogs(viewModel.getCatalogs(), viewModel.getTopStoryCovers(), deletePositions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this fragment and LibrarySearchFragment, which also uses the
        // activity as owner, get the same LibraryViewModel instance.
        viewModel = new ViewModelProvider(getActivity()).get(LibraryViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        LibraryActivity libraryActivity = (LibraryActivity) getActivity();
        // No menu while the library is empty, while the activity is searching, or when the
        // fragment has no activity.
        if (libraryActivity != null && !isEmpty && libraryActivity.getState() != LibraryActivity.StateOfLibrary.SEARCHING) {
            inflater.inflate(R.menu.library, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = view.findViewById(R.id.library_list);

        // Example: a large tablet gets 4 columns in landscape and 3 in portrait; other tablets and
        // phones get 3 in landscape and 2 in portrait.
        int columnCount = 2;
        if (Screen.isTablet()) {
            if (Screen.isLargeTablet()) {
                if (Screen.isLandscape()) {
                    columnCount = 4;
                } else {
                    columnCount = 3;
                }
            } else {
                if (Screen.isLandscape()) {
                    columnCount = 3;
                }
            }
        } else {
            if (Screen.isLandscape()) {
                columnCount = 3;
            }
        }

        RecyclerView.LayoutManager layoutManager;
        // Uniform grid or staggered grid, depending on the configuration
        if (appConfig.useGridLayout()) {
            layoutManager = new GridLayoutManager(Application.getAppContext(), columnCount);
        } else {
            layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        }
        layoutManager.requestLayout();
        recyclerView.setLayoutManager(layoutManager);
        emptyView = view.findViewById(R.id.library_empty_view);
        setHasOptionsMenu(true);

        // A recreated view without a new fragment instance replaces the receiver, so the earlier
        // one is unregistered first.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(Application.getAppContext()).unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = createDownloadReceiver();
        // Both actions share one receiver, and onReceive tells them apart by action.
        IntentFilter intentFilter = new IntentFilter("com.velrotor.reader.action.PAGE_DOWNLOADED");
        intentFilter.addAction("com.velrotor.reader.action.DOWNLOAD_STATUS");

        // Registered here and unregistered in onDestroy, not onDestroyView.
        LocalBroadcastManager.getInstance(Application.getAppContext()).registerReceiver(downloadReceiver, intentFilter);

        return view;

    }

    @Override
    public void onDestroy() {

        recyclerView.setAdapter(null);

        // Removes the receiver from the latest onCreateView; earlier ones were already removed
        // there.
        LocalBroadcastManager.getInstance(Application.getAppContext()).unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Both actions leave delete state; the reset action also clears the current selection.
        if (itemId == R.id.action_edit) {
            adapter.enterDeletingState(false);
        } else if (itemId == R.id.action_edit_reset) {
            adapter.enterDeletingState(false);
            resetAdapterState();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
            // Needs setCatalogs to have run so the adapter exists; onActivityCreated reads this
            // list back.
            outState.putSerializable("delete_positions", adapter.getSelectedPositions());
    }

    /** Deletes the selected issues (the delete-mode toolbar's delete action). */
    public void deleteSelectedCatalogs() {
        if (adapter != null) {
            adapter.deleteSelectedCatalogs();
        }
    }

    public void resetAdapterState() {
        adapter.clearSelection();
    }

    /**
     * Leaving edit mode also clears the selection, so it isn't shown again when edit mode returns.
     */
    public void setEditMode(boolean isOn) {
        if (adapter != null) {
            adapter.setSelectionMode(isOn);
            if (!isOn) {
                adapter.clearSelection();
            }
        }
    }

    /**
     * Does nothing until onCreateView has found the empty view.
     */
    public void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected BroadcastReceiver createDownloadReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing catalog extra gives -1, which still makes a key; the lookup just finds
                // no card for it.
                String customer = intent.getStringExtra("customer");
                int catalog = intent.getIntExtra("catalog",-1);
                // Item id of the catalog's view holder
                long key = Catalog.uniqueId(customer, catalog);
                // Progress broadcasts are ignored unless success is true.
                if (intent.getAction().equals("com.velrotor.reader.action.PAGE_DOWNLOADED")) {
                    int downloaded = intent.getIntExtra("pages_downloaded", -1);
                    int total = intent.getIntExtra("pages_total", 0);
                    boolean success = intent.getBooleanExtra("success", false);

                    if (success && recyclerView != null) {

                        // Returns null when the catalog has no card bound in the list, and the
                        // broadcast is then dropped.
                        LibraryViewHolder holder = (LibraryViewHolder) recyclerView.findViewHolderForItemId(key);
                        if (holder != null) {
                            holder.setDownloadProgress(downloaded, total);
                            // Only the first page rebinds the whole card. Example: 1 of 40 pages
                            // calls notifyItemChanged, while 2 of 40 only updates the progress.
                            if (downloaded == 1) {
                                recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
                            }
                        }

                    }
                }
                // A separate if rather than else-if, but a broadcast has one action, so at most
                // one branch runs.
                if (intent.getAction().equals("com.velrotor.reader.action.DOWNLOAD_STATUS")) {
                    boolean isDownloading = intent.getBooleanExtra("download_running", false);
                    boolean isComplete = intent.getBooleanExtra("download_complete", false);

                    if (recyclerView != null) {

                        LibraryViewHolder holder = (LibraryViewHolder) recyclerView.findViewHolderForItemId(key);
                        if (holder != null) {
                            L.debug(TAG, "Download is running=" + isDownloading + " and complete=" + isComplete);
                            holder.setDownloading(isDownloading);
                            holder.updatePauseResumeIcon();
                            // The progress bar stays visible until the status reports the download
                            // complete.
                            holder.setDownloadProgressVisible(!isComplete);
                        }
                    }
                }
            }
        };
    }
}
