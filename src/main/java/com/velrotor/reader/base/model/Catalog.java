package com.velrotor.reader.base.model;

import com.velrotor.reader.base.utils.storage.Storage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A downloaded issue as the app keeps it: the server's catalog package (api/catalog) plus the app's
 * own state of it (download flags, keep flag, bookmarks). Its files live under
 * {@code <customer>/<catalogId>/} (names as Storage.getFile takes them).
 */
public class Catalog extends AbstractCatalogData {

    /** The bookmarks a reader keeps per issue. */
    public enum Bookmark {
        Page
    }

    /** One page of the issue: its number, its image on the server and the articles on it. */
    public static class Page implements Serializable {
        private final int number;
        private final String image;
        private final List<String> articleRefs;

        public Page(int number, String image, List<String> articleRefs) {
            this.number = number;
            this.image = image;
            this.articleRefs = articleRefs;
        }

        public int getNumber() {
            return number;
        }

        /** The page image's URL on the server. */
        public String getImageUrl() {
            return ServerUrls.resolve(image);
        }

        public List<String> getArticleRefs() {
            return articleRefs;
        }

        public String getDisplayName() {
            return String.valueOf(number);
        }
    }

    private String title;
    private String date;
    private int version;
    private int width;
    private int height;
    private int spreadVersion;
    private final List<Page> pages = new ArrayList<>();
    private final List<String> articleRefs = new ArrayList<>();
    private boolean kept;
    private boolean deletable;
    private boolean downloaded;
    private boolean available;
    private boolean entitled;
    private final EnumMap<Bookmark, Integer> bookmarks = new EnumMap<>(Bookmark.class);

    private Catalog(String customer, int catalogId) {
        this.customer = customer;
        this.catalogId = catalogId;
    }

    /**
     * Builds a catalog from the server's catalog package (api/catalog), or from {@link #toJson()},
     * which adds the app's state to the package's keys.
     */
    public static Catalog fromJson(JSONObject json) throws JSONException {
        Catalog catalog = new Catalog(json.getString("customer"), json.getInt("catalogId"));
        catalog.title = json.optString("title");
        catalog.date = json.optString("date");
        catalog.version = json.optInt("version");
        catalog.width = json.optInt("width");
        catalog.height = json.optInt("height");

        Set<String> refs = new LinkedHashSet<>();
        JSONArray pages = json.optJSONArray("pages");
        if (pages != null) {
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                List<String> pageRefs = new ArrayList<>();
                JSONArray pageRefsJson = page.optJSONArray("articleRefs");
                if (pageRefsJson != null) {
                    for (int j = 0; j < pageRefsJson.length(); j++) {
                        pageRefs.add(pageRefsJson.getString(j));
                    }
                }
                refs.addAll(pageRefs);
                catalog.pages.add(new Page(page.getInt("number"), page.optString("image", null), pageRefs));
            }
        }
        JSONArray articles = json.optJSONArray("articles");
        if (articles != null) {
            for (int i = 0; i < articles.length(); i++) {
                refs.add(articles.getJSONObject(i).getString("ref"));
            }
        }
        JSONArray storedRefs = json.optJSONArray("articleRefs");
        if (storedRefs != null) {
            for (int i = 0; i < storedRefs.length(); i++) {
                refs.add(storedRefs.getString(i));
            }
        }
        catalog.articleRefs.addAll(refs);

