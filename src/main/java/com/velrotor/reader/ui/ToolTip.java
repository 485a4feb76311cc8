package com.velrotor.reader.ui;

import android.view.View;

/**
 * What a tooltip shows and how: its content view, background colour, shadow and the way it comes in.
 * Shown by {@link ToolTipRelativeLayout#showToolTipForView}.
 */
public class ToolTip {

    /** How the tooltip comes in. */
    public enum AnimationType {
        /** Slides down from above its place while fading in. */
        FROM_TOP
    }

    private View contentView;
    /**
     * Stays 0, fully transparent, unless withColor is called.
     */
    private int color;
    private boolean shadow;
    /**
     * Null unless withAnimationType is called, and then the tooltip appears at once.
     */
    private AnimationType animationType;

    /**
     * The content view is added into the tooltip view when it is shown, so it must not already
     * have a parent.
     */
    public ToolTip withContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public ToolTip withShadow() {
        this.shadow = true;
        return this;
    }

    public ToolTip withColor(int color) {
        this.color = color;
        return this;
    }

    public ToolTip withAnimationType(AnimationType animationType) {
        this.animationType = animationType;
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public int getColor() {
        return color;
    }

    public boolean hasShadow() {
        return shadow;
    }

    /** Null when the tooltip appears at once. */
    public AnimationType getAnimationType() {
        return animationType;
    }
}
