package com.velrotor.reader.base.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.view.AspectImageView

/**
 * Loads the image (a URL relative to the server is resolved against it) into the view; an
 * [AspectImageView] first takes the image's width and height as its aspect ratio.
 */
fun ImageView.loadImage(url: String?, width: Int, height: Int) {
    // The ratio is set before the load starts, so it is in place whatever the load does.
    if (this is AspectImageView) {
        setAspectRatio(width, height)
    }
    // Glide.with(view) ties the request to the lifecycle of the screen holding the view.
    Glide.with(this).load(URLHelper.resolveUrl(url)).into(this)
}
