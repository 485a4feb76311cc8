/*
 * Fills a teaser card view holder from a Teaser and wires its click to open the article. bind runs
 * bindTeaser, which sets the source, title, page text, image, layout weights and an asynchronously
 * parsed summary, and then ends in applyReadStyle to fade or gray out read teasers.
 * bindClickListener then attaches a listener. On click, a background task looks up the downloaded
 * catalog and either starts DynamicArticleActivity for the article or hands the provisional item
 * to the activity. The activity, provisional item and image height are fixed per helper, while the
 * caption flag and grayscale filter serve every holder it binds.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

public class ArticleTeaserCardHelper {

    private final BaseActivity activity;
    /**
     * Height in pixels for the label column's layout params: the positive teaser_image_height
     * dimension, or MATCH_PARENT.
     */
    private final int imageHeight;

    /**
     * Passed to the activity's openItem when the clicked article is not in the downloaded catalog.
     */
    private final ProvisionalKt.ProvisionalItem item;
    /**
     * Built on first use by getGrayscaleFilter and then reused.
     */
    private ColorMatrixColorFilter grayscaleFilter;

    /**
     * The true default is replaced in the constructor by the show_teaser_source resource value.
     */
    private boolean showCaption = true;

    public ArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem item) {
        this.activity = activity;
        this.item = item;
        int height = Application.getAppResources().getDimensionPixelSize(R.dimen.teaser_image_height);
        // Non-positive heights fall back to MATCH_PARENT
        this.imageHeight = height <= 0 ? LinearLayout.LayoutParams.MATCH_PARENT : height;
        this.showCaption = Application.getAppResources().getBoolean(R.bool.show_teaser_source);
    }

    /**
     * Parses HTML off the main thread, then sets the text on the main thread; an empty parse hides
     * the view. A task whose view was bound again since (a recycled holder) leaves it alone.
     */
    private void setHtmlText(final TextView text, final String html) {
        AsyncTask<Void, Void, Spanned> task = new AsyncTask<Void, Void, Spanned>() {
            @Override
            protected Spanned doInBackground(Void... params) {
                return Html.fromHtml(html);
            }

            @Override
            protected void onPostExecute(Spanned result) {
                // The tag holds the task started by the latest bind. A stale task, or one whose
                // tag was cleared when the summary was hidden, returns here without touching the
                // view.
                if (text.getTag() != this) {
                    return;
                }
                // Long text is cut to 1199 characters, so a 1500-character result keeps characters
                // 0 through 1198.
                if (result.length() > 1200) {
                    result = (Spanned) result.subSequence(0, 1199);
                }
                if (result.length() > 0) {
                    text.setVisibility(View.VISIBLE);
                    // An exception from setText is swallowed, and the view stays visible with
                    // whatever text it held before.
                    try {
                        text.setText(result);
                    } catch (Exception e) {

                    }
                } else {
                    text.setVisibility(View.GONE);
                }
            }
        };
        // The tag is set before the task starts, so onPostExecute always has this task to compare
        // against.
        text.setTag(task);
        // The thread pool lets several summary parses run at once. The tag check is what keeps
        // their completion order from mattering.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindTeaser(Teaser teaser, TeaserCardViewHolder holder) {
        if (teaser == null) {
            return;
        }

        // Optional views may be absent from a card layout, so each one is null-checked.
        if (holder.source != null) {
            holder.source.setVisibility(showCaption ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(teaser.getSource())) {
                holder.source.setText(teaser.getSource());
            } else {
                // A null or empty source shows the teaser_default_source string instead.
                holder.source.setText(Application.getAppResources().getString(R.string.teaser_default_source));
            }
        }

        // The title is parsed on the main thread, unlike the summary.
        holder.title.setText(Html.fromHtml(teaser.getTitle()));

        if (holder.date != null) {
            // The page number is inserted into the teaser_page format, and the result is shown in
            // the holder's date view.
            holder.date.setText(Application.getAppResources().getFormattedString(R.string.teaser_page,
                teaser.getPage()));
        }

        if (holder.image != null) {
            if (teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {
                holder.image.setVisibility(View.VISIBLE);
                if (holder.labels != null) {
                    // With an image, the labels get weight 6 in their row; with none (below), they
                    // get weight 10. Both use imageHeight.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, imageHeight, 6f);
                    holder.labels.setLayoutParams(params);
                }
                // A non-null fit mode centers the whole image. Otherwise only a TopCropImageView
                // is switched to MATRIX, and other image views keep whatever scale type they
                // already had, including one left by an earlier bind of the holder.
                if (teaser.getFitMode() != null) {
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    if (holder.image instanceof TopCropImageView) {
                        holder.image.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                }
                // The view's aspect ratio comes from the teaser's image dimensions and is set
                // before loading starts.
                if (holder.image instanceof AspectImageView) {
                    ((AspectImageView) holder.image).setAspectRatio(teaser.getImageWidth(), teaser.getImageHeight());
                }
                loadImage(teaser.getImageUrl(), holder.image);
            } else {
                holder.image.setVisibility(View.GONE);
                if (holder.labels != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, imageHeight, 10f);
                    holder.labels.setLayoutParams(params);
                }
            }
        }

        if (holder.subtitle != null) {
            holder.subtitle.setVisibility(View.GONE);
        }

        if (holder.summary != null) {
            String s = teaser.getSummary();
            // A summary that is null, empty or the literal text "null" hides the view.
            if (s != null && s.length() > 0 && !s.equals("null")) {
                holder.summary.setVisibility(View.VISIBLE);
                setHtmlText(holder.summary, s);
            } else {
                // Clearing the tag makes any parse still running for an earlier bind discard its
                // result, so it cannot reshow this hidden view.
                holder.summary.setTag(null);
                holder.summary.setVisibility(View.GONE);
            }
        }

        // Read styling runs last, after the image and texts are in place.
        this.applyReadStyle(teaser, holder);
    }

    private void loadImage(final String imageUrl, ImageView view) {
        // With no view or no URL, Glide is not called and the view keeps its current drawable.
        if (view == null || imageUrl == null || imageUrl.length() <= 0) {
            return;
        }
        // The request uses the application context, so Glide does not scope it to the activity.
        // The placeholder shows until the image crossfades in over 400 ms.
        Glide.with(Application.getAppContext())
                .load(imageUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.teaser_placeholder))
                .transition(new DrawableTransitionOptions().crossFade(400))
                .listener(GlideHelper.createListener())
                .into(view);
    }

    /**
     * Zero saturation renders colors as grayscale. The filter is created once and shared by every
     * image this helper styles.
     */
    private ColorMatrixColorFilter getGrayscaleFilter() {
        if (grayscaleFilter == null) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);
        }
        return grayscaleFilter;
    }

    /**
     * Builds an explicit intent for DynamicArticleActivity carrying the customer, catalog id and
     * article reference, with the tagging source set to Frontpage.
     */
    private Intent buildArticleIntent(String customer, int catalogId, String articleRef) {
        final Intent i = new Intent(activity, DynamicArticleActivity.class);
        i.putExtra("extra_customer", customer);
        i.putExtra("extra_catalog_id", catalogId);
        i.putExtra("extra_type", 1);
        i.putExtra("extra_article_ref", articleRef);
        i.putExtra("extra_from_teaser_or_library", true);
        i.putExtra("tagging_source", "Frontpage");
        return i;
    }

    /**
     * Clearing the filter for unread teasers removes grayscale left on a reused image view.
     */
    private void setGrayscale(ImageView imageView, boolean isRead) {
        if (isRead) {
            imageView.setColorFilter(getGrayscaleFilter());
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * The listener captures this bind's teaser, so rebinding the holder replaces it with a
     * listener for the new teaser.
     */
    private void bindClickListener(final Teaser teaser, TeaserCardViewHolder holder) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teaser == null) {
                    return;
                }

                // Progress is shown before the database lookup. This helper hides it again only on
                // the path that starts the article activity.
                activity.showProgress(true);

                new AsyncTask<Void, Void, Catalog>() {
                    // Set in doInBackground and read in onPostExecute, carrying the check
                    // alongside the returned catalog.
                    public boolean containsArticle;

                    @Override
                    protected Catalog doInBackground(Void... params) {
                        // Verify that downloaded catalog includes article
                        Catalog catalog = DatabaseHelper.getInstance().getCatalog(
                                teaser.getCustomer(), teaser.getCatalogId());
                        // False when no catalog is stored for this customer and catalog id, and
                        // also when the catalog lacks the article.
                        containsArticle = catalog != null
                                && catalog.hasArticle(teaser.getArticleRef());
                        return catalog;
                    }

                    @Override
                    protected void onPostExecute(Catalog catalog) {
                        if (containsArticle) {
                            Intent i = buildArticleIntent(teaser.getCustomer(), teaser.getCatalogId(), teaser.getArticleRef());
                            // Request code 1002 is what the activity gets back in its result
                            // callback for this launch.
                            activity.startActivityForResult(i, 1002);
                            activity.showProgress(false);
                        } else {
                           // Otherwise the activity opens the provisional item with the teaser's
                           // article reference.
                           activity.openItem(item, teaser.getArticleRef(), false, 0);
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * Takes effect on the next bind; source views that are already bound keep their visibility.
     */
    public void setShowCaption(boolean showCaption) {
        this.showCaption = showCaption;
    }

    /**
     * Content is bound before the listener. A null teaser leaves the views as they were and
     * installs a listener that ignores clicks.
     */
    public void bind(Teaser teaser, TeaserCardViewHolder holder) {
        bindTeaser(teaser, holder);
        bindClickListener(teaser, holder);
    }

    /**
     * Public so a caller can update the read styling alone. When fade_read_teasers is off, nothing
     * changes, and alpha and filters stay as they are.
     */
    public void applyReadStyle(Teaser teaser, TeaserCardViewHolder holder) {
        if (teaser == null) {
            return;
        }

        if (Application.getAppResources().getBoolean(R.bool.fade_read_teasers)) {
            boolean isRead = teaser.isRead();
            if (holder.source != null) {
                // Read teasers are drawn at half opacity; unread ones are reset to full opacity.
                holder.source.setAlpha(isRead ? 0.5f : 1f);
            }
            if (holder.title != null) {
                holder.title.setAlpha(isRead ? 0.5f : 1f);
            }
            if (holder.date != null) {
                holder.date.setAlpha(isRead ? 0.5f : 1f);
            }
            // The image filter is changed only when the teaser has an image URL.
            if (holder.image != null && teaser.getImageUrl() != null && teaser.getImageUrl().length() > 0) {
                setGrayscale(holder.image, isRead);
            }
            if (holder.summary != null) {
                holder.summary.setAlpha(isRead ? 0.5f : 1f);
            }
        }
    }

}
