/*
 * Fills RSS card view holders with an item's title, date, image and description, dims read items,
 * and decides what a tap on a card opens. bind reads the dimming setting from resources, fills the
 * card through bindCard and attaches a new RssClickListener for that item. The listener is an
 * inner class, so its read-state updates go through the same helper and its dimReadItems flag. A
 * tap either passes through user validation first or opens the item directly: an http URL goes to
 * the browser or the in-app web screen, and anything else goes to the detail screen with request
 * code 1003. Images load from local Storage when cached, otherwise from the network through Glide.
 */
package com.velrotor.reader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.ValidationSource;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helper class with common functionality for rendering RSS items
 */
@SuppressWarnings("WeakerAccess")
public class RssCardHelper<VH extends RssCardViewHolder> {

    public static final String TAG = RssCardHelper.class.getSimpleName();

    /**
     * Used to start activities and to show progress; it is also passed to each click listener.
     */
    private final BaseActivity activity;
    /**
     * Refreshed from resources on every bind call and read by applyReadState.
     */
    private boolean dimReadItems;
    /**
     * Built on first use and then reused for every read image.
     */
    private ColorMatrixColorFilter grayscaleFilter;

    public RssCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Renders the HTML and caps the result. A 1,500-character text keeps its first 1,199
     * characters because the cut ends at 1200 - 1, while text of 1,200 characters or fewer stays
     * whole.
     */
    private void setHtmlText(TextView view, String text) {
        Spanned formattedText = Html.fromHtml(text);

        if (formattedText.length() > 1200) {
            formattedText = (Spanned) formattedText.subSequence(0, 1200 - 1);
        }

        view.setText(formattedText);
    }

    /**
     * Null views and null or empty URLs are ignored, so the image keeps whatever it showed before.
     * Glide is tied to the application context, not to an activity.
     */
    private void loadImage(String imageUrl, ImageView imageView) {
        if (imageView == null || imageUrl == null || imageUrl.length() <= 0) {
            return;
        }
        Glide.with(Application.getAppContext()).load(imageUrl).into(imageView);
    }

    private void bindCard(RssCardViewHolder viewHolder, FullRSS rsss, ProvisionalKt.ProvisionalItem provisional, boolean isProvisionalOnly) {
        // A missing item hides the whole card, and the read-state styling is skipped.
        if (rsss == null) {
            viewHolder.container.setVisibility(View.GONE);
            return;
        }
        viewHolder.container.setVisibility(View.VISIBLE);
        viewHolder.text.setText(rsss.getTitle());
        // This decides the provisional flag passed to formatDate. When isProvisionalOnly is true
        // and a provisional item exists, the flag is true only if the item's date-only value
        // equals the provisional publication date. In every other case the flag equals
        // isProvisionalOnly, so true with no provisional item gives true.
        String source = formatDate(rsss, isProvisionalOnly  && provisional != null ? rsss.getDateOnly().equals(provisional.getPublicationDate()) : isProvisionalOnly);
        viewHolder.source.setText(source);

        // The title view is only ever made visible here and is never hidden by this helper, so a
        // recycled holder keeps its earlier visibility.
        if (isProvisionalOnly) {
            viewHolder.title.setVisibility(View.VISIBLE);
        }

        if (viewHolder.image != null) {
            if(rsss.getImageUrl() != null && rsss.getImageUrl().length() > 0) {
                if (viewHolder.image instanceof AspectImageView) {
                    FullRSS.ImageSize imageSize = rsss.getImageSize();
                    // The aspect ratio is set only when both dimensions are positive; a 0x0 size
                    // is just logged.
                    if (imageSize.width > 0 && imageSize.height > 0) {
                        ((AspectImageView)viewHolder.image).setAspectRatio(imageSize.width, imageSize.height);
                    } else {
                        L.w(TAG, "Unknown RSS image size " + imageSize.width + "x" + imageSize.height + " on rss " + rsss.getTitle());
                    }
                }
                String imageFileName = rsss.getImageFileName(rsss.getImageUrl());
                if (Storage.getInstance().exists(imageFileName)) {
                    String imageUrl = "file://" + Storage.getInstance().getFile(imageFileName).getAbsolutePath();
                    loadImage(imageUrl, viewHolder.image);
                } else {
                    loadImage(rsss.getImageUrl(), viewHolder.image);
                }
                viewHolder.image.setVisibility(View.VISIBLE);
            } else {
                // Clearing the drawable keeps a recycled holder from showing the previous item's
                // picture.
                viewHolder.image.setImageDrawable(null);
                viewHolder.image.setVisibility(View.GONE);
            }
        }
        if (viewHolder.date != null) {
            String description = rsss.getDescription();
            // The view held in the date field receives the HTML description and is hidden when
            // there is none.
            if(description != null && description.length() > 0) {
                viewHolder.date.setVisibility(View.VISIBLE);
                setHtmlText(viewHolder.date, description);
            } else {
                viewHolder.date.setVisibility(View.GONE);
            }
        }

        applyReadState(rsss, viewHolder);
    }

