/*
 * Fills a bookmark card from an Article: the title, the page name, a thumbnail, and subtitle and
 * date text parsed from HTML off the main thread. bind stores the holder in a field that
 * bindArticle then reads, so each bind targets one holder. The thumbnail is the first primary,
 * secondary or tertiary image. It loads from local storage when the file exists; otherwise it
 * loads from its URL while a download of the article's images starts.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadArticleImagesTask;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookmarkCardHelper {
    /**
     * Replaced on every bind; bindArticle reads its views from here.
     */
    private BookmarksContentAdapter.ViewHolder holder;

    private void setHtmlText(final TextView text, final String html) {
        // The view keeps the text of its latest bind, so the parse of an earlier bind is dropped.
        text.setTag(html);
        AsyncTask<Void, Void, Spanned> task = new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(html);
            }

            @Override
            protected void onPostExecute(Spanned result) {
                // The tag is compared by reference, so only the exact String passed by this view's
                // latest bind lets the result through.
                if (text.getTag() != html) {
                    return;
                }
                // Text is cut to its first 400 characters when longer than 400.
                if (result.length() > 400) {
                    result = (Spanned) result.subSequence(0, 400);
                }
                if (result.length() > 0) {
                    text.setVisibility(View.VISIBLE);
                    try {
                        text.setText(result);
                    } catch (Exception e) {

                    }
                } else {
                    text.setVisibility(View.GONE);
                }
            }
        };
        // The serial executor runs these parses one at a time, in submission order.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void bindArticle(Article article) {
        if (article == null) {
            return;
        }

        holder.title.setText(article.getTitle());
        holder.pages.setText(article.getPage().getDisplayName());

        if (holder.image != null) {
            if (article.getImages().size() > 0) {
                loadThumbnail(article, holder.image);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        if (holder.subtitle != null) {
            String s = article.getSubtitle();
            if (s != null && s.length() > 0) {
                setHtmlText(holder.subtitle, s);
            } else {
                // Clearing the tag makes a subtitle parse still running from an earlier bind drop
                // its result.
                holder.subtitle.setTag(null);
                holder.subtitle.setVisibility(View.GONE);
            }
        }

        if (holder.date != null) {
            // The date text always goes through the HTML parse, and an empty result hides the
            // view.
            setHtmlText(holder.date, article.getDateText());
        }
    }

    /**
     * Without a local file, the remote URL is loaded and a DownloadArticleImagesTask for this one
     * article runs on the thread pool. Once the file exists, a later bind loads it through the
     * file_url_format string instead.
     */
    private void loadThumbnail(Article article, ImageView view) {

        if (view == null) {
            return;
        }

        Image img = findImage(article);
        if (img != null) {
            String url = img.getUrl(false);
            File file = Storage.getInstance().getFile(
                img.getFileName(url));
            if (file.exists()) {
                url = Application.getAppResources().getFormattedString(R.string.file_url_format, file.getAbsolutePath());
            }
            if (!file.exists()) {
                DownloadArticleImagesTask task = new DownloadArticleImagesTask();
                List<Article> articles = new ArrayList<Article>(1);
                articles.add(article);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    articles);
            }
            view.setVisibility(View.VISIBLE);
            if (view instanceof AspectImageView) {
                ((AspectImageView) view).setAspectRatio(img.getWidth(), img.getHeight());
            }
            Glide.with(Application.getAppContext())
                    .load(url)
                    .into(view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the first image of the first non-null, non-empty list, in the order primary,
     * secondary, tertiary. Returns null when all three lists are null or empty.
     */
    private Image findImage(Article article) {
        Image img = null;
        if (article.getPrimaryImages() != null
            && article.getPrimaryImages().size() > 0) {
            img = article.getPrimaryImages().get(0);
        }
        if (img == null) {
            if (article.getSecondaryImages() != null
                && article.getSecondaryImages().size() > 0) {
                img = article.getSecondaryImages().get(0);
            }
        }
        if (img == null) {
            if (article.getTertiaryImages() != null
                && article.getTertiaryImages().size() > 0) {
                img = article.getTertiaryImages().get(0);
            }
        }
        return img;
    }

    /**
     * The holder must be stored before bindArticle runs, because bindArticle reads it from the
     * field.
     */
    public void bind(Article article, BookmarksContentAdapter.ViewHolder holder) {
        this.holder = holder;
        bindArticle(article);
    }
}
