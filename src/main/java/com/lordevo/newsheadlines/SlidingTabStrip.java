/*
 * Draws the decoration of a horizontal row of tab titles held as child views: a thick colored
 * indicator under the selected title, a thin border along the bottom, and short vertical
 * separators between titles. The owner calls setScrollPosition with the selected index and a
 * fraction toward the next tab, and onDraw slides and blends the indicator between the two titles
 * by that fraction. Colors come from a custom TabColorizer when one is set, otherwise from the
 * built-in default whose arrays the color setters replace; each setter invalidates so the strip
 * redraws.
 */
package com.lordevo.newsheadlines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;
    /**
     * Fraction of the strip's height that each separator spans, clamped to 0..1 in onDraw and
     * centered vertically.
     */
    private final float dividerHeight;

    private final Paint dividerPaint;

    private int selectedPosition;
    /**
     * Fraction of the way from the selected tab toward the next one; only values above zero move
     * the indicator.
     */
    private float positionOffset;
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private final DefaultTabColorizer defaultTabColorizer;

    /**
     * Keeps the red, green and blue of color and swaps in the given alpha.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {

        private int[] selectedIndicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by index: with three colors, tab 4 uses colors[4 % 3] = colors[1]; an
            // empty array makes the modulo throw ArithmeticException.
            return selectedIndicatorColors[position % selectedIndicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setSelectedIndicatorColors(int... colors) {
            selectedIndicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }

    private final int defaultBottomBorderColor;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default when it has nothing of its own to draw, so this is
        // needed for the strip's lines to appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        // Border and separator colors start from the theme's foreground color with a low alpha, so
        // they follow the theme.
        final int themeForegroundColor = outValue.data;

        defaultBottomBorderColor = withAlpha(themeForegroundColor, (byte) 0x26);

        defaultTabColorizer = new DefaultTabColorizer();
        defaultTabColorizer.setSelectedIndicatorColors(0xFF33B5E5);
        defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        // Sizes are given in dp and truncated to pixels: at density 3 the border is 6 px and the
        // indicator 24 px.
        bottomBorderThickness = (int) (2 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBottomBorderColor);

        selectedIndicatorThickness = (int) (8 * density);
        selectedIndicatorPaint = new Paint();

        dividerHeight = 0.50f;
        dividerPaint = new Paint();
        int thickness = (int) (1 * density);
        dividerPaint.setStrokeWidth(thickness);
    }

    /**
     * A custom colorizer wins in onDraw until setSelectedIndicatorColors or setDividerColors
     * clears it.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setSelectedIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * position is the tab the indicator starts from and positionOffset the fraction toward
     * position + 1.
     */
    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Example: a height of 48 px gives separators 24 px tall, and separatorTop below becomes
        // (48 - 24) / 2 = 12.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer
                : defaultTabColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index, since getChildAt returns null outside
            // the range and getLeft would then throw.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // On the last tab there is no next title, so the indicator stays put whatever the
            // offset.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor is passed first, so offset 1 gives the next tab's color and offset
                    // 0 the current one.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation: offset 0.25, left 100 and next left 300 give 0.25 * 300 +
                // 0.75 * 100 = 150.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);

                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator is drawn before the border, so the border's translucent paint lies
            // over its lowest rows.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // childCount - 1 separators, one at the right edge of every title except the last.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Each channel is mixed separately and truncated, and the result is opaque: red 200 and
        // 100 at ratio 0.25 give 0.25 * 200 + 0.75 * 100 = 125.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
