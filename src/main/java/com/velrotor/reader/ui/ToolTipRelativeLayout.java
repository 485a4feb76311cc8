package com.velrotor.reader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The layer over a screen that tooltips are shown in; a tooltip is placed below the view it points at.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the tooltip below the view; the callback hears when it is removed. */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view, ToolTipView.ViewGoneCallback callback) {
        ToolTipView toolTipView = new ToolTipView(getContext());
        // Added before show so that place() finds the parent. Placement itself happens only on the
        // tooltip's first layout pass.
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toolTipView.show(toolTip, view, callback);
        // Returned so the caller can remove the tooltip or set its click listener.
        return toolTipView;
    }
}
