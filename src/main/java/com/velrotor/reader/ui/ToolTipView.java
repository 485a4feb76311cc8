package com.velrotor.reader.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A tooltip in a {@link ToolTipRelativeLayout}: the tooltip's content on its colour, placed below the
 * view it points at. A tap on it (outside the content's own buttons) removes it.
 */
public class ToolTipView extends FrameLayout implements View.OnClickListener {

    /** Hears a tap on the tooltip. */
    public interface OnToolTipViewClickedListener {
        void onToolTipViewClicked(ToolTipView toolTipView);
    }

    /** Hears that the tooltip was removed. */
    public interface ViewGoneCallback {
        void onToolTipViewGone();
    }

    private View anchor;
    private ViewGoneCallback goneCallback;
    private OnToolTipViewClickedListener clickedListener;
    /** Whether the next placement slides the tooltip in (ToolTip.AnimationType.FROM_TOP). */
    private boolean animateIn;

    public ToolTipView(Context context) {
        super(context);
        // The whole tooltip is clickable. Taps that the content's own clickable views handle do
        // not reach onClick.
        setOnClickListener(this);
    }

    void show(ToolTip toolTip, View anchor, ViewGoneCallback goneCallback) {
        this.anchor = anchor;
        this.goneCallback = goneCallback;
        // Sizes are in dp. With density 2.0 the corner radius is 8 px, the padding 16 px and the
        // elevation 12 px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.getColor());
        background.setCornerRadius(4 * density);
        setBackground(background);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
        if (toolTip.hasShadow()) {
            setElevation(6 * density);
        }
        if (toolTip.getContentView() != null) {
            addView(toolTip.getContentView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        animateIn = toolTip.getAnimationType() == ToolTip.AnimationType.FROM_TOP;
        if (animateIn) {
            // Kept invisible until the first placement, so it never shows at its unplaced spot
            // before sliding in.
            setAlpha(0f);
        }
        // Placed again whenever its size changes (its content may grow once data arrives).
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
    }

    /** Below the anchor, centred on it as far as the layer's width allows. */
    private void place() {
        View parent = (View) getParent();
        if (parent == null || anchor == null) {
            return;
        }
        int[] parentLocation = new int[2];
        int[] anchorLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        anchor.getLocationInWindow(anchorLocation);
        // This centres the tooltip on the anchor, in the layer's coordinates. Example: anchor at x
        // 100 and width 200, tooltip width 120, gives 100 + 40 = 140.
        float x = anchorLocation[0] - parentLocation[0] + (anchor.getWidth() - getWidth()) / 2f;
        // Clamped to the layer's width. If the tooltip is wider than the layer, min goes negative
        // and max pins it to 0, so the left edge wins.
        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
        // The top of the tooltip sits at the anchor's bottom edge.
        float y = anchorLocation[1] - parentLocation[1] + anchor.getHeight();
        setX(x);
        if (animateIn) {
            // Cleared so that only the first placement slides. Later size changes move the tooltip
            // without animation.
            animateIn = false;
            // Starts one own height above its place and slides down while fading to full alpha
            // over 300 ms.
            setY(y - getHeight());
            animate().y(y).alpha(1f).setDuration(300);
        } else {
            // A running slide is cancelled so it can't pull the tooltip back to an old y. Alpha is
            // forced to 1 because cancelling stops the fade too.
            animate().cancel();
            setAlpha(1f);
            setY(y);
        }
    }

    public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
        this.clickedListener = listener;
    }

    /** Takes the tooltip off the screen and tells the ViewGoneCallback. */
    public void remove() {
        // Cancelled first so no animation keeps running on a detached view.
        animate().cancel();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // The callback runs on every call, also when the view was no longer attached.
        if (goneCallback != null) {
            goneCallback.onToolTipViewGone();
        }
    }

    @Override
    public void onClick(View view) {
        // Removed before the listener hears of the tap, so the listener sees it already off the
        // screen.
        remove();
        if (clickedListener != null) {
            clickedListener.onToolTipViewClicked(this);
        }
    }
}
