/*
 * Lists the articles of an issue. onCreate sets up the toolbar with up navigation and a vertical
 * RecyclerView. The list gets an adapter only when DynamicActivity delivers the catalog and its
 * articles through onContentLoaded, which also sets the title. Each row shows the article's title,
 * its subtitle rendered as HTML and its page's display name. A tap starts DynamicArticleActivity
 * for that article, and every resume records a screen view named "Articles".
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.tracking.TrackingUtilities;

import java.util.List;

/**
 * The article list of a stored issue (extras "extra_customer", "extra_catalog_id"): title, summary
 * and page of each article; a tap opens the article.
 */
public class ArticlesActivity extends DynamicActivity {
    /**
     * The list has no adapter until onContentLoaded runs.
     */
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = findViewById(R.id.articles_list);
        list.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A view is counted on each resume, so coming back from an article counts another one.
        TrackingUtilities.INSTANCE.trackScreenView("Articles");
    }

    @Override
    protected void onContentLoaded(Catalog catalog, List<Article> articles) {
        // Each load installs a new adapter over the given list instead of updating the old one.
        getSupportActionBar().setTitle(catalog.getTitle());
        list.setAdapter(new ArticlesAdapter(articles));
    }

    private void openArticle(Article article) {
        Intent intent = new Intent(this, DynamicArticleActivity.class);
        // These extras match the ones BookmarksContentAdapter sends, apart from the tagging
        // source.
        intent.putExtra("extra_customer", article.getCustomer());
        intent.putExtra("extra_catalog_id", article.getCatalogId());
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", article.getArticleRef());
        intent.putExtra("tagging_source", "Articles");
        startActivity(intent);
    }

    private class ArticlesAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
        /**
         * The list is held as given, not copied; later changes to it are not announced to the
         * RecyclerView.
         */
        private final List<Article> articles;

        ArticlesAdapter(List<Article> articles) {
            this.articles = articles;
        }

        @NonNull
        @Override
        public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.articles_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
            final Article article = articles.get(position);
            holder.title.setText(article.getTitle());
            // A null subtitle becomes an empty string before Html.fromHtml is called. Markup in
            // the subtitle is rendered rather than shown as text.
            holder.summary.setText(Html.fromHtml(article.getSubtitle() == null ? "" : article.getSubtitle()));
            // The page's display name is filled into the articles_page format string.
            holder.page.setText(getString(R.string.articles_page, article.getPage().getDisplayName()));
            // A listener is set on every bind, so a recycled row opens the article now bound to
            // it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(article);
                }
            });
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }

    /**
     * Looks up the three text views once per row view; the holder is reused across binds.
     */
    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final TextView page;

        ArticleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.articles_item_title);
            summary = itemView.findViewById(R.id.articles_item_summary);
            page = itemView.findViewById(R.id.articles_item_page);
        }
    }
}
