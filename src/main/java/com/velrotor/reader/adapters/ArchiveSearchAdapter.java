/*
 * Drives a RecyclerView of archive search hits. addResults adds each incoming SearchResultSet to
 * an insertion-ordered map from each hit to the set it came from. Adapter positions index that
 * map's keys in order, and setSearchFinished toggles an optional footer row after them. Bound
 * cards show a thumbnail, snippet, title and a page/date line. Tapping a card narrows the hit's
 * original set to hits from the same archive and customer, then opens SpreadActivity when the
 * local catalog grants entitlement, or loads the provisional issue in the background and hands its
 * first item to ArchiveSearchAdapterAuthenticate.
 */
package com.velrotor.reader.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.SearchResult;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.model.content.search.ArchiveSearchResult;
import com.velrotor.reader.model.content.search.ArchiveSearchResultSet;
import com.velrotor.reader.model.content.search.SearchResultSet;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ArchiveSearchAdapter extends RecyclerView.Adapter<ArchiveSearchAdapter.ArchiveSearchViewHolder> {

    private final static String logTag = ArchiveSearchAdapter.class.getSimpleName();
    /**
     * Maps each displayed hit to the result set it first arrived in. LinkedHashMap keeps insertion
     * order, so hits from later sets are appended after earlier rows, and lookups rely on
     * SearchResult's equals and hashCode.
     */
    private LinkedHashMap<SearchResult, SearchResultSet> resultSets = new LinkedHashMap<SearchResult, SearchResultSet>();
    private final int viewTypeItem = 0;
    private final int viewTypeFooter = 1;
    /**
     * True while the search has not finished (see setSearchFinished); adds one extra row after the
     * hits.
     */
    private boolean footerShown = false;
    private ArchiveSearchActivity activity;

    public ArchiveSearchAdapter(ArchiveSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Adds only hits not already present, so a duplicate neither adds a row nor moves to the newer
     * set; a null set is ignored. No change notification is sent here; setSearchFinished calls
     * notifyDataSetChanged.
     */
    public void addResults(SearchResultSet searchResultSet) {
        if (searchResultSet != null) {
            List<SearchResult> results = searchResultSet.getResults();
            for (SearchResult result : results) {
                if (!resultSets.containsKey(result)) {
                    resultSets.put(result, searchResultSet);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 5 hits with the footer shown give 6 rows, the last being the footer.
        int resultSetSize = resultSets.size();
        if (footerShown) {
            return resultSetSize + 1;
        }

        return resultSetSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final row can be the footer: with 5 hits and footerShown, position 5 is the
        // footer and positions 0 to 4 are items.
        if (footerShown && position >= getItemCount() - 1) {
            return viewTypeFooter;
        }

        return viewTypeItem;
    }

    @Override
    public void onBindViewHolder(ArchiveSearchViewHolder holder, int position) {
        Context context = Application.getAppContext();
        // Footer rows need no binding, so only item rows are filled in; the cast assumes every
        // stored hit is an ArchiveSearchResult.
        int type = getItemViewType(position);

        if (type == viewTypeItem) {
            ArchiveSearchResult result = (ArchiveSearchResult) getResult(position);
            if (result != null) {
                // Thumbnail view
                if (holder.imageView != null) {
                    String thumbnailUrl = result.getThumbnailUrl();
                    if (thumbnailUrl != null) {
                        Glide.with(context)
                                .load(thumbnailUrl)
                                .into(holder.imageView);
                    } else {
                        // Holders are recycled, so a hit without a thumbnail clears any image left
                        // by the hit bound before it.
                        holder.imageView.setImageDrawable(null);
                    }
                }

                // Content (snippet)
                holder.snippetView.setText(Html.fromHtml(result.getSnippet()));

                // Item title
                holder.titleView.setText(result.getTitle());

                // Info - page and pubDate
                VolatileResources resources = Application.getVolatileResources();
                // The page label and the formatted date are built separately, then slotted into
                // the info format string.
                String pageText = resources.getFormattedString(R.string.archive_search_page, result.getPage());
                String pubDate = DateHelper.formatDate(result.getDate(), resources.getString(R.string.archive_search_date_format));
                String info = resources.getFormattedString(R.string.archive_search_info, pageText, pubDate);
                holder.infoView.setText(info);
            }
        }
    }

    @Override
    public ArchiveSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The same holder class wraps both layouts; ids the footer layout lacks leave those holder
        // fields null.
        if (viewType == viewTypeFooter) {
            View footer = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.archive_search_footer, viewGroup, false);

            return new ArchiveSearchViewHolder(footer);
        } else {
            View card = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.archive_search_card, viewGroup, false);

            return new ArchiveSearchViewHolder(card);
        }
    }

    public void setSearchFinished(boolean searchFinished) {
        // Passing false shows the footer row; a full refresh follows because both the row count
        // and the last row's type change.
        footerShown = !searchFinished;

        notifyDataSetChanged();
    }

    /**
     * Walks the keys in insertion order until it reaches position, so the cost grows with the
     * number of hits. A position past the last hit, such as the footer's, returns null.
     */
    private SearchResult getResult(int position) {
        int counter = 0;
        Set<SearchResult> keySet = resultSets.keySet();
        for (SearchResult searchResult : keySet) {
            if (counter == position) {
                return searchResult;
            }
            counter++;
        }
        return null;
    }

    /**
     * Builds a result set with results from a matching search result grouped by a certain search
     * result
     */
    private ArchiveSearchResultSet buildResultSet(SearchResultSet resultSet, SearchResult result) {
        List<ArchiveSearchResult> results = new ArrayList<ArchiveSearchResult>();

        List<SearchResult> resultList = resultSet.getResults();
        for (SearchResult searchResult : resultList) {
            // A hit matches only when both archive id and customer agree; each match is cast to
            // ArchiveSearchResult, so any other subtype in the set would throw ClassCastException.
            if (result.getArchiveId() == searchResult.getArchiveId() && result.getCustomer().equals(searchResult.getCustomer())) {
                results.add((ArchiveSearchResult) searchResult);
            }
        }

        int size = results.size();
        // The narrowed set is built with 0 and the match count, holds only the matches, and
        // carries over the original query.
        ArchiveSearchResultSet archiveSearchResultSet = new ArchiveSearchResultSet(
                0,
                size,
                results
        );
        archiveSearchResultSet.setQuery(resultSet.getQuery());

        return archiveSearchResultSet;
    }

    private void openResult(View view, final String customer, final int archiveId, final int page, final SearchResultSet resultSet) {
        // First we make sure that we can open the edition
        Catalog catalog = DatabaseHelper.getInstance().getCatalog(customer, archiveId);
        // A missing catalog is treated the same as a catalog without entitlement.
        boolean entitlementOK = catalog != null && catalog.hasEntitlement();
        // On the entitled path the spread opens at the tapped page with the narrowed set, and
        // progress is hidden at once. Otherwise the provisional issue for the same customer and
        // archive is fetched on an IO thread, delivered on the main thread and disposed with the
        // activity lifecycle. The filter drops a provisional with no items, so only non-empty ones
        // reach openProvisionalItem, and errors go to onLoadError.
        if (entitlementOK) {
            SpreadActivity.start(activity, catalog, page, resultSet);
            activity.showProgress(false);
        } else {
            // Odds are that it is a provisional issue
            activity.provisionalRepository.getProvisional(customer, archiveId)
                    .filter(provisional -> checkProvisionalItems(provisional))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(activity.bindToLifecycle())
                    .subscribe(
                            provisional -> openProvisionalItem(customer, archiveId, page, resultSet, provisional),
                            error -> onLoadError(error)
                    );
        }
    }

    /**
     * Runs inside the filter, upstream of observeOn, so it is not on the main thread; the toast is
     * therefore posted with runOnUiThread. Returning false keeps the provisional from reaching
     * openProvisionalItem.
     */
    private boolean checkProvisionalItems(ProvisionalKt provisionalKt) {
        boolean hasItems = !provisionalKt.getProvisionalItems().isEmpty();
        if (!hasItems) {
            String noNewIssueText = StringHelper.sanitize(ResourcesUtilities.getString(R.string.no_provisional_issue));
            activity.runOnUiThread(() -> showError(noNewIssueText));
        }

        return hasItems;
    }

    private void openProvisionalItem(final String customer, final int archiveId, final int page, final SearchResultSet resultSet, final ProvisionalKt provisionalKt) {
        // Index 0 cannot fail here because checkProvisionalItems has already rejected empty lists.
        ProvisionalKt.ProvisionalItem provisionalItem = provisionalKt.getProvisionalItems().get(0);
        ArchiveSearchAdapterAuthenticate.Companion.authenticateOrOpenLogin(activity, customer,archiveId,provisionalItem, page, resultSet);
    }

    private void showError(String errorMsg) {
        Toast.makeText(activity,errorMsg,Toast.LENGTH_SHORT).show();
        // Hides the progress that the card tap turned on.
        activity.showProgress(false);
    }

    private void onLoadError(Throwable e) {
        // Ends the progress shown on tap and logs the failure; this path shows the user no
        // message.
        activity.showProgress(false);
        L.i(logTag, e.getMessage(), e);
    }

    public class ArchiveSearchViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView snippetView;
        private TextView infoView;
        private AspectImageView imageView;
        private CardView cardView;

        public ArchiveSearchViewHolder(View v) {
            super(v);

            // findViewById returns null when an id is absent from the inflated layout, so the
            // optional views below are checked before use.
            titleView = v.findViewById(R.id.archive_search_title);
            infoView = v.findViewById(R.id.archive_search_info);
            snippetView = v.findViewById(R.id.archive_search_snippet);
            if (snippetView != null) {
                snippetView.setMaxLines(20);
            }

            imageView = v.findViewById(R.id.archive_search_image);
            if (imageView != null) {
                imageView.setAspectRatio(1024, 1420);
            }

            cardView = v.findViewById(R.id.archive_search_card_view);
            if (cardView != null) {
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();

                        // getAdapterPosition returns NO_POSITION while the holder is detached or
                        // waiting for a layout pass, so such taps are ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            activity.showProgress(true);
                            ArchiveSearchResult result = (ArchiveSearchResult) getResult(position);

                            if (result != null) {
                                // The set this hit first arrived in is narrowed to hits of the
                                // same archive and customer before it is opened.
                                SearchResultSet resultSet = resultSets.get(result);
                                String customer = result.getCustomer();
                                int issue = result.getArchiveId();
                                int page = result.getPage();
                                openResult(view, customer, issue, page, buildResultSet(resultSet, result));
                            }
                        }
                    }
                });
            }
        }
    }
}
