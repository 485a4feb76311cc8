package com.velrotor.reader.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that, with scale type MATRIX, fills its bounds with the image and crops it at the
 * bottom (and equally at both sides), so the image's top stays in view.
 */
public class TopCropImageView extends AppCompatImageView {
    public TopCropImageView(Context context) {
        super(context);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // The frame is set first so the size and padding below match the new bounds. The matrix is
        // rebuilt on every call, even when the frame is unchanged.
        boolean changed = super.setFrame(left, top, right, bottom);
        Drawable drawable = getDrawable();
        // Zero or negative intrinsic sizes, as some drawables report, are skipped to avoid
        // dividing by them.
        if (getScaleType() == ScaleType.MATRIX && drawable != null
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float viewWidth = right - left - getPaddingLeft() - getPaddingRight();
            float viewHeight = bottom - top - getPaddingTop() - getPaddingBottom();
            // The larger ratio covers both dimensions. A 1000x500 image in a 300x300 view gets
            // scale max(0.3, 0.6) = 0.6, which makes it 600x300.
            float scale = Math.max(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Centres horizontally; in the example, the x offset is (300 - 600) / 2 = -150. The y
            // offset of 0 keeps the top edge, so any extra height falls off the bottom.
            matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2, 0);
            setImageMatrix(matrix);
        }
        return changed;
    }
}
