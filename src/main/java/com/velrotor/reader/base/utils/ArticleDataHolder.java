package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.templatepackage.TemplateManifest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the article data of the issue last opened, and the template manifest of its folder, in
 * memory so the article screens open without reading them again.
 */
public final class ArticleDataHolder {
    private static ArticleDataHolder instance;

    private Catalog catalog;
    private List<Article> articles;
    private TemplateManifest manifest;

    private ArticleDataHolder() {
    }

    public static synchronized ArticleDataHolder getInstance() {
        if (instance == null) {
            instance = new ArticleDataHolder();
        }
        return instance;
    }

    /**
     * Reads the stored issue into memory: its articles on pages from fromPage on (withArticles)
     * and its folder's template manifest when one is stored (withManifest). An issue held already
     * is read again only when reload is set. Runs on the calling thread when synchronous, else on
     * a thread of its own; onLoaded (may be null) runs when it is done.
     */
    public void load(final String customer, final int catalogId, final long folderId, final boolean withArticles,
                     final int fromPage, final boolean withManifest, final boolean reload, boolean synchronous,
                     final Runnable onLoaded) {
        Runnable read = new Runnable() {
            @Override
            public void run() {
                // The same lock the getters take, so they never see a half-loaded issue. An
                // asynchronous load may still finish after a getter call; wait for onLoaded.
                synchronized (ArticleDataHolder.this) {
                    // Only customer and catalogId decide whether to reread. A call for the held
                    // issue with other options (fromPage, withArticles, withManifest) keeps the
                    // held data unless reload is set.
                    if (reload || catalog == null || !catalog.getCustomer().equals(customer) || catalog.getCatalogId() != catalogId) {
                        catalog = DatabaseHelper.getInstance().getCatalog(customer, catalogId);
                        // Cleared even without withArticles, so no articles of the previous issue
                        // remain.
                        articles = null;
                        if (catalog != null && withArticles) {
                            articles = new ArrayList<>();
                            for (Article article : DatabaseHelper.getInstance().searchArticles("", catalog)) {
                                // Articles without a page are always kept. For example, fromPage 3
                                // keeps pages 3 and up.
                                if (article.getPage() == null || article.getPage().getNumber() >= fromPage) {
                                    articles.add(article);
                                }
                            }
                        }
                        // Without withManifest the held manifest stays as it was.
                        if (withManifest) {
                            try {
                                manifest = TemplateManifest.load(customer, Long.toString(folderId));
                            } catch (IOException e) {
                                // An unreadable manifest leaves null rather than failing the load.
                                manifest = null;
                            }
                        }
                    }
                }
                // Runs outside the lock, on the loading thread: the new thread when asynchronous.
                // It also runs when nothing was reread.
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        };
        if (synchronous) {
            read.run();
        } else {
            // A new thread per call. Concurrent loads run one after another on the lock.
            new Thread(read, "ArticleDataHolder").start();
        }
    }

    /** The template manifest held, or null. */
    public synchronized TemplateManifest getManifest() {
        return manifest;
    }

    public synchronized void setManifest(TemplateManifest manifest) {
        this.manifest = manifest;
    }

    /** Drops the held data, e.g. after the issue was updated or when memory runs low. */
    public synchronized void clear() {
        catalog = null;
        articles = null;
        manifest = null;
    }
}
