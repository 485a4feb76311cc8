/*
 * Draws the tab row's selection underline and a bottom border beneath the tab views it holds. The
 * owning SlidingTabLayout supplies the selected position and the swipe offset. onDraw takes colors
 * from the custom colorizer if one is set, otherwise from a cyclic color list. As the offset grows
 * it blends the color and position toward the next tab, and it asks the layout to scroll when the
 * underline reaches past the visible area.
 */
package com.velrotor.reader.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    /**
     * Mixes each channel linearly, with ratio weighting color1: at ratio 0.25, reds of 200 and 100
     * give 200*0.25 + 100*0.75 = 125. Alpha is dropped, so the result is opaque.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float red = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float green = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float blue = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int)red, (int)green, (int)blue);
    }

    private static int withAlpha(final int color, final byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int dividerColor;

    private final SlidingTabLayout tabLayout;
    private int selectedPosition;
    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final SimpleTabColorizer defaultColorizer;

    SlidingTabStrip(final Context context, final AttributeSet attrs, final SlidingTabLayout tabLayout) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and this turns drawing on so the underline appears.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The divider is the theme's foreground color at low alpha.
        dividerColor = withAlpha(themeForegroundColor, (byte) 0x26);
        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(0xFF33B5E5);

        // The thickness is zero, so the bottom border rectangle has no height.
        bottomBorderThickness = (int) (0 * density);

        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();

        this.tabLayout = tabLayout;
    }

    /**
     * The tab layout calls this during swipes and on selection, and invalidate redraws with the
     * new values.
     */
    void setSelectedPositionAndOffset(final int position, final float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    void setCustomTabColorizer(final SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(final int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        // The array is kept as given and cycled by position in SimpleTabColorizer.
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = (customTabColorizer != null) ? customTabColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // Whenever children exist, selectedPosition must index one of them, or getChildAt
            // yields null here.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // If the selected tab's right edge is at or past the visible right edge, the layout
            // scrolls to center that tab.
            if ((tabLayout != null) && (right >= tabLayout.getWidth() + tabLayout.getScrollX())) {
                tabLayout.scrollToTab(selectedPosition);
            }

            // Blending happens only mid-swipe and never beyond the last tab, which has no next
            // neighbour.
            if ((selectionOffset > 0f) && (selectedPosition < (getChildCount() - 1))) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // At an offset of 0.25 the result is 25% next color and 75% current color.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Edges are interpolated linearly: a current left of 0, a next left of 200 and an
                // offset of 0.5 give 100.
                left = (int) ((selectionOffset * nextTitle.getLeft()) + ((1.0f - selectionOffset) * left));
                right = (int) ((selectionOffset * nextTitle.getRight()) + ((1.0f - selectionOffset) * right));
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;

        @Override
        public final int getIndicatorColor(final int position) {
            // Colors repeat by position: with two colors, position 3 uses index 1. The array needs
            // at least one color.
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(final int... indicatorColors) {
            this.indicatorColors = indicatorColors;
        }
    }
}
