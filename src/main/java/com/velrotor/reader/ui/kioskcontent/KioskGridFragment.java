/*
 * Shows provisional items in a RecyclerView grid for one kiosk tab, with optional archive browsing
 * by date. onCreate reads the arguments and fills the shared provisionals list from saved state or
 * arguments. onCreateView binds the views, then either fetches the archive date bounds (which
 * install endless paging and the picker button) or attaches a plain scroll reporter, and then
 * either queries the repository or builds the adapter at once. addProvisionals, applyProvisionals
 * and applyDateProvisionals all mutate the same list. Every date string is yyyy-MM-dd in the
 * Copenhagen zone. The host context must implement OnScrolledListener, and repository must be
 * injected before any load runs.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.Provisional;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.EndlessScrollListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class KioskGridFragment extends BaseFragment implements KioskFragment, NotifyKioskContent {

    private static final String TAG = "KioskGridFragment";

    /**
     * Assigned in onCreate; setupEmptyView reads it, so onCreate must run before any view is
     * bound.
     */
    private VolatileResources resources;
    protected KioskGridAdapter adapter;
    /**
     * Items loaded in the FUTURE direction are prepended and PAST items appended, so index 0 is
     * the topmost item; it supplies the fallback cover and, on first creation, the archive
     * endDate.
     */
    protected ArrayList<ProvisionalItem> provisionals = new ArrayList<>();
    /**
     * Replaced in onCreate by the argument value, so it is null when that argument is absent;
     * every incoming batch is filtered against it with removeAll, which relies on ProvisionalItem
     * equality.
     */
    protected ArrayList<ProvisionalItem> excludedProvisionals = new ArrayList<>();
    protected GridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Non-null only while the demo-catalog preference is unset and the argument carries an item;
     * the adapter receives it either way.
     */
    protected ProvisionalItem demoProvisional;
    protected JSONObject config;
    protected ProgressBar progressBar;
    protected BaseActivity activity;
    private String title = Application.getVolatileResources().getString(R.string.kiosk_grid_default_title);
    protected boolean userVisible;
    protected KioskFragment.OnScrolledListener scrollListener;
    /**
     * Null when the argument is missing; with no titles and an empty list, onCreateView builds an
     * empty adapter instead of querying.
     */
    protected String[] titles;
    // Store the position of the fragment so we can notify when it scrolls
    protected int position;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Kept so that loadArchiveDates can skip starting a second fetch while one is still running.
     */
    private ArchiveSearchActivity.GetDatesFromTitles datesTask;
    private View emptyView;
    private FloatingActionButton fab;
    // Earliest publication date, used as the lower bound for the date pickers
    private Date startDate;
    // Latest date, used as the upper bound for the date pickers
    private Date endDate;
    private boolean toolbarTopPadding;
    private int initialProvisionalCount;
    /**
     * Replaced in onCreate with a Copenhagen-zoned instance; its time, taken once in onCreate,
     * serves as "today" for the endDate default, the startDate fallback and the snackbar labels.
     */
    public Calendar calendar = Calendar.getInstance();
    protected boolean showSectionsUnderCover;
    /**
     * Set by findProvisionalIndex when it had to move past the requested day;
     * applyDateProvisionals reads it and clears it.
     */
    private boolean dateAdjusted;
    /**
     * Counts recursive day steps in findProvisionalIndex; applyDateProvisionals resets it to 0
     * before each search.
     */
    private int daysSearched;
    /**
     * Filled by KioskGridFragment_MembersInjector; each query method dereferences it.
     */
    public KioskRepository repository;
    /**
     * Two columns on tablets and one on phones; full-row items take this many spans.
     */
    protected int columnCount = (Screen.isTablet() || Screen.isLargeTablet()) ? 2 : 1;
    public boolean archiveEnabled;
    private boolean loadCoverImage;
    private boolean showRelated;
    private String relatedTags;
    private String relatedMatchTags;
    private String relatedTagsMode;
    private int relatedLimit;

    private final String listStateKey = "com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment";

    public static KioskGridFragment newInstance(Bundle arguments) {
        KioskGridFragment fragment = new KioskGridFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * On first creation startDate is still null here, so the button stays INVISIBLE until
     * setupFabClick runs after the date fetch; it is visible at bind time only when the view is
     * recreated after startDate was already known.
     */
    protected void bindViews(final View view) {
        layoutManager = new GridLayoutManager(Application.getAppContext(), columnCount);
        recyclerView = view.findViewById(R.id.kiosk_recycler_view);
        fab = view.findViewById(R.id.kiosk_fab);

        if (archiveEnabled && startDate != null) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.INVISIBLE);
        }

        setupEmptyView(view);

        progressBar = view.findViewById(R.id.kiosk_progress_bar);
        recyclerView.setLayoutManager(layoutManager);
        KioskFragment.startBelowHeader(recyclerView, getArguments());

        // Only the top padding is replaced, by the action bar height; the left, right and bottom
        // padding are kept.
        if (toolbarTopPadding) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), ResourcesUtilities.getActionBarHeight(), recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
        }
    }

    /**
     * removeAll mutates the caller's list. A batch that is empty after filtering changes nothing,
     * and a direction that is neither FUTURE nor PAST is ignored. The adapter gets a fresh copy of
     * the whole list plus a range notification rather than a full refresh.
     */
    public void addProvisionals(List<ProvisionalItem> provisionalItems, ApiDateDirections direction) {
        if (excludedProvisionals != null) {
            provisionalItems.removeAll(excludedProvisionals);
        }
        if (provisionalItems.size() > 0) {
            // Captured before appending so that the PAST insertion range starts at the former end;
            // with 10 items and 3 new ones, positions 10 to 12 are notified.
            int oldSize = provisionals.size();

            if (direction instanceof ApiDateDirections.FUTURE) {
                provisionals.addAll(0, provisionalItems);

                if (adapter != null) {
                    adapter.items = new ArrayList<>(provisionals);
                    adapter.notifyItemRangeInserted(0, provisionalItems.size());
                }
                L.debug(TAG, "Provisional count inserted at the top: " + provisionalItems.size());
            } else if (direction instanceof ApiDateDirections.PAST) {
                provisionals.addAll(provisionalItems);

                if (adapter != null) {
                    adapter.items = new ArrayList<>(provisionals);

                    adapter.notifyItemRangeInserted(oldSize, provisionalItems.size());
                }
                L.debug(TAG, "Provisional count inserted at the bottom: " + provisionalItems.size());
            }
        }
    }

    /**
     * Requires the loadCoverImage argument and at least one item. A configured cover URL takes
     * precedence, and an empty one falls back to the first item's cover; only a KioskActivity host
     * receives it.
     */
    protected void showCoverInActivity() {
        if (loadCoverImage && provisionals != null && !provisionals.isEmpty()) {
            String coverUrl = resources.getString(R.string.kiosk_cover_image_url);
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = provisionals.get(0).getCoverImageUrl();
            }

            if (activity instanceof KioskActivity) {
                ((KioskActivity) activity).loadTopPhoto(coverUrl);
            }
        }
    }

    /**
     * Scrolls to top and repeats the scroll after a short delay.
     */
    public void scrollFragmentToTop() {
        // Does nothing before the view exists, and only logs when the fragment is not attached.
        if (recyclerView != null) {
            if (this.isAdded()) {
                L.verbose(TAG, "Fragment " + title + " scrolling to top");
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 100);
            } else {
                L.info(TAG, "Fragment " + title + " is not added");
            }
        }
    }

    /**
     * Called from onCreateView, applyProvisionals and onLoadError, and it builds a new adapter
     * each time. On a tablet with 2 columns, a type-2 item returns 2 and fills the row, while
     * every other type returns 1. The empty view's visibility is set only here, from the list size
     * at that moment.
     */
    protected void setupAdapter() {
        adapter = new KioskGridAdapter(activity, provisionals, demoProvisional, showSectionsUnderCover, archiveEnabled);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);

                // View type 2 spans the whole row
                if (type != 2) {
                    return 1;
                } else {
                    return columnCount;
                }
            }
        });

        if (emptyView != null) {
            emptyView.setVisibility(provisionals.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The top padding is the screen height divided by a resource integer: a 1920 px tall screen
     * with a divider of 4 gives 480 px. Without a host activity the padding is left unchanged.
     */
    protected void setupEmptyView(View view) {
        emptyView = view.findViewById(R.id.kiosk_empty_view);
        Point size = new Point();
        Activity act = getActivity();
        if (act != null) {
            act.getWindowManager().getDefaultDisplay().getSize(size);
            int d = resources.getInteger(R.integer.empty_view_padding_divider);
            emptyView.setPadding(0, size.y / d, 0, 0);
        }
        TextView emptyViewTitle = view.findViewById(R.id.kiosk_empty_view_title);
        emptyViewTitle.setText(ResourcesUtilities.getText(R.string.kiosk_empty_text));
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Reports scrolling of the list to the scroll listener
     */
    protected void setupScrollListener() {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reports only once the first child exists, passing this page's position, the
                // absolute vertical offset and the delta.
                if (KioskGridFragment.this.recyclerView.getChildAt(0) != null) {
                    int offset = KioskGridFragment.this.recyclerView.computeVerticalScrollOffset();
                    KioskGridFragment.this.scrollListener.onScrolled(position, offset, dy);
                }
            }
        };

        if (recyclerView != null) {
            // setOnScrollListener replaces any earlier listener, so this reporter and the endless
            // listener installed in setupEndlessScroll displace each other.
            recyclerView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Limits the choice to the archive bounds and targets this fragment so that the result comes
     * back here; startDate is known only after loadArchiveDates completes.
     */
    protected void showDatePicker() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setDateRange(startDate, endDate);
        datePicker.setTargetFragment(KioskGridFragment.this, 0);
        datePicker.show(getFragmentManager(), "datePicker");
    }

    protected void showYearPicker() {
        YearPickerDialogFragment yearPicker = new YearPickerDialogFragment();
        yearPicker.setDateRange(startDate, endDate);
        yearPicker.setTargetFragment(KioskGridFragment.this, 0);
        yearPicker.show(getFragmentManager(), "yearPicker");
    }

    /**
     * Fails fast with a ClassCastException naming the host when the context cannot report
     * scrolling.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            scrollListener = (KioskFragment.OnScrolledListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnScrolledListener");
        }
    }

    /**
     * Assumes non-null arguments. resources and the zoned calendar are set before the arguments
     * that depend on them are read, and endDate is derived only after provisionals has been
     * filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        resources = Application.getVolatileResources();
        config = AppConfig.getInstance().getConfiguration().getJson();
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        // Identifer for scrollListener
        position = getArguments().getInt("extra_position", -1);
        if (getArguments().containsKey("com.velrotor.areader.titles_in_grid_kiosk_fragment")) {
            titles = getArguments().getStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment");
        }
        archiveEnabled = getArguments().getBoolean("com.velrotor.areader.enable_archive", resources.getBoolean(R.bool.enable_archive));
        loadCoverImage = getArguments().getBoolean("extra_load_cover_image_on_tab_selection", false);
        showSectionsUnderCover = getArguments().getBoolean("com.velrotor.areader.sections_under_cover_card", false);
        showRelated = getArguments().getBoolean("com.velrotor.areader.show_related", false);
        relatedTags = getArguments().getString("related_tags", "");
        relatedMatchTags = getArguments().getString("related_match_tags", "");
        relatedTagsMode = getArguments().getString("related_tags_mode", "");
        relatedLimit = getArguments().getInt("related_limit", 30);
        // Initial provisional count is 2 for phones and 4 for tablets
        initialProvisionalCount = getArguments().getInt("com.velrotor.areader.initial_provisional_count", (Screen.isTablet() || Screen.isLargeTablet()) ? 4 : 2);
        // getSerializable returns null when the key is missing, which leaves excludedProvisionals
        // null.
        excludedProvisionals = (ArrayList<ProvisionalItem>) getArguments().getSerializable("com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals");
        toolbarTopPadding = getArguments().getBoolean("com.velrotor.areader.toolbar_top_padding", false);

        if (!ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded")) {
            demoProvisional = (ProvisionalItem) getArguments().getSerializable("com.velrotor.areader.kiosk_demo_provisional");
        }
        // Restore the saved list, otherwise provisionals are pulled from getArguments
        if (savedInstanceState != null) {
            // The restored list is taken as saved, without being filtered against the exclusions
            // again.
            provisionals = (ArrayList<ProvisionalItem>) savedInstanceState.getSerializable(listStateKey);
        } else {
            // Vi får en liste af provisionals fra arguments. Listen inijcers vi til arrayListen
            if (getArguments().containsKey("com.velrotor.reader.archive_kiosk_fragment_provisional_list")) {
                ArrayList<ProvisionalItem> tempList = (ArrayList<ProvisionalItem>) getArguments().getSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list");
                if (tempList != null) {
                    if (excludedProvisionals != null) {
                        tempList.removeAll(excludedProvisionals);
                    }
                    provisionals.addAll(tempList);
                }
            }
        }
        if (archiveEnabled) {
            // endDate corresponds to today's date as a default
            endDate = calendar.getTime();
            // Only on first creation with items is endDate moved from now to the first item's day.
            // Date.setHours works in the device's default zone, not in the formatter's Copenhagen
            // zone. On a parse failure endDate stays now.
            if (provisionals.size() > 0 && savedInstanceState == null) {

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                df.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

                try {
                    endDate = df.parse(provisionals.get(0).getPublicationDate());
                    endDate.setHours(23);
                } catch (ParseException e) {
                    L.error(TAG, e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_kiosk_grid, container, false);

        bindViews(rootView);

        // Without the archive, we set up the scrollListener so we can track the scroll
        if (archiveEnabled) {
            loadArchiveDates();
        } else {
            setupScrollListener();
        }

        // A query runs only when nothing came from the arguments or saved state and titles are
        // known; otherwise the adapter is built at once, possibly empty so that the empty view
        // shows.
        if (provisionals.size() == 0 && titles != null) {
            loadInitialProvisionals();
        } else {
            setupAdapter();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        scrollListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pick up the userVisibleHint if it has not been set yet
        if (!userVisible) {
            userVisible = getUserVisibleHint();
        }

        // If fragment is active we show cover and toggle fab
        if (userVisible) {
            updateFabVisibility();
            showCoverInActivity();
        }
    }

    /**
     * Resets translationY before the show or hide so that the button starts from its resting
     * position. The button is shown only while the page is visible and holds items.
     */
    private void updateFabVisibility() {
        if (fab != null && archiveEnabled) {
            fab.setTranslationY(0f);
            if (userVisible && provisionals.size() > 0) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }

    /**
     * Each pass compares formatted strings linearly. On a miss it moves the passed Calendar
     * forward one day, so the caller's calendar ends on the matched day, and it recurses. With
     * daysSearched starting at 0, at most 366 later days are tried before it returns -1. Example:
     * items exist for Monday and Wednesday; a request for Tuesday misses, sets dateAdjusted, then
     * finds Wednesday. An empty list returns -1 without setting dateAdjusted.
     */
    private int findProvisionalIndex(Calendar calendarDate) {
        int provisionalIndex = -1;
        for (int i = 0; i < provisionals.size(); i++) {
            if (provisionals.get(i).getPublicationDate().equals(formatDate(calendarDate))) {
                provisionalIndex = i;
                break;
            }
        }

        // We didn't find the date so we check against tomorrow's date. Stop search after 365 iterations so we don't keep looking
        if (provisionalIndex == -1 && daysSearched <= 365 && provisionals.size() > 0) {
            daysSearched++;
            dateAdjusted = true;

            // Check tomorrow's date
            calendarDate.add(Calendar.DAY_OF_MONTH, 1);
            provisionalIndex = findProvisionalIndex(calendarDate);
        }


        return provisionalIndex;
    }

    /**
     * Formats in the Copenhagen zone whatever zone the given Calendar carries, so both sides of
     * the comparisons in findProvisionalIndex agree.
     */
    private String formatDate(Calendar calendar) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return df.format(calendar.getTime());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The whole list is serialized into the bundle and read back under the same key in
        // onCreate.
        savedInstanceState.putSerializable(listStateKey, provisionals);
    }

    @Override
    public void scrollToTop() {
        scrollFragmentToTop();
    }

    /**
     * A date fetch that is still running is not restarted. The cover is requested whether or not
     * the page is visible.
     */
    @Override
    public void refresh() {
        if (archiveEnabled) {
            loadArchiveDates();
        } else {
            setupScrollListener();
        }
        scrollFragmentToTop();
        showCoverInActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so that onResume does not overwrite an explicit hint with getUserVisibleHint.
        userVisible = isVisibleToUser;
        updateFabVisibility();
        if( userVisible) {
            showCoverInActivity();
        }

    }

    @Override
    public void injectDependencies() {
        // The component fills repository through the members injector; it needs an attached
        // activity.
        GenericComponentWrapper.Companion.obtainComponent(getActivity().getApplication()).injectKioskGridFragment(this);
    }

    /**
     * A call while the previous task is running is ignored. onPostExecute runs on the main thread,
     * and only there do the endless paging and the picker button get installed, in that order.
     */
    protected void loadArchiveDates() {
        if (datesTask == null || datesTask.getStatus() == AsyncTask.Status.FINISHED) {
            datesTask = new ArchiveSearchActivity.GetDatesFromTitles(titles) {
                @Override
                protected void onPostExecute(Pair<String, String> dates) {
                    super.onPostExecute(dates);
                    // The date is Copenhagen midnight, as the bounds are formatted in that zone. An
                    // unparsable first date falls back to now.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                    try {
                        startDate = sdf.parse(dates.first);
                    } catch (Exception e) {
                        L.warn(TAG, e.getMessage(), e);
                        startDate = calendar.getTime();
                    }

                    setupEndlessScroll();
                    setupFabClick();
                }
            };
            datesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * For related items, the user's own titles are used only when the order-by-user flag is set
     * and the user has titles; otherwise the fragment's titles are used, with an empty second
     * title array. The plain query asks for initialProvisionalCount items starting from
     * "tomorrow". The work runs on io, results arrive on the main thread, and bindToLifecycle ties
     * the subscription to the fragment.
     */
    protected void loadInitialProvisionals() {
        Single<ProvisionalKt> query;

        if (showRelated) {

            String[] userTitles = UserConfig.toTitleArray(UserConfig.getUserTitles());
            boolean orderTitlesByUser = resources.getBoolean(R.bool.order_titles_by_user);

            if (orderTitlesByUser && userTitles != null) {
                query = repository.getRelatedProvisionals(userTitles, new String[0], relatedTags, relatedMatchTags, relatedTagsMode, relatedLimit);
            } else {
                query = repository.getRelatedProvisionals(titles, new String[0], relatedTags, relatedMatchTags, relatedTagsMode, relatedLimit);
            }
        } else {
            query = repository.getProvisionals(titles, "tomorrow", initialProvisionalCount);
        }

        query.compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kiosk -> applyProvisionals(kiosk),
                        throwable -> onLoadError(throwable));
    }

    private void applyProvisionals(final ProvisionalKt kiosk) {
        List<ProvisionalItem> provisionalItems = kiosk.getProvisionalItems();

        if(excludedProvisionals != null){
            provisionalItems.removeAll(excludedProvisionals);
        }

        // clear plus addAll keeps the same list object, so any holder of this reference sees the
        // new contents.
        this.provisionals.clear();
        provisionals.addAll(provisionalItems);

        setupAdapter();
        progressBar.setVisibility(View.GONE);

        updateFabVisibility();
        if (userVisible) {
            showCoverInActivity();
        }

    }

    /**
     * A load failure shows the empty grid and the connection error.
     */
    private void onLoadError(Throwable throwable) {
        // The adapter is built from whatever the list holds, so an empty list shows the empty
        // view.
        setupAdapter();
        progressBar.setVisibility(View.GONE);
        activity.showConnectionError();
    }

    /**
     * The requested instant is copied into a Copenhagen calendar so that formatting and the later
     * day stepping use that zone. Up to 6 items are fetched from that day. adjustedDate only
     * decides whether an adjustment snackbar may appear.
     */
    public void loadProvisionalsForDate(Calendar calendarDate, boolean adjustedDate) {
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        dateCal.setTimeInMillis(calendarDate.getTimeInMillis());
        activity.showProgress(true);

        repository.getProvisionals(titles, formatDate(dateCal), 6 )
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(kiosk -> applyDateProvisionals(dateCal, adjustedDate, kiosk),
                        throwable -> onDateLoadError(throwable));

    }

    /**
     * A non-empty result replaces the list, while an empty one keeps the old items. After the
     * clear the PAST insert starts at 0, and notifyDataSetChanged covers the unnotified clear.
     * endlessScrollListener must already exist, so the date bounds must have loaded first.
     */
    private void applyDateProvisionals(Calendar dateCal, boolean adjustedDate, ProvisionalKt kiosk) {
        int targetPosition;
        List<ProvisionalItem> provisionalItems = kiosk.getProvisionalItems();

        if (!provisionalItems.isEmpty()) {
            provisionals.clear();
        }
        addProvisionals(provisionalItems, ApiDateDirections.PAST.INSTANCE);

        endlessScrollListener.updateProvisionals(provisionals);

        adapter.notifyDataSetChanged();
        daysSearched = 0;
        targetPosition = findProvisionalIndex(dateCal);
        if (targetPosition > -1) {
            recyclerView.scrollToPosition(targetPosition);
        }
        activity.showProgress(false);

        // With an adjustment, a match and adjustedDate, the snackbar names today and the matched
        // day; a match without adjustedDate shows nothing; no match shows the no-issue message. An
        // empty list never sets dateAdjusted, so no snackbar appears.
        if(dateAdjusted) {
            String todaysDateLabel = DateHelper.formatDate(formatDate(calendar), resources.getString(R.string.date_display_format));
            String snackBarText;
            if(targetPosition >= 0 && targetPosition < provisionals.size()) {
                if(adjustedDate) {
                    String targetDateLabel = DateHelper.formatDate(provisionals.get(targetPosition).getPublicationDate(), resources.getString(R.string.date_display_format));
                    snackBarText = resources.getFormattedString(R.string.issue_date_adjusted, todaysDateLabel, targetDateLabel);
                } else {
                    snackBarText = null;
                }
            } else {
                snackBarText =  resources.getFormattedString(R.string.no_issue_found_for_date, todaysDateLabel);
            }
            View snackBarParentView = getView();
            if (snackBarText != null && snackBarParentView != null) {
                Snackbar.make(snackBarParentView, snackBarText, Snackbar.LENGTH_LONG).show();
            }
            dateAdjusted = false;
        }
    }

    /**
     * On failure, the progress shown by loadProvisionalsForDate is hidden and the connection error
     * shown.
     */
    private void onDateLoadError(Throwable throwable) {
        activity.showProgress(false);
        activity.showConnectionError();
    }

    /**
     * Both bounds must be non-null: startDate comes from loadArchiveDates and endDate from
     * onCreate. The listener receives the current list and this page's position.
     */
    private void setupEndlessScroll() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        String startDateString = df.format(startDate);
        String endDateString = df.format(endDate);

        endlessScrollListener = new EndlessScrollListener(layoutManager, provisionals, startDateString, endDateString, position) {

            public AsyncTask<Void, Void, List<Provisional>> loadTask;

            @Override
            public void onScrolledToTop() {
            }

            @Override
            public void onLoadMore(String startDate, ApiDateDirections direction, int position) {
                // loadTask is not assigned anywhere in this code, so this check does not block a
                // second page request.
                if (!isLoading()) {

                    L.debug(TAG, "onLoadMore " + startDate);
                    adapter.setLoadingMore(true);
                    progressBar.setVisibility(View.VISIBLE);
                    // Asks for 14 items beyond the given date in the requested direction; the
                    // loading row and the progress bar stay on until success or error.
                    repository.getProvisionalsInDirection(titles, startDate, 14, direction, position)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(kiosk -> onProvisionalsLoaded(direction, kiosk),
                                    throwable -> onProvisionalsError(throwable)
                            );
                }
            }

            private void onProvisionalsLoaded(ApiDateDirections direction, ProvisionalKt kiosk ) {
                adapter.setLoadingMore(false);
                progressBar.setVisibility(View.GONE);
                // The batch is filtered and inserted at the top or the bottom, then the listener
                // is given the list again so that its next request uses the new edges.
                addProvisionals(kiosk.getProvisionalItems(), direction);

                KioskGridFragment.this.endlessScrollListener.updateProvisionals(provisionals);
            }

            private void onProvisionalsError(Throwable throwable) {
                adapter.setLoadingMore(false);
                progressBar.setVisibility(View.GONE);
            }

            public boolean isLoading() {
                return (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED && !loadTask.isCancelled());
            }
        };

        // Replaces the plain scroll reporter and forwards scroll reports to the host through
        // setOnScrolledListener.
        recyclerView.setOnScrollListener(endlessScrollListener);
        endlessScrollListener.setOnScrolledListener(scrollListener);
    }

    private void setupFabClick() {
        if (fab != null) {
            // A resource flag chooses a year picker or a full date picker.
            if (resources.getBoolean(R.bool.use_year_picker)) {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showYearPicker();
                    }
                });
            } else {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePicker();
                    }
                });
            }
            // Show FAB only when the fragment is visible, the start date is known and there are items
            if (userVisible && startDate != null && provisionals.size() > 0) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }
}