        catalog.folderId = json.optLong("folderId");
        catalog.spreadVersion = json.optInt("spreadVersion");
        catalog.partialContent = PartialContent.valueOf(json.optString("partialContent", PartialContent.Full.name()));
        catalog.kept = json.optBoolean("kept");
        catalog.deletable = json.optBoolean("deletable");
        catalog.downloaded = json.optBoolean("downloaded");
        catalog.available = json.optBoolean("available");
        catalog.entitled = json.optBoolean("entitled");
        JSONObject bookmarks = json.optJSONObject("bookmarks");
        if (bookmarks != null) {
            for (Iterator<String> keys = bookmarks.keys(); keys.hasNext(); ) {
                String key = keys.next();
                catalog.bookmarks.put(Bookmark.valueOf(key), bookmarks.getInt(key));
            }
        }
        return catalog;
    }

    /** The package's keys and the app's state, in the form {@link #fromJson(JSONObject)} reads. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("customer", customer);
        json.put("catalogId", catalogId);
        json.put("title", title);
        json.put("date", date);
        json.put("version", version);
        json.put("width", width);
        json.put("height", height);
        JSONArray pagesJson = new JSONArray();
        for (Page page : pages) {
            JSONObject pageJson = new JSONObject();
            pageJson.put("number", page.number);
            pageJson.put("image", page.image);
            pageJson.put("articleRefs", new JSONArray(page.articleRefs));
            pagesJson.put(pageJson);
        }
        json.put("pages", pagesJson);
        json.put("articleRefs", new JSONArray(articleRefs));
        json.put("folderId", folderId);
        json.put("spreadVersion", spreadVersion);
        json.put("partialContent", partialContent.name());
        json.put("kept", kept);
        json.put("deletable", deletable);
        json.put("downloaded", downloaded);
        json.put("available", available);
        json.put("entitled", entitled);
        JSONObject bookmarksJson = new JSONObject();
        for (Map.Entry<Bookmark, Integer> bookmark : bookmarks.entrySet()) {
            bookmarksJson.put(bookmark.getKey().name(), bookmark.getValue());
        }
        json.put("bookmarks", bookmarksJson);
        return json;
    }

    /** One number for customer and catalog id together, e.g. as a map key. */
    public long getUniqueId() {
        return uniqueId(customer, catalogId);
    }

    /** The unique id of a customer's catalog, e.g. for a download broadcast that names both. */
    public static long uniqueId(String customer, int catalogId) {
        return ((long) customer.hashCode() << 32) | (catalogId & 0xFFFFFFFFL);
    }

    public String getTitle() {
        return title;
    }

    /** The publication date, yyyy-MM-dd. */
    public String getDate() {
        return date;
    }

    public int getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSpreadVersion() {
        return spreadVersion;
    }

    public void setSpreadVersion(int spreadVersion) {
        this.spreadVersion = spreadVersion;
    }

    public List<Page> getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The folder of the files: {@code <customer>/<catalogId>}. */
    public String getFolder() {
        return customer + "/" + catalogId;
    }

    /** The local file name of a page's image (1-based page number). */
    public String getPagePath(int page) {
        return getFolder() + "/page-" + page;
    }

    /** The numbers of the pages whose image file is not stored yet. */
    public List<Integer> getMissingPages() {
        List<Integer> missing = new ArrayList<>();
        for (Page page : pages) {
            if (!Storage.getInstance().getFile(getPagePath(page.number)).exists()) {
                missing.add(page.number);
            }
        }
        return missing;
    }

    /** A blank page is a page without an image. */
    public boolean hasBlankPages() {
        for (Page page : pages) {
            if (page.image == null || page.image.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Removes the blank pages; true when there were any. */
    public boolean removeBlankPages() {
        return pages.removeIf(page -> page.image == null || page.image.isEmpty());
    }

    public boolean hasArticle(String articleRef) {
        return articleRefs.contains(articleRef);
    }

    public boolean hasEntitlement() {
        return entitled;
    }

    public void setEntitled(boolean entitled) {
        this.entitled = entitled;
    }

    /** Kept issues are exempt from auto delete. */
    public boolean isKept() {
        return kept;
    }

    public void setKept(boolean kept) {
        this.kept = kept;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /** All of the files are stored. */
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** Enough of the issue is stored to open it. */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** The bookmark's value (for Page, the page number), 0 when none is set. */
    public int getBookmark(Bookmark bookmark) {
        Integer value = bookmarks.get(bookmark);
        return value != null ? value : 0;
    }

    public void setBookmark(Bookmark bookmark, int value) {
        bookmarks.put(bookmark, value);
    }

    @Override
    public String toString() {
        return customer + "/" + catalogId;
    }
}
