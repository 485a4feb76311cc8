package com.velrotor.areader

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrotor.reader.Application
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter
import com.velrotor.reader.utilities.android.ResourcesUtilities
import ie.irishtimes.reader.R

open class IrishTimesKioskActivity: KioskActivity() {
    /**
     * The tag takes the base KioskActivity name, so these log lines appear under that class.
     */
    private val logTag: String = KioskActivity::class.java.simpleName
    private var headerImage: ImageView? = null

    private fun headerDrawableName(): String {
        return if (Screen.isLandscape()) {
            "drawable/ic_drawer_irish_times_android_landscape_2048x637"
        } else {
            "drawable/ic_drawer_irish_times_android_portrait_1536x637"
        }
    }

    private fun onSignOutConfirmed(dialog: DialogInterface, id: Int) {
        super.signOut()
        super.setResult(Activity.RESULT_OK)
        dialog.cancel()
    }

    private fun onSignOutCancelled(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }

    override fun onTopPhotoLoaded(drawable: Drawable) {
        // Assumes initViews has already set headerImage; a photo loaded before that throws.
        headerImage!!.setImageDrawable(drawable)
        headerImage!!.scaleType = ImageView.ScaleType.FIT_CENTER
        headerImage!!.setColorFilter(Application.getAppResources().getColor(R.color.invincible))
    }

    override fun initViews() {
        super.initViews()
        headerImage = findViewById(R.id.header_image)
    }



    // KioskActivity overrides
    override fun loadTopPhoto(url: String) {
        // Uses a local drawable instead of the given url
        val headerDrawableName = headerDrawableName()
        // getIdentifier returns 0 when no drawable with this name exists.
        val resId = Application.getAppContext().resources.getIdentifier(headerDrawableName, null, Application.getAppContext().packageName)
        Glide
                .with(Application.getAppContext())
                .load(resId)
                .into(
                        object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                onTopPhotoLoaded(resource)
                            }
                        })
    }

    // KioskActivity overrides
    override fun showSignOutDialog() {
        val alertDialog = AlertDialog.Builder(this)

        alertDialog.setTitle(R.string.sign_out)
                .setMessage(R.string.sign_out_message)
                .setCancelable(true)
                .setPositiveButton(R.string.sign_out) { dialog, id -> onSignOutConfirmed(dialog, id) }
                .setNegativeButton(getString(R.string.cancel)) { dialog, id -> onSignOutCancelled(dialog, id) }

        val signOutAlert = alertDialog.create()
        // The dialog buttons exist only after show(), so they are styled after this call.
        signOutAlert.show()

        val buttonColor = Color.LTGRAY
        signOutAlert.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(buttonColor)

        val positiveButton = signOutAlert.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setBackgroundColor(buttonColor)
        val positiveLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The left margin leaves a gap between the positive button and the negative button next to
        // it.
        positiveLayoutParams.setMargins(20, 0, 0, 0)
        positiveButton.layoutParams = positiveLayoutParams
    }

    // KioskActivity overrides
    override fun createPagerAdapter(): KioskFragmentAdapter {
        return IrishTimesKioskFragmentPagerAdapter(
                supportFragmentManager, KioskFragmentPagerAdapterArguments(), this)
    }

    /**
     * Positive updatedHeaderHeight is how far the first item still sits below the top of the
     * header area; once it falls under the standard toolbar and tab height, the header is pinned
     * and translated instead of resized.
     */
    override fun onTopPhotoScroll(y: Int, dy: Int) {
        val updatedHeaderHeight = headerHeight - y
        val standardHeaderHeight = computeHeaderHeight()
        if (updatedHeaderHeight >= standardHeaderHeight) {
            // First item is still further down than the standard toolbar + tab height
            L.log(logTag, "First item is still further down than the standard toolbar + tab height")
            // The transparent setup runs only on the change from opaque, so it does not run again
            // on every scroll event.
            if (!toolbarTransparent) {
                makeToolbarTransparent()
                animateTitlesOut()
                setStatusBarColorLight()
                resumeTopPhotoAnimation()
            }

            // Inside this branch updatedHeaderHeight is never below the standard height, so the
            // header height follows updatedHeaderHeight directly.
            var top = updatedHeaderHeight

            // Never set the header lower than the standard header height
            if (updatedHeaderHeight < standardHeaderHeight) {
                top = standardHeaderHeight
            }
            setHeaderHeight(top)
            headerTranslationY = 0

        } else {
            // Below the status bar plus the tab height (tab height counted only while the tabs are
            // visible), the header switches to an opaque white toolbar with dark status bar icons.
            if (updatedHeaderHeight < statusBarHeight + (if (tabLayout.visibility == View.VISIBLE) ResourcesUtilities.getActionBarHeight() else 0)) {
                setStatusBarColorDark()
                if (toolbarTransparent) {
                    // A running fade would otherwise keep changing the header after the white
                    // background is set.
                    if (headerFadeAnimator != null && headerFadeAnimator!!.isRunning) {
                        headerFadeAnimator!!.cancel()
                    }

                    headerContainer.setBackgroundColor(Application.getAppResources().getColor(R.color.white))

                    // Make sure the tabs are visible
                    setTabsVisible(true)

                    // Toolbar is not transparent
                    toolbarTransparent = false

                    pauseTopPhotoAnimation()
                }
            }
            // Adjust headerContainer to fit the standard header height, if it isn't already

            val currentHeaderHeight = headerContainer.height
            if (currentHeaderHeight != standardHeaderHeight) {
                setHeaderHeight(standardHeaderHeight)
                // And adjust the current translation
                if (updatedHeaderHeight > 0) {
                    // Shrinking the container moves its bottom edge up, so the translation is
                    // shifted by the same amount to keep the visible content in place; for
                    // example, shrinking from 300 to 200 lowers the translation by 100.
                    headerTranslationY = headerTranslationY - (standardHeaderHeight - currentHeaderHeight)
                }
            }

            // Adjust the translation for the dy scroll
            headerTranslationY = headerTranslationY - dy
            // Make sure the translation y is at most 0, this keeps the header at the
            // top of the screen when scrolling down
            if (headerTranslationY > 0) {
                headerTranslationY = 0
            }
            // Make sure that we don't translate more than the height of the header,
            // otherwise headerContainer would be off-screen
            if (-headerTranslationY > headerContainer.height) {
                // Clamping to minus the container height keeps at least the bottom edge of the
                // header at the top of the screen.
                headerTranslationY = -headerContainer.height
            }
        }

        headerContainer.translationY = headerTranslationY.toFloat()
    }
}
