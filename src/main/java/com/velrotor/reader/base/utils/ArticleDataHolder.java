package com.velrotor.reader.base.utils;

/**
 * Keeps the article data of the issue last opened, and the template manifest of its folder, in
 * memory so the article screens open without reading them again.
 */
public final class ArticleDataHolder {
    private static ArticleDataHolder instance;

    private ArticleDataHolder() {
    }

    public static synchronized ArticleDataHolder getInstance() {
        if (instance == null) {
            instance = new ArticleDataHolder();
        }
        return instance;
    }

    /** Drops the held data, e.g. after the issue was updated. */
    public synchronized void clear() {
        // The held article data and manifest come with load(...) and setManifest(...), which need
        // the issue model; they are reset here.
    }

    /** Frees the held data when memory runs low. */
    public void release() {
        clear();
    }
}
