/*
 * Shows one kiosk tab. onCreate reads the provisional item, extra RSS and video lists, flags and
 * adapter class name from the fragment arguments. onCreateView builds a list on phones or a
 * staggered grid otherwise, then loads teasers through the injected repository; the result is used
 * to build the adapter. The adapter class is instantiated by reflection, so it needs the exact
 * nine-argument constructor looked up in createAdapter. The chosen section filter survives
 * recreation through saved state and is applied again to every newly built adapter, and the
 * options menu lists the sections of the current adapter.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.trello.rxlifecycle3.android.RxLifecycleAndroid;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.TeaserRepository;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.YoutubeContentItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class KioskContentFragment extends BaseFragment implements IKioskContentFragment, NotifyKioskContent {

    private static final String TAG = KioskContentFragment.class.getSimpleName();

    /**
     * Menu item ids that also serve as selectedCategory values once turned into strings ("100",
     * "101"), stored alongside plain section names.
     */
    private static final int CATEGORY_ALL_ARTICLES = 100;
    private static final int CATEGORY_RSS = 101;

    protected ProvisionalItem provisional;
    protected ProvisionalItem demoProvisional;
    protected KioskFragment.OnScrolledListener scrollListener;
    protected JSONObject config;
    protected boolean firstKioskTab = false;
    protected String title;
    protected KioskContentAdapter adapter;
    protected ProgressBar progressBar;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    @Inject
    TeaserRepository teaserRepository;
    protected List<FullRSS> rssItems;
    protected List<YoutubeContentItem> youtubeItems;
    /**
     * Starts as all articles; onCreate replaces it with the saved value when state is restored.
     */
    private String selectedCategory = Integer.toString(CATEGORY_ALL_ARTICLES);
    private boolean sectionsUnderCover;
    private boolean loadCoverImage;
    /**
     * Tab index from the arguments, -1 when absent; sent with every scroll event so the listener
     * knows which tab scrolled.
     */
    private int position;
    private String adapterClassName;

    public KioskContentFragment() {
        // Required empty public constructor
    }

    public static KioskContentFragment newInstance(Bundle args) {
        KioskContentFragment fragment = new KioskContentFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Loaded teasers are added only when the config flag "show_teaser_cards" is true, falling back
     * to the resource default; otherwise the adapter is built with the still empty list.
     */
    private void onTeasersLoaded(List teasers, List loadedTeasers) {
        if (config.optBoolean("show_teaser_cards", Application.getAppResources().getBoolean(R.bool.show_teaser_cards))) {
            teasers.addAll(loadedTeasers);
        }
        applyAdapter(teasers);
        setProgressVisible(false);
    }

    /**
     * On failure the adapter is still built, with the list as passed in (empty when it comes from
     * loadTeasers), so the tab shows its other content.
     */
    private void logTeaserError(List teasers, Throwable throwable) {
        L.error(TAG, "Getting teasers failed", throwable);
        applyAdapter(teasers);
        setProgressVisible(false);
    }

    @Override
    public void injectDependencies() {
        // Sets teaserRepository, which fetchTeasers needs; requires the fragment to be attached to
        // an activity.
        GenericComponentWrapper.Companion.obtainComponent(getActivity().getApplication()).injectKioskContentFragment(this);
    }

    private void scrollToCategory(String category) {
        // The adapter returns -1 when no card belongs to the category, and then no scroll happens.
        int position = adapter.getPositionOfCategoryCard(category);
        if (position > -1) {
            layoutManager.scrollToPosition(position);
        }
    }

    private void attachScrollListener() {
        if(recyclerView != null) {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (Application.isPhone()) {
                        // Events that arrive before any child is laid out are ignored.
                        if (recyclerView.getChildAt(0) == null)
                            return;

                        int verticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                        scrollListener.onScrolled(position, verticalScrollOffset, dy);
                    }  else {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) KioskContentFragment.this.layoutManager;
                        int[] firstVisibleViewPosition = layoutManager.findFirstVisibleItemPositions(null);
                        // Once the first span's first visible item is past position 0 the real
                        // offset is replaced by Integer.MAX_VALUE, e.g. first visible [2, 3]
                        // reports MAX_VALUE while [0, 1] reports the computed offset.
                        int verticalScrollOffset = firstVisibleViewPosition.length > 0 && firstVisibleViewPosition[0] > 0 ? Integer.MAX_VALUE : recyclerView.computeVerticalScrollOffset();
                        scrollListener.onScrolled(position, verticalScrollOffset, dy);
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {

                }
            });
        }
    }

    // The adapter class comes from the fragment arguments and is instantiated by reflection
    @SuppressWarnings("unchecked")
    protected KioskContentAdapter createAdapter(List<Teaser> teasers) {
        // Stays null when the fragment has no activity; applyAdapter then skips the update.
        KioskContentAdapter contentAdapter = null;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<KioskContentAdapter> cls = (Class<KioskContentAdapter>) Class.forName(adapterClassName);
                // Parameter types must match exactly and in this order, including the primitive
                // booleans, or NoSuchMethodException is thrown.
                Constructor<KioskContentAdapter> constructor = cls.getConstructor(BaseActivity.class, ProvisionalItem.class, List.class, List.class, List.class, boolean.class, ProvisionalKt.ProvisionalItem.class, boolean.class, OnListCollapsedListener.class);
                // Only phones get a collapse listener; it scrolls the list to the card of the
                // collapsed section.
                OnListCollapsedListener onListCollapsedListener = Application.isPhone() ? new OnListCollapsedListener() {
                    @Override
                    public void onCollapsed(String sectionName) {
                        scrollToCategory(sectionName);
                    }
                } : null;
                contentAdapter = constructor.newInstance(activity, provisional, teasers, youtubeItems, rssItems, firstKioskTab, demoProvisional, sectionsUnderCover, onListCollapsedListener);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Class not found: " + adapterClassName, e);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Constructor arguments does not match in " + adapterClassName, e);
            } catch (IllegalAccessException e) {
                L.error(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (java.lang.InstantiationException e) {
                L.error(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                L.error(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
        }
        return contentAdapter;
    }

    protected void loadTeasers() {
        // Without a provisional item there is no network call, and the adapter gets a null teaser
        // list.
        if (provisional != null) {
            fetchTeasers(new ArrayList<Teaser>());
        } else {
            applyAdapter(null);
            setProgressVisible(false);
        }
    }

    @SuppressLint("CheckResult")
    protected void fetchTeasers(final List<Teaser> teasers) {
        // The subscription is bound to the fragment lifecycle, runs off the main thread and
        // delivers on the main thread. On failure the tab shows without teasers.
        teaserRepository.getTeasers(provisional.getCustomer(), String.valueOf(provisional.getCatalog()))
            .compose(RxLifecycleAndroid.bindFragment(lifecycle()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loadedTeasers -> onTeasersLoaded(teasers, loadedTeasers), throwable -> logTeaserError(teasers, throwable));
    }

    protected void updateCoverImage() {
        // Runs only when the arguments asked for it and a provisional item exists; a non-empty
        // custom cover URL from resources overrides the item's own, and only a KioskActivity host
        // loads it.
        if (loadCoverImage && provisional != null) {
            String customerImage = getAppResources().getOptionalString(R.string.custom_cover_image_url);
            String coverImageUrl;
            if (TextUtils.isEmpty(customerImage)) {
                coverImageUrl = provisional.getCoverImageUrl();
            } else {
                coverImageUrl = customerImage;
            }
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof KioskActivity) {
                ((KioskActivity) activity).loadTopPhoto(coverImageUrl);
            }
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            if (isAdded()) {
                L.debug(TAG, "Fragment " + title + " scrolling to top");
                recyclerView.stopScroll();
                if(layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
                // The scroll is repeated 100 ms later, after any layout pass queued in between.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(layoutManager != null) {
                            layoutManager.scrollToPosition(0);
                        }
                    }
                }, 100);
            } else {
                L.warn(TAG, "Fragment " + title + " is not added");
            }
        }
    }

    public void setProgressVisible(boolean visible) {
        // INVISIBLE keeps the bar's space in the layout; progressBar is set in onCreateView, so
        // this must not run earlier.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitle(String name) {
        this.title = name;
    }

    /*
     * Create the content adapter and apply it to the recyclerview
     *
     * @param list Selected list for adapter
     */
    protected void applyAdapter(List<Teaser> list) {
        // Each call builds a new adapter that replaces the old one, and the current
        // selectedCategory is applied to it again.
        adapter = createAdapter(list);
        if (adapter != null) {
            List<String> sectionNames = adapter.getCategories();
            // && binds tighter than ||: phones need more than one section, others also need the
            // show_section_menu resource flag, e.g. sections [A, B] on a phone show the menu and
            // [A] does not.
            this.setHasOptionsMenu(Application.isPhone() && sectionNames != null && sectionNames.size() > 1 || !Application.isPhone() && sectionNames.size() > 1 && Application.getAppResources().getBoolean(R.bool.show_section_menu));
            if (selectedCategory.equals(Integer.toString(CATEGORY_ALL_ARTICLES))) {
                adapter.setCategoryFilter(null);
            } else if (selectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                adapter.setRssFilter();
            } else {
                adapter.setCategoryFilter(selectedCategory);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void updateArticleTeasers() {
        if (recyclerView != null) {
            // The adapter is read from the list rather than the field, so nothing happens before
            // one has been set.
            KioskContentAdapter contentAdapter = (KioskContentAdapter) recyclerView.getAdapter();
            if (contentAdapter != null) {
                contentAdapter.updateArticleTeasers();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnScrolledListener; otherwise attaching fails with a
            // message naming it.
            scrollListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnScrolledListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppConfig.getInstance().getConfiguration().getJson();
        // The arguments bundle must exist; absent serializable entries come back null, and
        // loadTeasers treats a null provisional as nothing to fetch.
        provisional = (ProvisionalItem) getArguments().getSerializable("provisional_id_content");
        demoProvisional = (ProvisionalItem) getArguments().getSerializable("demo_provisional_id_content");
        rssItems = (List<FullRSS>) getArguments().getSerializable("rss_items");
        youtubeItems = (List<YoutubeContentItem>) getArguments().getSerializable("youtube_items");
        firstKioskTab = getArguments().getBoolean("is_first_kiosk_tab");
        sectionsUnderCover = getArguments().getBoolean("com.velrotor.areader.sections_under_cover_card");
        loadCoverImage = getArguments().getBoolean("extra_load_cover_image_on_tab_selection");
        position = getArguments().getInt("position", -1);
        // Without this argument the base KioskContentAdapter class is used.
        adapterClassName = getArguments().getString("extra_content_adapter_class", KioskContentAdapter.class.getName());
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            selectedCategory = savedInstanceState.getString("selected_category");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The section menu is built only when the menu has no visible items yet.
        if (!menu.hasVisibleItems()) {
            inflater.inflate(R.menu.kiosk_sections, menu);
            Menu sectionMenu = menu.findItem(R.id.menu_sections).getSubMenu();
            // All entries go into group 1 so that onOptionsItemSelected can tell them from other
            // items; the all-articles entry uses id 100.
            MenuItem menuItem = sectionMenu.add(1, CATEGORY_ALL_ARTICLES, 0, Application.getAppResources().getString(R.string.all_articles));
            if (selectedCategory.equals(Integer.toString(CATEGORY_ALL_ARTICLES))) {
                menuItem.setChecked(true);
            }
            if (rssItems != null && rssItems.size() > 0) {
                // The RSS entry, id 101, appears only when there are RSS items.
                menuItem = sectionMenu.add(1, CATEGORY_RSS, 0, Application.getAppResources().getString(R.string.rss_feeds));
                if (selectedCategory.equals(Integer.toString(CATEGORY_RSS))) {
                    menuItem.setChecked(true);
                }
            }
            List<String> sectionNames = adapter.getCategories();
            for (String sectionName : sectionNames) {
                // Sections all share id 0, so on selection they are told apart by their title.
                menuItem = sectionMenu.add(1, 0, 0, sectionName);
                if (selectedCategory.equals(sectionName)) {
                    menuItem.setChecked(true);
                }
            }
            // Makes group 1 exclusive, so exactly one entry shows as checked.
            sectionMenu.setGroupCheckable(1, true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        L.debug(TAG, "Called onCreateView with provisional " + provisional);
        View rootView;
        if (Application.isPhone()) {
            rootView = inflater.inflate(R.layout.kiosk_content_list, container, false);
        } else {
            rootView = inflater.inflate(R.layout.kiosk_content_grid, container, false);
        }
        progressBar = rootView.findViewById(R.id.kiosk_content_progress);
        setProgressVisible(true);
        recyclerView = rootView.findViewById(R.id.kiosk_content_recycler);
        // Phones use a linear list with variable size, other devices a fixed-size staggered grid
        // whose column count comes from resources.
        if (Application.isPhone()) {
            recyclerView.setWillNotDraw(false);
            recyclerView.setHasFixedSize(false);
            layoutManager = new LinearLayoutManager(getContext());
        }  else {
            recyclerView.setHasFixedSize(true);
            int columns = Application.getAppResources().getInteger(R.integer.kiosk_columns);
            layoutManager = new StaggeredGridLayoutManager(columns, LinearLayout.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Pads the list top by the header offset from the arguments.
        KioskFragment.startBelowHeader(recyclerView, getArguments());
        attachScrollListener();
        // Called last, since the load callbacks need progressBar and recyclerView.
        loadTeasers();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.debug(TAG, "Called onDestroy with provisional " + provisional);
        // Detaches the adapter from the list when the fragment is destroyed.
        recyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only group 1 items are handled; the filter goes to the current adapter and is kept in
        // selectedCategory for rebuilt adapters and saved state.
        if (menuItem.getGroupId() == 1) {
            menuItem.setChecked(true);
            if (menuItem.getItemId() == CATEGORY_ALL_ARTICLES) {
                selectedCategory = Integer.toString(CATEGORY_ALL_ARTICLES);
                adapter.setCategoryFilter(null);
            } else if (menuItem.getItemId() == CATEGORY_RSS) {
                selectedCategory = Integer.toString(CATEGORY_RSS);
                adapter.setRssFilter();
            } else {
                selectedCategory = menuItem.getTitle().toString();
                adapter.setCategoryFilter(selectedCategory);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("selected_category", selectedCategory);
    }

    @Override
    public ProvisionalItem getProvisionalItem() {
        return provisional;
    }

    @Override
    public void scrollToTopOnSelect() {
        scrollToTop();
    }

    @Override
    public void onTabSelected() {
        scrollToTop();
        // The cover image is updated on tab selection only on non-phone devices.
        if (!Application.isPhone()) {
            updateCoverImage();
        }
    }

    @Override
    public void updateRssTeasers() {
        if (recyclerView != null) {
            KioskContentAdapter contentAdapter = (KioskContentAdapter) recyclerView.getAdapter();
            if (contentAdapter != null) {
                contentAdapter.updateRssTeasers();
            }
        }
    }

    /** Loads the teasers again and shows the cards anew. */
    public void reload() {
        // Shows progress again and rebuilds the adapter from a fresh teaser request.
        setProgressVisible(true);
        loadTeasers();
    }
}
