/*
 * Shows an alert dialog whose only content is an animated vector image, with one button that has
 * no listener and so just closes the dialog.
 */
package com.velrotor.reader.fragments.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.velrotor.reader.R
import com.velrotor.reader.base.utils.UIHelper

class EasterEggDialog : DialogFragment() {

    private fun startAnimation(drawable: AnimatedVectorDrawableCompat) {
        drawable.start()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = ImageView(activity)

        val drawable = AnimatedVectorDrawableCompat.create(activity, R.drawable.X)

        // If the drawable cannot be created, the dialog still shows, with an empty image view.
        drawable?.let {
            view.setImageDrawable(it)
            // The animation starts 400 ms after creation and only when the system reports
            // animations as enabled; otherwise the image is shown without animating.
            if (UIHelper.areAnimationsEnabled(activity.contentResolver)) {
                view.postDelayed({
                    startAnimation(it)
                }, 400)
            }
        }

        return AlertDialog.Builder(activity)
            .setView(view)
            .setPositiveButton(R.string.u2, null)
            .create()
    }
}
