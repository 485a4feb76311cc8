package com.velrotor.reader.base.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An article of a downloaded issue, as the catalog package's "articles" list gives it.
 */
public class Article implements Serializable {
    private final Catalog catalog;
    private final String articleRef;
    private final String title;
    private final String summary;
    private final String body;
    private final int page;
    private final String externalId;
    private final List<Image> images;

    private Article(Catalog catalog, String articleRef, String title, String summary, String body, int page,
                    String externalId, List<Image> images) {
        this.catalog = catalog;
        this.articleRef = articleRef;
        this.title = title;
        this.summary = summary;
        this.body = body;
        this.page = page;
        this.externalId = externalId;
        this.images = images;
    }

    /** An entry of the catalog package's "articles" list ({@code ref, title, summary, body, page, images}). */
    public static Article fromJson(JSONObject json, Catalog catalog) throws JSONException {
        List<Image> images = new ArrayList<>();
        JSONArray imagesJson = json.optJSONArray("images");
        if (imagesJson != null) {
            for (int i = 0; i < imagesJson.length(); i++) {
                images.add(Image.fromJson(imagesJson.getJSONObject(i), catalog.getCustomer(), catalog.getCatalogId()));
            }
        }
        return new Article(catalog, json.getString("ref"), json.optString("title"), json.optString("summary"),
                json.optString("body"), json.optInt("page"), json.optString("externalId", null), images);
    }

    /** The keys {@link #fromJson(JSONObject, Catalog)} reads. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ref", articleRef);
        json.put("title", title);
        json.put("summary", summary);
        json.put("body", body);
        json.put("page", page);
        json.put("externalId", externalId);
        JSONArray imagesJson = new JSONArray();
        for (Image image : images) {
            imagesJson.put(image.toJson());
        }
        json.put("images", imagesJson);
        return json;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public String getCustomer() {
        return catalog.getCustomer();
    }

    public int getCatalogId() {
        return catalog.getCatalogId();
    }

    public String getArticleRef() {
        return articleRef;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return summary;
    }

    /** The article's text, HTML. */
    public String getDescription() {
        return body;
    }

    /** The date. */
    public String getDateText() {
        return catalog.getDate();
    }

    /** The page the article is on. */
    public Catalog.Page getPage() {
        for (Catalog.Page p : catalog.getPages()) {
            if (p.getNumber() == page) {
                return p;
            }
        }
        return new Catalog.Page(page, null, Collections.emptyList());
    }

    public List<Image> getImages() {
        return images;
    }

    /** The package gives one list of images per article: all of them are primary. */
    public List<Image> getPrimaryImages() {
        return images;
    }

    public List<Image> getSecondaryImages() {
        return Collections.emptyList();
    }

    public List<Image> getTertiaryImages() {
        return Collections.emptyList();
    }
}
