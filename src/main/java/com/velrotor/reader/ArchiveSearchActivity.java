/*
 * Runs full-text searches over archived content and shows the results as an endlessly scrolling
 * list. A query comes from the search view, a launching or new intent, or restored state.
 * buildSearchUrl turns it into a URL carrying the date range, titles, language and paging offset.
 * ArchiveSearchParser tasks on the thread pool fetch each page. The date tooltip holds from/to
 * pickers, and GetDatesFromTitles fetches their earliest allowed date once, after which it is
 * cached in customerMinDate. Dates, query, result pages, minimum date and popup visibility go into
 * the saved instance state and come back in onCreate. Opening a result goes through
 * openProvisionalItem's network checks, which the login-and-buy result also re-enters.
 */
package com.velrotor.reader;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.adapters.ArchiveSearchAdapter;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.OkHttpFactory;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.Replace;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.Utils;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.ui.ToolTip;
import com.velrotor.reader.ui.ToolTipRelativeLayout;
import com.velrotor.reader.ui.ToolTipView;
import com.velrotor.reader.ui.parser.ArchiveSearchParser;
import com.velrotor.reader.view.EndlessScrollListenerWithItemCount;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewGoneCallback because the tooltip layer is handed this activity when a tip is
 * shown; onToolTipViewGone then hides the layer and clears popupVisible.
 */
public class ArchiveSearchActivity extends BaseActivity implements ToolTipView.ViewGoneCallback {

    private static final String logTag = "ArchiveSearchActivity";

    private SearchView searchView;

    private ProgressBar progressBar;
    /**
     * Set only through setLoading; while true, the results list's layout manager refuses vertical
     * scrolling, so no load-more can fire before the first page or restore has finished.
     */
    private boolean searchInProgress;
    private ToolTipRelativeLayout tipLayout;
    /**
     * Non-null only while a date tooltip is on screen; every close path removes it and nulls the
     * field, so the next tip button click builds a fresh one instead of removing a stale one.
     */
    private ToolTipView tipView;

    private ImageButton tipButton;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; a key only has to
     * match between those two places and differ from the others.
     */
    private final String stateFromDate = "com.velrotor.areaderarchive_search_date_from";

    private final String stateToDate = "com.velrotor.areader.archive_search_date_to";

    private final String stateMinDateCustomer = "com.velrotor.areader.archive_search_min_date_for_customer";
    private final String stateResults = "com.velrotor.areader.archive_search_results";
    private final String statePopupVisible = "com.velrotor.areader.archive_popup_visible";
    private final String stateTotalItems = "com.velrotor.areader.archive_amount_of_items_total";
    private final String stateQuery = "com.velrotor.areader.archive_search_query";
    private final String stateMinCalendarDate = "com.velrotor.areader.min_calender_date";

    /**
     * True from a tip button click until back is pressed or the tooltip layer reports it is gone;
     * it is always saved, so a recreated activity reopens the popup through performClick.
     */
    private Boolean popupVisible = false;
    /**
     * Both calendars use the Copenhagen zone; fromCalendar starts at now and is moved to minDate
     * once the earliest date is known, and each calendar then keeps the last day picked so the
     * pickers reopen on it.
     */
    private Calendar fromCalendar;
    private Calendar toCalendar;
    private TextView fromDateView;
    private TextView toDateView;
    private ImageButton clearFromButton;
    private ImageButton clearToButton;

