/*
 * Fills in and wires a dismissible card that offers a demo issue. bind stores the item, the remove
 * callback and a new Handler in fields, sets the click listeners, then calls bindCard for texts,
 * colors and the cover. Dismissing removes the card through the callback at once. Tapping the card
 * or its download button records the demo as downloaded, opens the item and removes the card one
 * second later. The fields are shared, so one helper reflects only its most recent bind.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

public class DemoCardHelper {

    /**
     * Implemented by the owner of the card list; called on dismiss and again after the delayed
     * removal that follows an open.
     */
    public interface RemoveDemoCallback {
        void removeDemoFromAdapter();
    }

    private BaseActivity activity;
    private ProvisionalKt.ProvisionalItem provisionalItem;
    private RemoveDemoCallback removeCallback;
    /**
     * Created in bind with the no-argument constructor, which binds it to the calling thread's
     * Looper, so bind must run on a Looper thread such as the UI thread.
     */
    private Handler handler;

    public DemoCardHelper(BaseActivity activity) {
        this.activity = activity;
    }

    private void bindCard(final DemoCardViewHolder holder) {

        // With no item, the holder keeps whatever texts and image it showed before.
        if (provisionalItem != null) {

            String issueDate = ResourcesUtilities.getString(R.string.d2);

            holder.titleText.setText(Application.getVolatileResources().getFormattedString(R.string.q0, provisionalItem.getTitleWithNoDate(), issueDate));
            holder.subtitleText.setText(Application.getVolatileResources().getString(R.string.F3));

            holder.dismissButton.setText(Application.getVolatileResources().getString(R.string.p0));
            holder.downloadButton.setText(Application.getVolatileResources().getString(R.string.v2));

            applyColors(holder);

            // The ratio comes from the largest front page, so the view reserves its height before
            // Glide replaces the placeholder with the cover.
            holder.coverImage.setAspectRatio(provisionalItem.getLargestFrontPage().getWidth(), provisionalItem.getLargestFrontPage().getHeight());
            Glide.with(activity)
                    .load(provisionalItem.getCoverImageUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.b))
                    .into(holder.coverImage);
        }
    }

    /**
     * Two separate decisions: title and buttons use white or black depending on whether color A is
     * dark. The subtitle and icon follow the background color derived from A, which also tints the
     * cover. The two can disagree, because the subtitle follows the derived color rather than A
     * itself.
     */
    private void applyColors(final DemoCardViewHolder holder) {
        VolatileResources resources = Application.getVolatileResources();
        int white = resources.getColor(R.color.c);
        int black = resources.getColor(R.color.a);

        if (UIHelper.isColorDark(resources.getColor(R.color.A))) {
            holder.titleText.setTextColor(white);
            holder.downloadButton.setTextColor(white);
            holder.dismissButton.setTextColor(white);
        } else {
            holder.titleText.setTextColor(black);
            holder.downloadButton.setTextColor(black);
            holder.dismissButton.setTextColor(black);
        }

        int backColor = UIHelper.getBackgroundColor(resources.getColor(R.color.A));
        holder.coverImage.setColorFilter(UIHelper.getOverlayColor(backColor, 0.25F, 0.2F));
        if (UIHelper.isColorDark(backColor)) {
            holder.iconView.setImageResource(R.drawable.r);
            holder.subtitleText.setTextColor(white);
        } else {
            holder.iconView.setImageResource(R.drawable.q);
            holder.subtitleText.setTextColor(black);
        }
    }

    public void bind(final DemoCardViewHolder holder, RemoveDemoCallback removeDemoCallback, ProvisionalKt.ProvisionalItem demoProvisionalItem) {

        this.provisionalItem = demoProvisionalItem;
        // Each bind makes a new Handler. A removal posted earlier still runs, but it reads the
        // removeCallback field at that time, so it calls the latest callback.
        handler = new Handler();

        removeCallback = removeDemoCallback;

        // Guarded because bind accepts a null item; bindCard also skips all content in that case.
        if (demoProvisionalItem != null) {
            holder.coverImage.setAspectRatio(provisionalItem.getLargestFrontPage().getWidth(), provisionalItem.getLargestFrontPage().getHeight());
        }

        holder.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallback.removeDemoFromAdapter();
            }
        });

        holder.downloadButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through the card's listener so both entry points run the same record,
                // open and remove sequence.
                holder.cardView.callOnClick();
            }
        });

        holder.cardView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderPreferenceUtilities.putBoolean("has_demo_catalog_been_downloaded", true);
                activity.showProgress(true);
                activity.openItem(provisionalItem, null, false, 1);
                // Removal runs 1000 ms after openItem is called, and is skipped if the callback
                // field is null by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (removeCallback != null) {
                            removeCallback.removeDemoFromAdapter();
                        }
                    }
                }, 1000);
            }
        });

        bindCard(holder);
    }
}
