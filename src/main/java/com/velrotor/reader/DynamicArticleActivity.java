/*
 * Sets up the pager and toolbar in onCreate, then waits for DynamicActivity to load the stored
 * issue, which arrives in onContentLoaded. There the article list is chosen, optionally reordered,
 * and handed to a pager adapter that reads the activity's articles field. The options menu depends
 * on the article in view, so every page change and every load rebuilds it. Each page is inflated
 * fresh, with its texts passed through highlight and its first image bound by bindImage.
 */
package com.velrotor.reader;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.ui.BookmarksContentAdapter;
import com.velrotor.reader.ui.share.ShareAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The article view: the articles of a stored issue, one at a time, starting at "extra_article_ref".
 * The articles are the ones in "extra_articles" when given, else all of the issue's;
 * "extra_reorder_article_to_front" puts the chosen article first, and the words in
 * "extra_highlights" are marked. The menu shares the article or bookmarks it.
 */
public class DynamicArticleActivity extends DynamicActivity {
    private ViewPager pager;
    private ProgressBar progressBar;
    /**
     * Starts empty so that the adapter and getCurrentArticle work before loading; onContentLoaded
     * replaces it.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Null when the extra is absent, and highlight then returns texts unchanged.
     */
    private ArrayList<String> highlights;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_article);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pager = findViewById(R.id.article_pager);
        progressBar = findViewById(R.id.article_progress);
        highlights = getIntent().getStringArrayListExtra("extra_highlights");
        // The share and bookmark items follow the article in view, so the menu is prepared again
        // on each page change.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        String source = getIntent().getStringExtra("tagging_source");
        // For example, a source of "search" is tracked as "Article/search".
        TrackingUtilities.INSTANCE.trackScreenView(source != null ? "Article/" + source : "Article");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onContentLoaded(Catalog catalog, List<Article> storedArticles) {
        List<Article> given = (List<Article>) getIntent().getSerializableExtra("extra_articles");
        // A non-empty given list wins over the stored articles; an empty one falls back to them.
        // Either is copied, so the reordering below leaves the source list unchanged.
        articles = given != null && !given.isEmpty() ? new ArrayList<>(given) : new ArrayList<>(storedArticles);
        String ref = getIntent().getStringExtra("extra_article_ref");
        // Stays 0 when the ref is absent or matches no article, so the first article shows.
        int position = 0;
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getArticleRef().equals(ref)) {
                position = i;
                break;
            }
        }
        // Example: with [A, B, C, D] and ref C at 2, the list becomes [C, A, B, D] and position 0.
        // A match at 0 is already in front.
        if (position > 0 && getIntent().getBooleanExtra("extra_reorder_article_to_front", false)) {
            articles.add(0, articles.remove(position));
            position = 0;
        }
        getSupportActionBar().setTitle(catalog.getTitle());
        pager.setAdapter(new ArticlesPagerAdapter());
        // False jumps straight to the page, with no scroll animation.
        pager.setCurrentItem(position, false);
        // The menu was prepared before any article existed, so it is built again now.
        invalidateOptionsMenu();
    }

    /** The article shown, null before the articles are loaded. */
    public Article getCurrentArticle() {
        int position = pager.getCurrentItem();
        // Before loading, the list is empty and this gives null, which hides the share and
        // bookmark items.
        return position < articles.size() ? articles.get(position) : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dynamic_article, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Article article = getCurrentArticle();
        menu.findItem(R.id.action_share).setVisible(article != null);
        MenuItem bookmark = menu.findItem(R.id.action_bookmark);
        bookmark.setVisible(article != null);
        if (article != null) {
            bookmark.setTitle(BookmarksContentAdapter.isBookmarked(article)
                    ? R.string.article_bookmark_remove : R.string.article_bookmark_add);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Article article = getCurrentArticle();
        if (article != null && item.getItemId() == R.id.action_share) {
            new ShareAction().shareArticle(this, article, progressBar);
            return true;
        }
        if (article != null && item.getItemId() == R.id.action_bookmark) {
            // The new state is the opposite of the stored one, and the message and menu title
            // follow it.
            boolean bookmarked = !BookmarksContentAdapter.isBookmarked(article);
            BookmarksContentAdapter.setBookmarked(article, bookmarked);
            showMessage(bookmarked ? R.string.article_bookmark_added : R.string.article_bookmark_removed);
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The text with every highlight word marked, case-insensitively. */
    private CharSequence highlight(CharSequence text) {
        if (highlights == null || highlights.isEmpty() || text == null) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Matches are found in a lowercased copy, while the spans go onto the builder that keeps
        // the original text.
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (String term : highlights) {
            // An empty term would match at every index, and since the next search starts at at
            // plus zero the loop would never end.
            if (TextUtils.isEmpty(term)) {
                continue;
            }
            String needle = term.toLowerCase(Locale.ROOT);
            // The next search starts after the match, so matches of one term do not overlap: "aa"
            // in "aaaa" marks positions 0 and 2. Spans of different terms may overlap.
            for (int at = lower.indexOf(needle); at >= 0; at = lower.indexOf(needle, at + needle.length())) {
                builder.setSpan(new BackgroundColorSpan(Color.YELLOW), at, at + needle.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private void bindImage(final Article article, ImageView view) {
        List<Image> images = article.getImages();
        // An article with no images shows no image view.
        if (images.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        Image image = images.get(0);
        String url = image.getUrl(false);
        // The stored file named after the image URL is used when present; otherwise the image
        // loads from the URL, with a placeholder meanwhile.
        File file = Storage.getInstance().getFile(image.getFileName(url));
        view.setVisibility(View.VISIBLE);
        Glide.with(this).load(file.exists() ? file : url).placeholder(R.drawable.b).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicArticleActivity.this, ImageGalleryActivity.class);
                // The images are copied into an ArrayList to go in the intent as an extra.
                intent.putExtra(ImageGalleryActivity.EXTRA_IMAGES, new ArrayList<>(article.getImages()));
                intent.putExtra(ImageGalleryActivity.EXTRA_TITLE, article.getTitle());
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the activity's articles field directly; onContentLoaded sets a new adapter whenever
     * that list changes.
     */
    private class ArticlesPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return articles.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Article article = articles.get(position);
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.dynamic_article_page, container, false);
            ((TextView) view.findViewById(R.id.article_title)).setText(highlight(article.getTitle()));
            TextView subtitle = view.findViewById(R.id.article_subtitle);
            // A null or empty subtitle hides its view; otherwise the subtitle is read as HTML
            // before highlighting.
            if (TextUtils.isEmpty(article.getSubtitle())) {
                subtitle.setVisibility(View.GONE);
            } else {
                subtitle.setText(highlight(Html.fromHtml(article.getSubtitle())));
            }
            ((TextView) view.findViewById(R.id.article_meta)).setText(getString(R.string.article_meta,
                    article.getDateText(), article.getPage().getDisplayName()));
            ((TextView) view.findViewById(R.id.article_body)).setText(
                    highlight(Html.fromHtml(article.getDescription() == null ? "" : article.getDescription())));
            bindImage(article, (ImageView) view.findViewById(R.id.article_image));
            // The adapter adds the page itself; the returned view is the key that isViewFromObject
            // and destroyItem receive.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key returned by instantiateItem is the page view itself, so it is removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
