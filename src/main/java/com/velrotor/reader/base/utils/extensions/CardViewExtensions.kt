package com.velrotor.reader.base.utils.extensions

import com.google.android.material.card.MaterialCardView

/** Sets the card's corner radius in pixels. */
fun MaterialCardView.setCornerRadius(radius: Int) {
    // Takes pixels, not dp; callers convert before passing.
    this.radius = radius.toFloat()
}
