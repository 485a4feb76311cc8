/*
 * Runs on an AsyncTask background thread and walks every list passed to execute, then each
 * article's images. Each image is stored under the file name derived from its URL, so a file
 * already in Storage is not fetched again.
 */
package com.velrotor.reader.base.network;

import android.os.AsyncTask;

import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

/**
 * Stores the images of the articles that are not stored yet, from the server; an image that cannot
 * be fetched is skipped.
 */
public class DownloadArticleImagesTask extends AsyncTask<List<Article>, Void, Void> {
    private static final String TAG = "DownloadArticleImages";

    @SafeVarargs
    @Override
    protected final Void doInBackground(List<Article>... params) {
        Storage storage = Storage.getInstance();
        for (List<Article> articles : params) {
            for (Article article : articles) {
                for (Image image : article.getImages()) {
                    String url = image.getUrl(false);
                    String name = image.getFileName(url);
                    // A null URL or an already stored file skips the image; after cancel the loops
                    // keep going but skip every remaining image instead of breaking out.
                    if (url == null || storage.exists(name) || isCancelled()) {
                        continue;
                    }
                    // try-with-resources closes the stream and the response even when save throws;
                    // any failure is only logged, and the next image is tried.
                    try (Response response = URLHelper.fetch(url); InputStream in = response.body().byteStream()) {
                        storage.save(in, name);
                    } catch (Exception e) {
                        L.warn(TAG, "image " + url + " not stored: " + e);
                    }
                }
            }
        }
        return null;
    }
}
