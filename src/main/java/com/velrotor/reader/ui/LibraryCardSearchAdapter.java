/*
 * Shows search results as cards in a RecyclerView, with sticky headers keyed by each article's
 * catalog id. Binding fills the title, the catalog title, a cover image read from local storage
 * through Glide, an optional subtitle and an HTML description that is parsed off the main thread.
 * Tapping a card starts DynamicArticleActivity with the tapped article's reference, the articles
 * of the same customer and catalog, and the highlight terms. parseSearchQuery fills the highlight
 * terms, so it must run before a click for that query's terms to be sent.
 */
package com.velrotor.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibraryCardSearchAdapter extends RecyclerView.Adapter<LibraryCardSearchAdapter.LibrarySearchViewHolder> implements StickyRecyclerHeadersAdapter<LibraryCardSearchAdapter.LibrarySearchHeaderViewHolder> {

    /**
     * Held by reference and read directly by every bind and by getItemCount.
     */
    public List<Article> articles;
    public Activity activity;
    /**
     * Filled by parseSearchQuery and put into every click intent; it is cleared at the start of
     * each parse.
     */
    private final ArrayList<String> highlights = new ArrayList<>();
    /**
     * One flag for the whole adapter, so it guards clicks across all cards, not per card.
     */
    private boolean clickInProgress = false;


    public LibraryCardSearchAdapter(List<Article> articles, Activity activity) {
        this.articles = articles;
        this.activity = activity;
    }

    /**
     * Parses the description on a background task and applies it only if the view has not been
     * bound to another string since.
     */
    private void setHtmlText(final TextView textView, final String html) {
        // The view keeps the text of its latest bind, so the parse of an earlier bind is dropped.
        textView.setTag(html);
        // The serial executor runs the parses one at a time, in the order the binds asked for
        // them.
        new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... voids) {
                return Html.fromHtml(html);
            }

            @Override
            protected void onPostExecute(Spanned text) {
                // This compares references: the tag must be the very String object this task was
                // given, so a rebind with a different object, even one of equal content, drops
                // this result.
                if (textView.getTag() != html) {
                    return;
                }
                // Caps the text for the card: a 500-character description keeps characters 0 to
                // 399, that is 400 characters.
                if (text.length() > 400) {
                    text = (Spanned) text.subSequence(0, 400);
                }
                if (text.length() > 0) {
                    textView.setVisibility(View.VISIBLE);
                    // If setText throws, the error is swallowed and the view stays visible with
                    // whatever text it had.
                    try {
                        textView.setText(text);
                    } catch (Exception ignored) {
                    }
                } else {
                    textView.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Loading cover image on imageview if not null
     */
    private void loadCoverImage(Article article, ImageView imageView) {
        // The cover check passes only when the general image list is non-empty and its first entry
        // is not null, although the cover itself is taken from the three other lists.
        if (imageView != null && article.getImages().size() > 0 && article.getImages().get(0) != null) {
            // Takes the first image of the primary list, then of the secondary, then of the
            // tertiary, stopping at the first non-empty one.
            Image cover = (article.getPrimaryImages() != null && article.getPrimaryImages().size() > 0) ? article.getPrimaryImages().get(0) : null;
            if (cover == null) {
                cover = (article.getSecondaryImages() != null && article.getSecondaryImages().size() > 0) ? article.getSecondaryImages().get(0) : null;
            }
            if (cover == null) {
                cover = (article.getTertiaryImages() != null && article.getTertiaryImages().size() > 0) ? article.getTertiaryImages().get(0) : null;
            }
            if (cover != null) {
                // The local file is found by the file name of the image's URL; whether that file
                // exists is not checked before the load.
                String name = cover.getFileName(cover.getUrl(false));
                File originalFile = Storage.getInstance().getFile(name);
                // String resource O0 is formatted with the file's absolute path to give the URL
                // handed to Glide.
                String fileUrl = Application.getVolatileResources().getString(R.string.O0, originalFile.getAbsolutePath());
                if (imageView instanceof AspectImageView) {
                    ((AspectImageView) imageView).setAspectRatio(cover.getWidth(), cover.getHeight());
                }
                Glide.with(Application.getAppContext())
                        .load(fileUrl)
                        .into(imageView);
            }
        }
    }

    /**
     * Returns the articles that belong to the given customer and catalog.
     */
    private ArrayList<Article> filterArticles(String customer, int catalogId, List<Article> articles) {
        ArrayList<Article> filteredList = new ArrayList<>();
        if (articles != null && articles.size() > 0) {
            for (Article article : articles) {
                // Keeps input order; an article whose customer is null makes equals throw here.
                if (article.getCustomer().equals(customer) && article.getCatalogId() == catalogId) {
                    filteredList.add(article);
                }
            }
        }
        return filteredList;
    }

    @Override
    public LibrarySearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.p1, viewGroup, false);
        return new LibrarySearchViewHolder(v);
    }

    @Override
    public long getHeaderId(int position) {
        // Articles sharing a catalog id share a header id and so share one sticky header.
        return articles.get(position).getCatalogId();
    }

    @Override
    public LibrarySearchHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.q1, parent, false);
        return new LibrarySearchHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(LibrarySearchHeaderViewHolder holder, int position) {
        final Article article = articles.get(position);
        // The header shows the catalog title of the article at the header's position.
        holder.titleView.setText(article.getCatalog().getTitle());

    }

    @Override
    public void onBindViewHolder(final LibrarySearchViewHolder holder, int position) {
        // Image, subtitle and description views are null-checked because the layout may lack them;
        // title, source and card views are used unchecked.
        final Article article = articles.get(position);
        holder.titleView.setText(article.getTitle());
        holder.sourceView.setText(article.getCatalog().getTitle());
        if (holder.imageView != null) {
            // Visibility depends only on the general image list, so the view is shown even when
            // loadCoverImage finds no cover in the three lists.
            if (article.getImages().size() > 0) {
                loadCoverImage(article, holder.imageView);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }
        if (holder.subtitleView != null) {
            String subTitle = article.getSubtitle();
            if (subTitle != null && subTitle.length() > 0) {
                holder.subtitleView.setText(article.getSubtitle());
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        }
        if (holder.descriptionView != null) {
            setHtmlText(holder.descriptionView, article.getDescription());
        }

        // A new listener on every bind captures this row's article, so a recycled card opens its
        // current article.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks while an article is being opened
                if (clickInProgress) {
                    return;
                }
                clickInProgress = true;
                Intent intent = new Intent(activity, DynamicArticleActivity.class);
                intent.putExtra("extra_customer", article.getCustomer());
                intent.putExtra("extra_catalog_id", article.getCatalogId());
                intent.putExtra("extra_type", 1);
                // Sends only the articles of the tapped article's customer and catalog, in adapter
                // order.
                intent.putExtra("extra_articles", filterArticles(article.getCustomer(), article.getCatalogId(), articles));
                intent.putExtra("extra_article_ref", article.getArticleRef());
                intent.putExtra("extra_from_teaser_or_library", true);
                intent.putExtra("extra_highlights", highlights);
                intent.putExtra("tagging_source", "Library");
                activity.startActivity(intent);
                clickInProgress = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Quoted phrases become one term each, then the remaining words split on spaces; for foo "bar
     * baz" qux the terms are bar baz, foo, qux. A null query leaves the list empty.
     */
    public void parseSearchQuery(String query) {
        highlights.clear();
        if (query != null) {
            // The reluctant match ends each phrase at the next quote, so "a" "b" gives two terms,
            // not one.
            final Matcher matcher = Pattern.compile("\"(.*?)\"").matcher(query);
            while (matcher.find()) {
                final String term = matcher.group(1);
                highlights.add(term);
            }
            // Removing the phrases leaves double spaces, such as foo  qux, whose empty pieces are
            // dropped below; an unpaired quote stays in the word it touches.
            for (String term : query.replaceAll("\"(.*?)\"", "").split(" ")) {
                if (!TextUtils.isEmpty(term)) {
                    highlights.add(term);
                }
            }
        }
    }

    /**
     * Holds the title view of one sticky header.
     */
    public static class LibrarySearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public LibrarySearchHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.l2);
        }
    }

    /**
     * Holds the views of one result card; a view whose id is not in the layout stays null.
     */
    public static class LibrarySearchViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, subtitleView, descriptionView, sourceView;
        private CardView cardView;
        private ImageView imageView;

        public LibrarySearchViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.m2);
            titleView = itemView.findViewById(R.id.k2);
            descriptionView = itemView.findViewById(R.id.V1);
            subtitleView = itemView.findViewById(R.id.q2);
            sourceView = itemView.findViewById(R.id.U1);
            cardView = itemView.findViewById(R.id.j2);
        }
    }

}
