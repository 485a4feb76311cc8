package com.velrotor.reader.model.content.search;

import com.velrotor.reader.base.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of archive search hits, with the query it answers, the number of hits in all and the
 * offset of the next page (negative when this is the last one).
 */
public class ArchiveSearchResultSet implements SearchResultSet {
    private final int nextOffset;
    private final int totalCount;
    private final ArrayList<SearchResult> results;
    /**
     * Starts empty rather than null, so getQuery returns null only after setQuery(null).
     */
    private String query = "";

    public ArchiveSearchResultSet(int nextOffset, int totalCount, List<ArchiveSearchResult> results) {
        this.nextOffset = nextOffset;
        this.totalCount = totalCount;
        // The copy keeps later changes to the caller's list out. getResults hands out this copy
        // itself, so changes made through it do show.
        this.results = new ArrayList<SearchResult>(results);
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public List<SearchResult> getResults() {
        return results;
    }

    @Override
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
