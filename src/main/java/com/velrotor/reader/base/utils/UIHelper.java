package com.velrotor.reader.base.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;

/**
 * Colour and window helpers for the screens.
 */
public final class UIHelper {
    private UIHelper() {
    }

    /** True when text on this colour should be light. */
    public static boolean isColorDark(int color) {
        // Luminance runs from 0 (black) to 1 (white) and ignores alpha; below the middle counts as
        // dark.
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    public static int toOpaqueColor(int color) {
        // Sets the alpha byte to 0xFF and keeps red, green and blue, e.g. 0x80336699 becomes
        // 0xFF336699.
        return color | 0xFF000000;
    }

    /** A filter that paints the colour over an image. */
    public static ColorFilter createColorFilter(int color) {
        // The colour's own alpha becomes the opacity, e.g. alpha 128 gives 128/255, about 0.5.
        return createFadeColorFilter(color, Color.alpha(color) / 255f);
    }

    /** A filter that paints the colour over an image with the given opacity (0 to 1). */
    public static ColorFilter createFadeColorFilter(int color, float alpha) {
        // SRC_ATOP paints only where the image is not transparent. Alpha must stay within 0 to 1,
        // since setAlphaComponent rejects values outside 0..255.
        return new PorterDuffColorFilter(ColorUtils.setAlphaComponent(color, Math.round(alpha * 255)),
                PorterDuff.Mode.SRC_ATOP);
    }

    /** A light background shade of the colour. */
    public static int getBackgroundColor(int color) {
        // Made opaque first so a translucent colour still gives a solid background; 80% white,
        // e.g. black gives 0xFFCCCCCC.
        return ColorUtils.blendARGB(toOpaqueColor(color), Color.WHITE, 0.8f);
    }

    /** The colour darkened by the given fraction and made translucent with the given opacity. */
    public static int getOverlayColor(int color, float alpha, float darken) {
        // darken 0 keeps the colour, 1 gives black; the colour's own alpha is replaced by the
        // given one.
        int darker = ColorUtils.blendARGB(color, Color.BLACK, darken);
        return ColorUtils.setAlphaComponent(darker, Math.round(alpha * 255));
    }

    /** Tints the drawable with the app's primary colour. */
    public static void tintDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // mutate() keeps the tint from reaching other drawables loaded from the same resource.
        DrawableCompat.setTint(drawable.mutate(),
                ContextCompat.getColor(ContextHolder.Companion.getInstance().getContext(), R.color.theme_primary));
    }

    /** False when the user has switched off animations in the system settings. */
    public static boolean areAnimationsEnabled(ContentResolver contentResolver) {
        // A missing setting reads as 1, meaning animations are on; only a scale of exactly 0 turns
        // them off.
        return Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /** Animates the status bar from one colour resource to another. */
    public static void animateStatusBarColor(final Window window, int fromColorRes, int toColorRes) {
        int from = ContextCompat.getColor(window.getContext(), fromColorRes);
        int to = ContextCompat.getColor(window.getContext(), toColorRes);
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        // ofArgb blends each channel separately; animating the plain int would pass through
        // unrelated colours.
        animator.addUpdateListener(animation -> window.setStatusBarColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    /** Height of the status bar that the activity draws under. */
    public static int getTopInset(Activity activity) {
        Resources resources = activity.getResources();
        // Looked up by name among the framework's resources; the id is 0 when the device has none.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Space at the top that status bar and toolbar cover. */
    public static int getTopClearance(Activity activity) {
        int clearance = getTopInset(activity);
        TypedValue value = new TypedValue();
        // Adds the theme's action bar height only when the theme defines one.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            clearance += TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return clearance;
    }
}
