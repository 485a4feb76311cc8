/*
 * Shows the bookmarked articles and manages the bookmark list, which lives in one preference
 * string. Static helpers read and write that string, under the class lock, as newline-separated
 * customer/catalog/articleRef keys. loadBookmarks turns the keys into Article objects from the
 * database on a background thread and shows them on the main thread. Removing a row only pushes
 * it, with its position, onto an undo stack. undoRemove puts the latest one back, and
 * flushRemovals deletes the stacked keys from the preference. The hosting BookmarksActivity is
 * told the pending-removal count and when loading ends.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.utilities.ActivityUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookmarked articles, newest bookmark first. Bookmarks are kept in the preferences as
 * "customer/catalog/articleRef" lines; an article whose issue is no longer stored is not listed.
 * A removed row goes at once, but its bookmark only when the removals are flushed, so it can be
 * brought back until then.
 */
public class BookmarksContentAdapter extends RecyclerView.Adapter<BookmarksContentAdapter.ViewHolder> {
    /**
     * The preference key under which the newline-separated bookmark keys are stored.
     */
    private static final String PREFERENCE = "bookmarks";

    private final BookmarksActivity activity;
    /**
     * Fills a row's views from its article in onBindViewHolder.
     */
    private final BookmarkCardHelper cardHelper = new BookmarkCardHelper();
    private final List<Article> articles = new ArrayList<>();
    /** Rows removed and not flushed yet, with the positions they had; the last one is undone first. */
    private final ArrayList<Article> removed = new ArrayList<>();
    /**
     * Runs parallel to removed: index i of both lists describes the same removal.
     */
    private final ArrayList<Integer> removedPositions = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView pages;
        public TextView subtitle;
        public TextView date;
        public ImageView image;
        public ImageButton remove;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.bookmark_title);
            pages = itemView.findViewById(R.id.bookmark_pages);
            subtitle = itemView.findViewById(R.id.bookmark_subtitle);
            date = itemView.findViewById(R.id.bookmark_date);
            image = itemView.findViewById(R.id.bookmark_image);
            remove = itemView.findViewById(R.id.bookmark_remove);
        }
    }

    public BookmarksContentAdapter(BookmarksActivity activity) {
        this.activity = activity;
    }

    /**
     * For example, customer "abc", catalog 42 and ref "a7" give "abc/42/a7". loadBookmarks splits
     * with a limit of 3, so the ref part may itself contain '/'.
     */
    private static String keyOf(Article article) {
        return article.getCustomer() + "/" + article.getCatalogId() + "/" + article.getArticleRef();
    }

    /**
     * Synchronized on the class, like storeKeys and setBookmarked. Entries the split leaves empty
     * are skipped, so a preference with no keys yields an empty, modifiable list.
     */
    private static synchronized List<String> storedKeys() {
        String stored = ReaderPreferenceUtilities.getString(PREFERENCE, "");
        List<String> keys = new ArrayList<>();
        for (String key : stored.split("\n")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static synchronized void storeKeys(List<String> keys) {
        ReaderPreferenceUtilities.putString(PREFERENCE, TextUtils.join("\n", keys));
    }

    /**
     * Rows removed but not yet flushed still count as bookmarked here, because their keys are
     * still stored.
     */
    public static boolean isBookmarked(Article article) {
        return storedKeys().contains(keyOf(article));
    }

    /** Adds the article's bookmark (as the newest) or removes it. */
    public static synchronized void setBookmarked(Article article, boolean bookmarked) {
        // The key is removed first and then inserted at the front. This keeps one entry per
        // article, and re-bookmarking moves it to the newest place.
        List<String> keys = storedKeys();
        keys.remove(keyOf(article));
        if (bookmarked) {
            keys.add(0, keyOf(article));
        }
        storeKeys(keys);
    }

    /** Reads the bookmarked articles from the database, then shows them and hides the progress. */
    public void loadBookmarks() {
        // Runs on the thread pool rather than the serial executor, so it does not wait behind
        // serial AsyncTasks.
        new AsyncTask<Void, Void, List<Article>>() {
            @Override
            protected List<Article> doInBackground(Void... params) {
                DatabaseHelper database = DatabaseHelper.getInstance();
                // Articles are looked up once per issue. The first key of an issue loads all its
                // articles into a map keyed by ref, and later keys of that issue reuse it. An
                // issue the database no longer has gets an empty map, so its keys find nothing.
                Map<String, Map<String, Article>> issues = new HashMap<>();
                List<Article> found = new ArrayList<>();
                for (String key : storedKeys()) {
                    // A key with fewer than three parts is skipped. The catalog part must be a
                    // whole number for parseInt.
                    String[] parts = key.split("/", 3);
                    if (parts.length < 3) {
                        continue;
                    }
                    String issueKey = parts[0] + "/" + parts[1];
                    Map<String, Article> issueArticles = issues.get(issueKey);
                    if (issueArticles == null) {
                        issueArticles = new HashMap<>();
                        Catalog catalog = database.getCatalog(parts[0], Integer.parseInt(parts[1]));
                        if (catalog != null) {
                            for (Article article : database.getArticles(catalog)) {
                                issueArticles.put(article.getArticleRef(), article);
                            }
                        }
                        issues.put(issueKey, issueArticles);
                    }
                    Article article = issueArticles.get(parts[2]);
                    if (article != null) {
                        // Articles are added in stored-key order, so the list shows the newest
                        // bookmark first.
                        found.add(article);
                    }
                }
                return found;
            }

            @Override
            protected void onPostExecute(List<Article> found) {
                // The result is dropped if the activity is finishing or destroyed by the time the
                // task ends.
                if (ActivityUtility.isFinishingOrDestroyed(activity)) {
                    return;
                }
                // The whole list is replaced and redrawn.
                articles.clear();
                articles.addAll(found);
                notifyDataSetChanged();
                activity.showProgress(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Takes the row away; its bookmark goes when the removals are flushed. */
    public void remove(int position) {
        // Out-of-range positions are ignored, for example -1 from getAdapterPosition for a row
        // that is already gone.
        if (position < 0 || position >= articles.size()) {
            return;
        }
        removed.add(articles.remove(position));
        removedPositions.add(position);
        notifyItemRemoved(position);
        // The activity is given the number of removals waiting to be flushed.
        activity.setBookmarkCount(removed.size());
    }

    /** Brings the last removed row back; its position, or -1 when nothing was removed. */
    public int undoRemove() {
        if (removed.isEmpty()) {
            return -1;
        }
        int last = removed.size() - 1;
        Article article = removed.remove(last);
        // Undoing in reverse order restores places: removing at 2 and then at 0 from A,B,C leaves
        // B, and undo puts A back at 0 and then C at 2. The cap keeps the index inside the list if
        // it got shorter meanwhile.
        int position = Math.min(removedPositions.remove(last), articles.size());
        articles.add(position, article);
        notifyItemInserted(position);
        activity.setBookmarkCount(removed.size());
        return position;
    }

    /** Deletes the bookmarks of the removed rows; they cannot be brought back after this. */
    public void flushRemovals() {
        if (removed.isEmpty()) {
            return;
        }
        // The keys are collected first, so the preference is read, changed and written once under
        // the class lock the static helpers also use.
        List<String> gone = new ArrayList<>();
        for (Article article : removed) {
            gone.add(keyOf(article));
        }
        synchronized (BookmarksContentAdapter.class) {
            List<String> keys = storedKeys();
            keys.removeAll(gone);
            storeKeys(keys);
        }
        // After this, undoRemove returns -1 until another row is removed.
        removed.clear();
        removedPositions.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmarks_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Article article = articles.get(position);
        cardHelper.bind(article, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DynamicArticleActivity.class);
                intent.putExtra("extra_customer", article.getCustomer());
                intent.putExtra("extra_catalog_id", article.getCatalogId());
                intent.putExtra("extra_type", 1);
                intent.putExtra("extra_article_ref", article.getArticleRef());
                intent.putExtra("tagging_source", "Bookmarks");
                activity.startActivity(intent);
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it stays right after earlier
                // rows were removed.
                remove(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
