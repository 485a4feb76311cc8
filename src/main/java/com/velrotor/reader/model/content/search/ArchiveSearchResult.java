package com.velrotor.reader.model.content.search;

import com.velrotor.reader.base.model.SearchResult;
import com.velrotor.reader.base.network.URLHelper;

import java.util.Objects;

/**
 * One hit of the archive search: an article of an issue (customer, archive id) with the snippet of
 * text around the match (HTML, the match in &lt;b&gt;).
 */
public class ArchiveSearchResult implements SearchResult {
    private final String customer;
    private final int archiveId;
    private final String title;
    private final String snippet;
    private final int page;
    private final String date;
    private final String thumbnailUrl;

    public ArchiveSearchResult(String customer, int archiveId, String title, String snippet, int page, String date,
                               String thumbnailUrl) {
        this.customer = customer;
        this.archiveId = archiveId;
        this.title = title;
        this.snippet = snippet;
        this.page = page;
        this.date = date;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String getCustomer() {
        return customer;
    }

    @Override
    public int getArchiveId() {
        return archiveId;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getPage() {
        return page;
    }

    /** The date, yyyy-MM-dd. */
    public String getDate() {
        return date;
    }

    /** The page image's URL, resolved against the server; null when the hit has none. */
    public String getThumbnailUrl() {
        return URLHelper.resolveUrl(thumbnailUrl);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ArchiveSearchResult)) {
            return false;
        }
        ArchiveSearchResult other = (ArchiveSearchResult) o;
        return archiveId == other.archiveId && page == other.page && Objects.equals(customer, other.customer)
                && Objects.equals(title, other.title) && Objects.equals(snippet, other.snippet);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customer, archiveId, page, title, snippet);
    }
}
