package com.velrotor.reader.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width in the aspect ratio of the image it shows, so the
 * space is right before the image has loaded.
 */
public class AspectImageView extends AppCompatImageView {
    private int aspectWidth;
    private int aspectHeight;

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the ratio from the image's width and height; zero or less in either keeps the normal measuring. */
    public void setAspectRatio(int width, int height) {
        if (width != aspectWidth || height != aspectHeight) {
            aspectWidth = width;
            aspectHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so the width respects the parent's constraints; only the
        // height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectWidth > 0 && aspectHeight > 0) {
            int width = getMeasuredWidth();
            // Height is width × aspectHeight / aspectWidth, so width 1080 with a 3:4 image gives
            // 1440. The long product keeps a large width times a large height from overflowing
            // int.
            setMeasuredDimension(width, (int) ((long) width * aspectHeight / aspectWidth));
        }
    }
}
