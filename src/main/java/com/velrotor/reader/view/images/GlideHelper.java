/*
 * Builds a Glide request listener that only logs failed image loads and otherwise leaves both
 * outcomes to Glide; the class holds no state and cannot be instantiated.
 */
package com.velrotor.reader.view.images;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.base.utils.L;

/**
 * Glide helpers of the cards.
 */
public final class GlideHelper {
    private static final String TAG = "GlideHelper";

    private GlideHelper() {
    }

    /** A listener that logs images that failed to load; Glide then shows the placeholder. */
    public static RequestListener<Drawable> createListener() {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The model is whatever was passed to the load call, so the log names the source
                // that was asked for; the exception may be null, as its annotation allows.
                L.warn(TAG, "Image " + model + " failed to load", e);
                // Returning false lets Glide go on with its usual failure handling on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide put the loaded drawable on the target as usual.
                return false;
            }
        };
    }
}
