package com.velrotor.reader.base.utils.extensions

import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.signature.ObjectKey
import com.velrotor.reader.base.network.URLHelper

/**
 * Loads the image (a URL relative to the server is resolved against it) into the view. The cache
 * key, when given, tells versions of an image under the same URL apart.
 */
fun RequestManager.loadImage(target: ImageView, url: String, cacheKey: String?, centerCrop: Boolean = false) {
    var request = load(URLHelper.resolveUrl(url))
    if (cacheKey != null) {
        // A different key makes Glide fetch the image again instead of serving the cached one for
        // the same URL.
        request = request.signature(ObjectKey(cacheKey))
    }
    if (centerCrop) {
        request = request.centerCrop()
    }
    request.into(target)
}