    /**
     * Total hit count reported with the first page; it feeds the scroll listener and is saved only
     * when positive.
     */
    private int totalItems = 0;
    /**
     * One entry per loaded page: a new search replaces the list, load-more appends to it, and the
     * whole list is serialized into the saved state.
     */
    private ArrayList<SearchResultSet> resultSets = new ArrayList<>();
    private RecyclerView resultsList;
    /**
     * offset is the offset of the last page requested and resultCount the next offset reported by
     * the last page received; onLoadMore treats equal values as "already requested" and a negative
     * resultCount as the end.
     */
    private int offset;
    private int resultCount;
    private ArchiveSearchAdapter adapter;
    /**
     * Dates as displayed in the popup, in the resource date pattern; an empty string means no
     * bound was chosen, and buildSearchUrl converts them to yyyy-MM-dd.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * Earliest date in display pattern; stays empty until GetDatesFromTitles succeeds, and once
     * set, later popups reuse it without another request.
     */
    private String customerMinDate = "";
    /**
     * Current instant used as the upper bound of the to-date picker; it is refreshed each time the
     * popup content is built.
     */
    private long nowMillis;
    /**
     * Lower bound of the from-date picker: it starts as now and is replaced by the parsed earliest
     * date, or by the saved value on recreation.
     */
    private Date minDate;
    /**
     * Kept so a new search can cancel a page fetch still running for the previous query.
     */
    private AsyncTask<Void, Void, ArchiveSearchResultSet> searchTask;
    private AsyncTask<Void, Void, ArchiveSearchResultSet> loadMoreTask;
    /**
     * Comma-joined into both the dates request and every search URL.
     */
    private String[] titles;
    private String query = "";
    private EndlessScrollListenerWithItemCount scrollListener;

    @Override
    protected String getNavigationDrawerItemKey() {
        return "nav_drawer_item_archive_search";
    }

