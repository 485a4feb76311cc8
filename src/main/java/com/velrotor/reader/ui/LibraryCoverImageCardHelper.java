/*
 * Binds the cover row of the library list: an HTML headline, an optional top-story image taken
 * from a local file or a remote URL, and the first page of the catalog as a cover read from
 * storage. The catalog is fixed when the helper is built, while the data and holder come with each
 * bindCover call. A static factory builds the intent that opens an article in
 * DynamicArticleActivity.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.view.TopCropImageView;

import java.io.File;

public class LibraryCoverImageCardHelper {

    /**
     * Supplies the dimensions and page path for every cover this helper binds.
     */
    private final Catalog catalog;

    public LibraryCoverImageCardHelper(Catalog catalog) {
        this.catalog = catalog;
    }

    private void loadImage(String fileUrl, ImageView coverImageView) {
        // An empty URL means no source was found for the image, so nothing is loaded and the view
        // is cleared of an earlier item's image.
        if (coverImageView != null && fileUrl != null && fileUrl.length() > 0) {
            Glide.with(Application.getAppContext())
                    .load(fileUrl)
                    .into(coverImageView);
        } else if (coverImageView != null) {
            Glide.with(Application.getAppContext()).clear(coverImageView);
        }
    }

    /**
     * Sets the same customer, catalog, type, reference, origin and tagging extras as a search card
     * click, but without an article list or highlights, and asks for the article to be moved to
     * the front.
     */
    public static Intent createArticleIntent(Context context, String customer, int catalogId, String alternativeArticleRef) {
        Intent intent = new Intent(context, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_catalog_id", catalogId);
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", alternativeArticleRef);
        intent.putExtra("extra_from_teaser_or_library", true);
        intent.putExtra("extra_reorder_article_to_front", true);
        intent.putExtra("tagging_source", "Library");
        return intent;
    }

    /**
     * A null data object leaves the holder exactly as it was bound before.
     */
    public void bindCover(TopStoryCoverData data, LibraryItemAdapter.LibraryCoverImageViewHolder holder) {
        if (data != null) {
            holder.headlineView.setText(Html.fromHtml(data.getTitle()));

            if (holder.topStoryImageView != null) {
                // Show image if defined
                if (data.getImage() != null) {
                    Image image = data.getImage();
                    {
                        holder.topStoryImageView.setVisibility(View.VISIBLE);
                        // A TopCropImageView is switched to matrix scaling.
                        if (holder.topStoryImageView instanceof TopCropImageView) {
                            ((TopCropImageView) holder.topStoryImageView).setScaleType(ImageView.ScaleType.MATRIX);
                        }
                        if (holder.topStoryImageView instanceof AspectImageView) {
                            ((AspectImageView) holder.topStoryImageView).setAspectRatio(image.getWidth(), image.getHeight());
                        }

                        // The URL is chosen in steps, each later hit overriding the earlier: the
                        // mobile URL, then its stored copy, then the stored copy of the main
                        // image, or else the remote main URL if the network is up. With a stored
                        // mobile copy, an unstored main image and a connection, the remote main
                        // URL wins; offline, the stored mobile copy is kept. With neither URL the
                        // empty string clears the view.
                        String urlToUse = "";
                        String mobileImageUrl = image.getMobileImageUrl();
                        if (mobileImageUrl != null) {
                            urlToUse = mobileImageUrl;
                            String name = image.getFileName(mobileImageUrl);
                            File file = Storage.getInstance().getFile(name);
                            if (file.exists()) {
                                urlToUse = "file://" + file.getAbsolutePath();
                            }
                        }
                        String imageUrl = image.getImageUrl();
                        if (imageUrl != null) {
                            String name = image.getFileName(imageUrl);
                            File file = Storage.getInstance().getFile(name);
                            if (file.exists()) {
                                urlToUse = "file://" + file.getAbsolutePath();
                            } else if (NetworksUtility.isConnected()) {
                                urlToUse = imageUrl;
                            }
                        }
                        loadImage(urlToUse, holder.topStoryImageView);
                    }
                    // Otherwise hide the view
                } else {
                    holder.topStoryImageView.setVisibility(View.GONE);
                }
            }

            // Load the catalog cover image
            if (holder.coverView != null) {
                // The aspect ratio comes from the catalog dimensions, not from the loaded file.
                holder.coverView.setAspectRatio(catalog.getWidth(), catalog.getHeight());
                // The cover is the stored file of page 1; if it is not on disk the cover view is
                // hidden.
                String name = catalog.getPagePath(1);
                File file = Storage.getInstance().getFile(name);
                if (file.exists()) {
                    String fileUrl = Application.getVolatileResources().getString(R.string.O0, file.getAbsolutePath());
                    holder.coverView.setVisibility(View.VISIBLE);
                    // Integer.MIN_VALUE for both sides is Glide's original-size value, so the page
                    // is decoded at its own size; drawable b shows until it arrives, then a 400 ms
                    // cross-fade.
                    RequestOptions options = new RequestOptions()
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .placeholder(R.drawable.b);
                    Glide.with(Application.getAppContext())
                            .load(fileUrl)
                            .apply(options)
                            .transition(new DrawableTransitionOptions().crossFade(400))
                            .into(holder.coverView);
                } else {
                    holder.coverView.setVisibility(View.GONE);
                }
            }
        }
    }


}
