package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * The preview of an article of an issue (api/teasers): JSON {@code customer, catalogId, articleRef,
 * title, summary, source, category, page, imageUrl, imageWidth, imageHeight, published}, and
 * {@code fitMode, media, thumbnail} when the server sends them.
 */
public class Teaser implements Serializable {
    String customer;
    int catalogId;
    String articleRef;
    String title;
    String summary;
    String source;
    String category;
    int page;
    String imageUrl;
    int imageWidth;
    int imageHeight;
    /** yyyy-MM-dd */
    String published;
    /** How the image is fitted; null crops it. */
    String fitMode;
    String media;
    String thumbnail;
    /** Set by the app: the article has been read. */
    boolean read;

    public String getCustomer() {
        return customer;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getArticleRef() {
        return articleRef;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public int getPage() {
        return page;
    }

    public String getImageUrl() {
        return ServerUrls.resolve(imageUrl);
    }

    /** The teaser's image (its URL), null when it has none. */
    public Object getImage() {
        // An empty imageUrl also counts as no image; resolve alone would hand back "".
        return imageUrl == null || imageUrl.isEmpty() ? null : getImageUrl();
    }

    public Object getMedia() {
        // Null when the server sent no media, since resolve passes null through.
        return ServerUrls.resolve(media);
    }

    public Object getThumbnail() {
        return ServerUrls.resolve(thumbnail);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returned as sent and never resolved, since it is not a URL.
     */
    public Object getFitMode() {
        return fitMode;
    }

    public String getPublished() {
        return published;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