    /**
     * Both branches set popupVisible and show the layer first; the click then removes an open
     * tooltip, or inflates the date content and shows it anchored to this same tip button.
     */
    private void setupTipButton() {
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupVisible = true;
                tipLayout.setVisibility(View.VISIBLE);
                if (tipView != null) {
                    tipView.remove();
                    tipView = null;
                } else {
                    final View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.w, null);
                    final ToolTip toolTip = new ToolTip()
                            .withContentView(contentView)
                            .withShadow()
                            .withColor(getAppResources().getColor(R.color.D))
                            .withAnimationType(ToolTip.AnimationType.FROM_TOP);
                    tipView = tipLayout.showToolTipForView(toolTip, findViewById(R.id.q), ArchiveSearchActivity.this);
                    // A tap on the tooltip only drops the reference, so the next tip button click
                    // builds a new tooltip rather than trying to remove this one.
                    tipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener() {
                        @Override
                        public void onToolTipViewClicked(ToolTipView toolTipView) {
                            tipView = null;
                        }
                    });
                    // Runs after the tooltip is shown; it rebinds the date view fields, so they
                    // always refer to the most recently inflated popup.
                    initTipContent(contentView);
                }
            }
        });
    }

    /**
     * Wires the popup's date controls: the spinner stays up until loadMinDates reveals the date
     * grid, earlier picks are restored into the views, and picker and clear listeners are
     * installed on the freshly inflated views.
     */
    private void initTipContent(View contentView) {
        fromDateView = contentView.findViewById(R.id.m);
        toDateView = contentView.findViewById(R.id.n);
        clearFromButton = contentView.findViewById(R.id.k);
        clearToButton = contentView.findViewById(R.id.l);
        final ProgressBar fromLoading = contentView.findViewById(R.id.u);
        final GridLayout dateContainer = contentView.findViewById(R.id.t);
        fromLoading.setVisibility(View.VISIBLE);

        loadMinDates(fromLoading, dateContainer);

        // Restores chosen dates from the fields, so reopening the popup or recreating the activity
        // shows earlier picks together with their clear buttons.
        if (fromDate.length() > 0) {
            fromDateView.setText(fromDate);
            clearFromButton.setVisibility(View.VISIBLE);
        }
        if (toDate.length() > 0) {
            toDateView.setText(toDate);
            clearToButton.setVisibility(View.VISIBLE);
        }
        // Refreshes the to-picker's upper bound on each popup build; the instant itself is the
        // same in any zone, so the zone here only affects field access.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        nowMillis = c.getTime().getTime();

        // Same display pattern that buildSearchUrl later parses fromDate and toDate with, so the
        // text written into the views converts back to the same day.
        final SimpleDateFormat format = new SimpleDateFormat(getDateFormatPattern(), Locale.getDefault());
        // The calendars hold Copenhagen midnight, so the picked day is shown in that zone too.
        format.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("deprecation")
                final DatePickerDialog datePicker = new DatePickerDialog(
                        ArchiveSearchActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // The fields are read in the calendar's Copenhagen zone, so the
                                // picked day becomes Copenhagen midnight.
                                fromCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                // Checked against the picker's own bounds; when out of range a
                                // toast is shown and fromDate stays unchanged, although
                                // fromCalendar keeps the new day and the next picker opens on it.
                                if (view.getMaxDate() >= fromCalendar.getTime().getTime() && view.getMinDate() <= fromCalendar.getTime().getTime()) {
                                    fromDateView.setText(format.format(fromCalendar.getTime()));
                                    clearFromButton.setVisibility(View.VISIBLE);
                                    // Taken from the view text so fromDate is exactly the
                                    // display-pattern string that buildSearchUrl expects.
                                    fromDate = fromDateView.getText().toString();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.f1, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                // Lower bound is minDate, which is still now until the earliest date arrives;
                // upper bound is the current to-day, so the from-date cannot pass a chosen
                // to-date.
                datePicker.getDatePicker().setMinDate(minDate.getTime());
                datePicker.getDatePicker().setMaxDate(toCalendar.getTime().getTime());
                datePicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                @SuppressWarnings("deprecation")
                final DatePickerDialog datePickerTo = new DatePickerDialog(
                        ArchiveSearchActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                toCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                // Same range check as the from picker; a rejected day leaves
                                // toDate unchanged but stays in toCalendar.
                                if (view.getMinDate() <= toCalendar.getTime().getTime() && view.getMaxDate() >= toCalendar.getTime().getTime()) {
                                    toDateView.setText(format.format(toCalendar.getTime()));
                                    clearToButton.setVisibility(View.VISIBLE);
                                    toDate = toDateView.getText().toString();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.f1, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));

                // Picker bounds are read in the device zone, so the Copenhagen-midnight instants
                // are shifted by the offset delta: on a UTC device in winter the delta is 0 -
                // 3600000, so subtracting it adds one hour, and Copenhagen midnight (23:00 UTC the
                // previous day) becomes 00:00 UTC on the intended day.
                final long timezoneOffset = getLocalOffsetDelta();
                datePickerTo.getDatePicker().setMinDate(fromCalendar.getTime().getTime() - timezoneOffset);
                datePickerTo.getDatePicker().setMaxDate(nowMillis - timezoneOffset);
                datePickerTo.show();
            }
        });

        // Clearing only empties the text and the field; the calendar keeps its day, and
        // buildSearchUrl falls back to customerMinDate for the from-date or today for the to-date.
        clearFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDateView.setText("");
                fromDate = "";
                clearFromButton.setVisibility(View.INVISIBLE);
            }
        });

        clearToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDateView.setText("");
                toDate = "";
                clearToButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Fetches the earliest date only while customerMinDate is empty; otherwise the cached value is
     * shown at once. Either way, the to-date hint is always today.
     */
    private void loadMinDates(final ProgressBar fromLoading, final GridLayout dateContainer) {
        if (TextUtils.isEmpty(customerMinDate)) {
            new GetDatesFromTitles(titles) {
                @Override
                protected void onPostExecute(Pair<String, String> minAndMax) {
                    // Runs on the main thread; when the fetch failed both pair values are empty,
                    // parse then throws ParseException, which is logged, and minDate and
                    // fromCalendar keep their previous values.
                    super.onPostExecute(minAndMax);
                    customerMinDate = DateHelper.reformat(minAndMax.first, "yyyy-MM-dd", getDateFormatPattern());
                    fromDateView.setHint(customerMinDate);
                    fromLoading.setVisibility(View.GONE);
                    dateContainer.setVisibility(View.VISIBLE);
                    try {
                        // Parsed in Copenhagen so minDate is Copenhagen midnight, matching how the
                        // calendars and picker bounds are built.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        format.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                        minDate = format.parse(minAndMax.first);
                        fromCalendar.setTime(minDate);
                    } catch (ParseException e) {
                        L.error(logTag, e.getMessage(), e);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            fromLoading.setVisibility(View.GONE);
            fromDateView.setHint(customerMinDate);
            dateContainer.setVisibility(View.VISIBLE);
        }

        toDateView.setHint(DateHelper.reformat(getTodayString(), "yyyy-MM-dd", getDateFormatPattern()));
    }

    /**
     * Today's date as yyyy-MM-dd in Copenhagen regardless of device zone; for example, at 23:30
     * UTC on a winter evening Copenhagen is already at 00:30, so the following day is returned.
     */
    private String getTodayString() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        Date date = c.getTime();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        return formatter.format(date);
    }

    /**
     * Background task that fetches the earliest and latest archive dates for the given titles and
     * returns them as (min, max); both values are empty strings if the request or parsing fails.
     */
    public static class GetDatesFromTitles extends AsyncTask<Void, Void, Pair<String, String>> {
        private String[] titles;

        public GetDatesFromTitles(String[] titles) {
            this.titles = titles;
        }

        @Override
        protected Pair<String, String> doInBackground(Void... voids) {
            // The class-wide lock makes overlapping instances run their fetches one after another
            // instead of in parallel on the thread pool.
            synchronized (GetDatesFromTitles.class) {
                return fetchDates(StringHelper.join(titles, ","));
            }
        }

        private Pair<String, String> fetchDates(String titles) {
            // The TITLES token gets the comma-joined list run through Uri.encode, which also
            // encodes the commas.
            String url = URLHelper
                    .create(Replace.replaceTokens(Application.getVolatileResources().getString(R.string.W3)))
                    .replaceString("TITLES", Uri.encode(titles))
                    .build()
                    .toString();
            L.debug(logTag, "Get dates: " + url);

            OkHttpClient okHttpClient = OkHttpFactory.INSTANCE.getClient();
            String currentMinDate = "";
            String currentMaxDate = "";
            String result = "";
            TimeUnit unit = TimeUnit.HOURS;
            // Accepts a cached response up to an hour old, plus up to an hour past expiry; this
            // only has an effect if the client from OkHttpFactory has a cache.
            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().maxAge(1, unit).maxStale(1, unit).build())
                    .url(url)
                    .build();
            Response response = null;
            try {
                response = okHttpClient.newCall(request).execute();
                // A non-2xx status is turned into an IOException so it takes the same logging path
                // and yields the empty pair.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                result = response.body().string();
                JSONObject main = new JSONObject(result);

                JSONObject aggregates = main.getJSONObject("aggregates");
                // optString yields an empty string for a missing key, whereas a missing
                // "aggregates" object throws JSONException; in both cases the method still returns
                // a pair.
                currentMinDate = aggregates.optString("min_date");
                currentMaxDate = aggregates.optString("max_date");

                L.debug(logTag, "Min date is " + currentMinDate);
                L.debug(logTag, "Max date is " + currentMaxDate);
            } catch (IOException e) {
                L.error(logTag, "IOException: " + e.getMessage(), e);
            } catch (JSONException e) {
                L.error(logTag, "JSONException: " + e.getMessage() + "\n" + result, e);
            } finally {
                // Runs on every path, including when execute threw and response is still null.
                Utils.closeQuietly(response);
            }
            return new Pair<>(currentMinDate, currentMaxDate);
        }
    }

    /**
     * Sets up the list's layout manager and the endless-scroll listener that fetches further pages
     * by offset.
     */
    private void setupResultsList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext()) {
            @Override
            public boolean canScrollVertically() {
                // Blocks user scrolling while searchInProgress is set, so the list cannot trigger
                // a load-more during a search or a restore.
                return !searchInProgress && super.canScrollVertically();
            }
        };
        resultsList.setLayoutManager(layoutManager);
        // The listener calls onLoadMore as the end of the list nears and onNoMoreItems once the
        // total item count it was given is reached.
        scrollListener = new EndlessScrollListenerWithItemCount(layoutManager) {
            @Override
            public void onNoMoreItems() {
                adapter.setSearchFinished(true);
            }

            @Override
            public void onLoadMore() {
                // Skips duplicate requests: first page reports next offset 20, so 0 != 20 and
                // offset 20 is requested; while it loads, offset and resultCount are both 20 and
                // further scroll events are ignored, until the page reports 40.
                if (resultCount == offset) return;
                // A negative next offset is treated as the end of results, so the adapter shows
                // the list as finished.
                if (resultCount < 0) {
                    adapter.setSearchFinished(true);
                    return;
                }
                adapter.setSearchFinished(false);
                // Advanced before the request is sent, which is what makes the equality check
                // above drop repeat calls.
                offset = resultCount;
                final String url = buildSearchUrl(offset);
                loadMoreTask = new ArchiveSearchParser(url){
                    @Override
                    protected void onPostExecute(ArchiveSearchResultSet archiveSearchResultSet) {
                        if (archiveSearchResultSet != null) {
                            // Read before the size check because an empty page can still report a
                            // later offset worth fetching.
                            int newResultCount = archiveSearchResultSet.getNextOffset();
                            if (archiveSearchResultSet.getResults().size() > 0) {
                                resultCount = newResultCount;
                                // Appended to resultSets as well, so the page is included when the
                                // state is saved.
                                resultSets.add(archiveSearchResultSet);
                                adapter.addResults(archiveSearchResultSet);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page with a new positive offset jumps ahead and
                                // requests again; for example, offset 20 returning no hits and
                                // next offset 40 leads straight to a request at 40. A zero,
                                // negative or repeated offset stops the chain.
                                if (newResultCount > 0 && newResultCount != resultCount) {
                                    resultCount = newResultCount;
                                    onLoadMore();
                                }
                            }
                        } else {
                            // A null result set is how the parser reports a failed fetch.
                            showConnectionError();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
        resultsList.setOnScrollListener(scrollListener);
    }

    /**
     * Binds the search view to this activity's searchable configuration and starts searches from
     * its submit callback.
     */
    private void setupSearchView() {
        searchView = findViewById(R.id.A);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName componentName = getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Queries shorter than three characters show a message and start no search.
                if (newText.length() < 3) {
                    showMessage(appResources.getString(R.string.D0));
                } else {
                    query = newText;
                    startSearchTask();
                    searchView.clearFocus();
                }
                // Returning true marks the submit as handled, so the view does not also send its
                // own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves text changes to the view's default handling.
                return false;
            }
        });
        searchView.requestFocus();
    }

    /**
     * Resets paging to the first page and cancels any running tasks before starting a new search;
     * cancel(false) does not interrupt work, but AsyncTask then calls onCancelled instead of
     * onPostExecute.
     */
    private void startSearchTask() {
        showProgress(true);
        offset = 0;
        resultCount = 0;
        final String url = buildSearchUrl(offset);
        L.debug(logTag, "Searching url: " + url);

        if (searchTask != null) {
            searchTask.cancel(false);
        }
        // A page still loading for the last query must not be added to the new results.
        if (loadMoreTask != null) {
            loadMoreTask.cancel(false);
        }
        // On success the old pages and adapter are replaced outright; tracking, keyboard hiding,
        // tooltip removal and ending the loading state run whether or not the fetch succeeded.
        searchTask = new ArchiveSearchParser(url) {
            @Override
            protected void onPostExecute(ArchiveSearchResultSet archiveSearchResultSet) {
                super.onPostExecute(archiveSearchResultSet);
                if (isCancelled()) return;
                if (archiveSearchResultSet != null) {
                    // Stamps the current query into the result set before it is stored and handed
                    // to the adapter.
                    archiveSearchResultSet.setQuery(query);
                    // Seeds paging: offset is 0 here, so the first load-more requests this next
                    // offset.
                    resultCount = archiveSearchResultSet.getNextOffset();
                    totalItems = archiveSearchResultSet.getTotalCount();
                    scrollListener.setTotalItemCount(totalItems);
                    final String resultAmount = Application.getVolatileResources().getFormattedString(R.string.n3, totalItems);
                    Snackbar.make(findViewById(R.id.D2), resultAmount, Snackbar.LENGTH_LONG).show();
                    resultSets = new ArrayList<>();
                    resultSets.add(archiveSearchResultSet);

                    // A new adapter per search, so no rows or finished state carry over from the
                    // previous query.
                    adapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
                    adapter.addResults(archiveSearchResultSet);
                    resultsList.setAdapter(adapter);
                } else {
                    showConnectionError();
                }
                showProgress(false);

                TrackingUtilities.INSTANCE.trackSearch(null, query, AbstractTracker.Action.Archive, totalItems);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that submitting the query left open.
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                if (tipView != null) {
                    tipView.remove();
                    tipView = null;
                }
                // Clears searchInProgress, re-enabling scrolling and therefore load-more.
                setLoading(false);
            }
        };
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a search URL for one page; the dates go in as yyyy-MM-dd, and the customer and
     * catalog tokens are filled with empty strings.
     */
    private String buildSearchUrl(int offset) {
        String encodedQuery = Uri.encode(query.trim());
        String langIso = StringHelper.getLanguage();
        // A chosen to-date is converted from the display pattern; otherwise today in Copenhagen is
        // used.
        String dateTo = toDate.length() > 0 ? DateHelper.reformat(toDate,getDateFormatPattern(), "yyyy-MM-dd") : getTodayString();
        String customer = "";
        String catalog = "";
        // A positive resource value overrides the user's from-date with a date counted back from
        // now by DateHelper; zero or less uses the chosen date, or customerMinDate if none was
        // chosen.
        Integer maxTimeSpan = appResources.getInteger(R.integer.b);
        String dateFrom;
        if(maxTimeSpan > 0) {
            dateFrom = DateHelper.getDateBefore(new Date(), maxTimeSpan);
        } else {
            dateFrom = DateHelper.reformat(fromDate.length() > 0 ? fromDate : customerMinDate, getDateFormatPattern(), "yyyy-MM-dd");
        }
        // The query is trimmed and URI-encoded, and OFFSET carries the page start used by the
        // paging logic.
        String url = URLHelper.create(Replace.replaceTokens(appResources.getString(R.string.e4)))
                               .replaceString("QUERY", encodedQuery)
                               .replaceString("DATE_FROM", dateFrom)
                               .replaceString("DATE_TO", dateTo)
                               .replaceString("CUSTOMER", customer)
                               .replaceString("CATALOG", catalog)
                               .replaceInt("OFFSET", offset)
                               .replaceString("TITLES", Uri.encode(StringHelper.join(titles, ",")))
                               .replaceString("LANGUAGE", langIso)
                               .build()
                               .toString();
        return url;
    }

    /**
     * Single source of the display date pattern, shared by the pickers, the hints and the
     * conversions in buildSearchUrl, which keeps them consistent.
     */
    private String getDateFormatPattern() {
        return appResources.getString(R.string.h);
    }

    // Difference between the device's time zone offset and Copenhagen's offset
    private long getLocalOffsetDelta() {
        // Both offsets are taken at the same instant, so daylight saving is applied for that
        // instant; for example, a UTC device in summer gives 0 - 7200000 = -7200000 ms.
        final long currentTime = System.currentTimeMillis();
        TimeZone server = TimeZone.getTimeZone("Europe/Copenhagen");
        long serverOffset = server.getOffset(currentTime);
        TimeZone current = TimeZone.getDefault();
        long currentOffset = current.getOffset(currentTime);
        return currentOffset - serverOffset;
    }

    /**
     * Title precedence: the intent extra first, then the comma-separated resource string if it is
     * non-empty, then UserConfig.
     */
    private String[] getTitles() {
        String[] titles;
        if(getIntent().hasExtra("extra_titles")) {
            titles = getIntent().getStringArrayExtra("extra_titles");
        } else {
            String t = Application.getVolatileResources().getString(R.string.l);
            if (t.length() > 0) {
                titles = t.split(",");
            } else {
                titles = UserConfig.getTitles();
            }
        }
        return titles;
    }

    @Override
    public void injectDependencies() {
        GenericComponentWrapper.Companion.obtainComponent(getApplication()).injectArchiveSearchActivity(this);
    }

    /**
     * Binds views and sets up the helpers, then restores state; dates and query are restored
     * before performClick, so a reopened popup shows them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
        resultsList = findViewById(R.id.p);
        progressBar = findViewById(R.id.w);
        tipLayout = findViewById(R.id.z);
        tipButton = findViewById(R.id.q);
        // Keyboard focus moving down from the tip button goes to the from-date view inside the
        // popup.
        tipButton.setNextFocusDownId(R.id.m);

        setupToolbar();
        navigationDrawerEnabled = false;
        setupNavigationDrawer(findViewById(R.id.r1));
        enableToolbarAutoHide(resultsList);
        // Locks scrolling and shows the loading view until the first search or restore completes.
        setLoading(true);

        setupSearchView();
        setupTipButton();
        setupResultsList();
        titles = getTitles();

        // On a fresh start a non-empty query is submitted through the search view, so it goes
        // through the same three-character check as typed input.
        query = getIntent().hasExtra("extra_query") ? getIntent().getStringExtra("extra_query") : "";

        fromCalendar = Calendar.getInstance();
        fromCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        toCalendar = Calendar.getInstance();
        toCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        // minDate starts as now, so until the earliest date arrives the from picker can only offer
        // today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        nowMillis = calendar.getTime().getTime();
        minDate = calendar.getTime();

        // Tapping the tooltip layer outside the tooltip removes the tooltip.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipView != null) {
                    tipView.remove();
                    tipView = null;
                }
            }
        });

        if (savedInstanceState != null) {
            fromDate = savedInstanceState.getString(stateFromDate, "");
            toDate = savedInstanceState.getString(stateToDate, "");
            customerMinDate = savedInstanceState.getString(stateMinDateCustomer, "");
            query = savedInstanceState.getString(stateQuery, "");
            // Reopens the popup through the same click path; customerMinDate was restored just
            // before, so no new dates request is made when it is non-empty.
            if (savedInstanceState.getBoolean(statePopupVisible)) {
                tipButton.performClick();
            }
            // The saved minimum date is applied after the popup is rebuilt, before any picker can
            // be opened.
            if (savedInstanceState.containsKey(stateMinCalendarDate)) {
                minDate = (Date) savedInstanceState.getSerializable(stateMinCalendarDate);
                fromCalendar.setTime(minDate);
            }
            // Saved pages are replayed into a new adapter off the main thread; the adapter is
            // attached, and loading ends, on the main thread in onPostExecute.
            if (savedInstanceState.containsKey(stateResults)) {
                showProgress(true);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        resultSets = (ArrayList<SearchResultSet>) savedInstanceState.getSerializable(stateResults);
                        adapter = new ArchiveSearchAdapter(ArchiveSearchActivity.this);
                        for (SearchResultSet resultSet : resultSets) {
                            adapter.addResults(resultSet);
                        }
                        // getInt yields 0 when no total was saved, which happens whenever
                        // totalItems was not positive.
                        scrollListener.setTotalItemCount(savedInstanceState.getInt(stateTotalItems));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        resultsList.setAdapter(adapter);
                        setLoading(false);
                        showProgress(false);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // The boolean true submits immediately, which triggers onQueryTextSubmit and thus
            // startSearchTask.
            if (!TextUtils.isEmpty(query)) {
                searchView.setQuery(query, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so a late result
        // does not touch the destroyed activity's views.
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles search intents delivered to the running activity; setQuery with false does not
        // submit, so startSearchTask is called here exactly once.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, false);
            this.query = query;
            startSearchTask();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only non-empty values are stored; onCreate falls back to empty strings or 0 for any
        // missing key.
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(fromDate)) {
            outState.putString(stateFromDate, fromDate);
        }
        if (!TextUtils.isEmpty(toDate)) {
            outState.putString(stateToDate, toDate);
        }
        if (!TextUtils.isEmpty(customerMinDate)) {
            outState.putString(stateMinDateCustomer, customerMinDate);
        }
        if (!resultSets.isEmpty()) {
            // Serialized as one list; onCreate casts it back to an ArrayList of SearchResultSet.
            outState.putSerializable(stateResults, resultSets);
        }
        if (!TextUtils.isEmpty(query)) {
            outState.putString(stateQuery, query);
        }
        if (totalItems > 0) {
            outState.putInt(stateTotalItems, totalItems);
        }
        if (minDate != null) {
            outState.putSerializable(stateMinCalendarDate, minDate);
        }
        // Always written, so recreation knows whether to reopen the popup.
        outState.putBoolean(statePopupVisible, popupVisible);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open date popup and returns focus to the search view;
        // only a press with no popup leaves the activity.
        if (popupVisible) {
            tipLayout.setVisibility(View.GONE);
            popupVisible = false;
            if (tipView != null) {
                tipView.remove();
                tipView = null;
            }
            searchView.requestFocus();
        } else {
            super.onBackPressed();
            // Zero resources disable the exit animation.
            overridePendingTransition(0,0);
        }
    }

    /**
     * Called by the tooltip layer when the tip disappears, keeping popupVisible in step with what
     * is on screen.
     */
    @Override
    public void onToolTipViewGone() {
        tipLayout.setVisibility(View.GONE);
        popupVisible = false;
    }

    @Override
    public void showProgress(boolean showLoading) {
        progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the loading view together with searchInProgress, which also controls whether the
     * list can scroll.
     */
    public void setLoading(boolean loading) {
        findViewById(R.id.d4).setVisibility(loading ? View.VISIBLE : View.GONE);
        searchInProgress = loading;
    }

    /**
     * Opens a result item after network checks: offline shows a toast and hides progress; on
     * mobile data without permission it asks via a dialog, or just shows a toast if the dialog is
     * turned off; any other case starts the download or open right away.
     */
    public void openProvisionalItem(final ProvisionalKt.ProvisionalItem provisional, final String refid, final int pageToOpenOnStart, final SearchResultSet searchResultSet) {
        L.debug(logTag, "Opening provisional " + provisional.getCatalog());
        if(NetworksUtility.isConnected()) {
            // Defaults to false, so mobile downloads need explicit permission, given through the
            // dialog's neutral button.
            boolean onMobileNetworkAllowed = ReaderPreferenceUtilities.getBoolean("download_on_mobile_network", false);
            if (NetworksUtility.getConnectionType() == ConnectivityManager.TYPE_MOBILE && !onMobileNetworkAllowed) {
                // Defaults to true, so the dialog is shown until that preference is turned off.
                if (ReaderPreferenceUtilities.getBoolean("see_mobile_network_dialog", true)) {
                    showMobileDataDialog(provisional, refid, pageToOpenOnStart, searchResultSet);
                } else {
                    Toast.makeText(this, R.string.u0, Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
            } else {
                startDownload(provisional, refid, pageToOpenOnStart, searchResultSet);
            }
        } else {
            Toast.makeText(this, R.string.p2, Toast.LENGTH_SHORT).show();
            showProgress(false);
        }
    }

    private void startDownload(final ProvisionalKt.ProvisionalItem provisional, final String refid, final int pageToOpenOnStart, final SearchResultSet searchResultSet) {
        OpenOrStartDownloadArchiveSearchTask.Companion.openOrStartDownloadArchiveSearch(this, provisional, refid, pageToOpenOnStart, searchResultSet);
    }

    /**
     * The positive button downloads this once; the neutral button stores permission first, so
     * later calls skip the dialog; the negative button only hides the progress bar.
     */
    private void showMobileDataDialog(final ProvisionalKt.ProvisionalItem provisional, final String refid, final int pageToOpenOnStart, final SearchResultSet searchResultSet) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.o)
                .setTitle(R.string.c).setMessage(R.string.r4)
                .setPositiveButton(R.string.u2, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(provisional, refid, pageToOpenOnStart, searchResultSet);

                    }
                })
                .setNeutralButton(R.string.e, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ReaderPreferenceUtilities.putBoolean("download_on_mobile_network", true);
                        startDownload(provisional, refid, pageToOpenOnStart, searchResultSet);

                    }
                })
                .setNegativeButton(R.string.H, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress(false);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resumes after the login-and-buy screen: progress is shown first, and on success the
        // extras are unpacked and sent back through openProvisionalItem, so the network checks
        // apply again; any other result hides progress.
        if (requestCode == REQUEST_LOGIN_BUY) {
            showProgress(true);
            if(resultCode == RESULT_OK) {
                refreshLoginState();
                final ProvisionalKt.ProvisionalItem provisional = (ProvisionalKt.ProvisionalItem) data.getSerializableExtra("loginbuy.provisional_key");
                final String refid = data.getStringExtra("refid");
                // Falls back to page 1 when the result carries no start page.
                final int pageToOpenOnStart = data.getIntExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", 1);
                final SearchResultSet searchResultSet = (SearchResultSet) data.getSerializableExtra("com.velrotor.reader.search_result_set");
                openProvisionalItem(provisional, refid, pageToOpenOnStart, searchResultSet);
            } else {
                showProgress(false);
            }
        }
        // Called for every request code, so results meant for the base activity still reach it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