    /**
     * Saturation 0 turns the image fully gray.
     */
    private ColorMatrixColorFilter getGrayscaleFilter() {
        if (grayscaleFilter == null) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            grayscaleFilter = new ColorMatrixColorFilter(cm);
        }
        return grayscaleFilter;
    }

    /**
     * Falls back to getDateText() when getDateTime() does not parse as yyyy-MM-dd HH:mm. A parsed
     * date uses the pattern from R.string.b3 when it is today or the card is provisional, and the
     * pattern from R.string.a3 otherwise.
     */
    private String formatDate(FullRSS rss, boolean isProvisional) {
        String date = rss.getDateText();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Date d;
        try {
            d = sdf1.parse(rss.getDateTime());
            String todaysDate = DateHelper.getToday();
            String dateOnly = rss.getDateOnly();
            // Today is compared as plain strings, so DateHelper.getToday() and getDateOnly() must
            // produce the same format for a match.
            if (isProvisional || todaysDate.equals(dateOnly)) {
                // Date is today or the card is provisional
                SimpleDateFormat sdf2 = new SimpleDateFormat(Application.getAppResources().getString(R.string.b3), Locale.getDefault());
                date = sdf2.format(d);
            } else {
                SimpleDateFormat sdf2 = new SimpleDateFormat(Application.getAppResources().getString(R.string.a3), Locale.getDefault());
                date = sdf2.format(d);
            }
        } catch (ParseException e) {
            L.e(TAG, "ParseException: " + e.getMessage(), e);
        }
        return date;
    }

    private void setGrayscale(ImageView imageView, boolean grayscale) {
        if (grayscale) {
            imageView.setColorFilter(getGrayscaleFilter());
        } else {
            imageView.setColorFilter(null);
        }
    }

    /**
     * Always builds a plain RssCardViewHolder and casts it to VH without a check.
     */
    public VH createViewHolder(View itemView) {
        return (VH) new RssCardViewHolder(itemView);
    }

    public void bind(FullRSS rss, List<FullRSS> rssList, ProvisionalKt.ProvisionalItem provisionalIfCustomer, VH viewHolder, boolean isProvisionalOnly) {
        // Re-read on every bind, so the resource value at bind time decides whether read items are
        // dimmed.
        dimReadItems = Application.getAppResources().getBoolean(R.bool.d0);

        bindCard(viewHolder, rss, provisionalIfCustomer, isProvisionalOnly);

        // Each bind creates a new listener that captures this item, the list and the holder,
        // replacing the listener from any earlier bind of a recycled holder.
        viewHolder.container.setOnClickListener(new RssCardHelper.RssClickListener(activity, rss, rssList, viewHolder));
    }

    /**
     * Read items get alpha 0.5 and a grayscale image; unread ones are reset to alpha 1.0 with no
     * filter, which restores recycled holders. When dimming is off, nothing is changed at all.
     */
    public void applyReadState(FullRSS rss, RssCardViewHolder viewHolder) {
        if (rss == null) {
            return;
        }
        boolean read = rss.isRead();
        if (dimReadItems) {
            viewHolder.text.setAlpha(read ? 0.5f : 1.0f);
            viewHolder.source.setAlpha(read ? 0.5f : 1.0f);
            viewHolder.title.setAlpha(read ? 0.5f : 1.0f);
            if (viewHolder.image != null) {
                setGrayscale(viewHolder.image, read);
            }
            if (viewHolder.date != null) {
                viewHolder.date.setAlpha(read ? 0.5f : 1.0f);
            }
        }
    }

    /**
     * Non-static, so the applyReadState call below reaches the enclosing helper and its
     * dimReadItems flag.
     */
    public class RssClickListener implements View.OnClickListener {

        private final BaseActivity activity;
        private final FullRSS rss;
        private final List<FullRSS> rssList;
        private final RssCardViewHolder holder;

        public RssClickListener(BaseActivity activity, FullRSS rsss, List<FullRSS> rssList, RssCardViewHolder holder) {
            this.activity = activity;
            rss = rsss;
            this.rssList = rssList;
            this.holder = holder;
        }

        /**
         * A single button starts LoginBuyActivity with REQUEST_LOGIN_BUY, passing the item's guid,
         * the whole list and the RSS validation source; inside RssActivity, a successful login
         * then opens the detail screen. The dialog is not cancelable, so back or an outside tap
         * cannot dismiss it.
         */
        @SuppressLint("StringFormatInvalid")
        protected void showLoginDialog() {
            new AlertDialog.Builder(activity)
                .setIcon(R.drawable.o)
                .setTitle(R.string.J1)
                .setMessage(R.string.x4)
                .setNegativeButton(R.string.u2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Intent loginIntent = new Intent(activity, LoginBuyActivity.class);
                        loginIntent.putExtra("extra_rss_guid", rss.getGuid());
                        // The cast requires the List implementation passed in to be Serializable.
                        loginIntent.putExtra("extra_rss_list", (Serializable) rssList);
                        loginIntent.putExtra("loginbuy.alternative_input_key", ValidationSource.Rss.INSTANCE.getValue());
                        loginIntent.putExtra("extra_nav_drawer_item_id", "RssItem");
                        activity.startActivityForResult(loginIntent, BaseActivity.REQUEST_LOGIN_BUY);
                    }
                }).setCancelable(false)
                .show();
        }

        /**
         * The tracking_source extra records where the tap came from: KioskActivity, RssActivity,
         * or any other screen.
         */
        protected void openRssDetail() {
            Intent rssIntent = new Intent(activity, RssDetailActivity.class);
            if (activity instanceof KioskActivity) {
                rssIntent.putExtra("tracking_source", "RSS Frontpage");
            } else if (activity instanceof RssActivity) {
                rssIntent.putExtra("tracking_source", "RSS Menu");
            } else {
                rssIntent.putExtra("tracking_source", "RSS");
            }
            rssIntent.putExtra("extra_rss_guid", rss.getGuid());
            rssIntent.putExtra("extra_rss_list", (Serializable) rssList);
            // SINGLE_TOP together with CLEAR_TOP reuses an existing RssDetailActivity on the back
            // stack and removes the activities above it, instead of stacking another copy.
            rssIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            rssIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1003 lets RssActivity forward the result to its current
            // RssContentFragment.
            activity.startActivityForResult(rssIntent, 1003);
        }

        protected void openRssLink() {
            // If it is a full url, open it with the browser, otherwise open the inline fragment
            if (Application.getAppResources().getBoolean(R.bool.Z) && URLHelper.isHttpUrl(rss.getUrl())) {
                try {
                    // Hit tracking
                    TrackingUtilities.INSTANCE.trackRssOpened(rss);
                    // R.bool.Y selects the in-app WebActivity; otherwise the URL goes to whichever
                    // activity handles ACTION_VIEW.
                    if (Application.getAppResources().getBoolean(R.bool.Y)) {
                        WebActivity.open(activity, rss.getUrl(), Application.getAppResources().getString(R.string.Z2));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rss.getUrl()));
                        activity.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // When no activity can handle the URL, the detail screen opens instead, and
                    // the item is still marked read below.
                    openRssDetail();
                }
                //mark as read when its opened
                rss.markAsRead();
                // Restyles this holder right away rather than waiting for a rebind.
                applyReadState(rss, holder);
            } else {
                // The detail screen opens only if this item is found in rssList by equals; tapping
                // an item that is not in the list does nothing.
                for (int i = 0; i < rssList.size(); i++) {
                    FullRSS f = rssList.get(i);
                    if (f.equals(rss)) {
                        openRssDetail();
                        break;
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {

            if (rss == null) {
                return;
            }
            // R.bool.b0 turns validation on: progress is shown and this listener is handed to
            // OpenRssCardValidateUser together with the authenticate manager. Otherwise the link
            // opens at once.
            if (Application.getAppResources().getBoolean(R.bool.b0)) {
                activity.showProgress(true);
                // Validate the user before opening the RSS item
                AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.obtainComponent(activity.getApplication()).getAuthenticateManager();
                OpenRssCardValidateUser.Companion.validateUserRssCard(authenticateManager, this, activity);
            } else {
                // Just open RSS as always
                openRssLink();
            }
        }
    }
}
