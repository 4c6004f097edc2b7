/*
 * Draws a row of page dots for a horizontally paged list. Callers set the dot count, then report
 * either a settled page or scroll progress, and each change invalidates the view. onDraw then
 * places the highlight (position + offset) dot spacings from the first dot. The measured size fits
 * the row plus padding, and nothing is drawn for zero or one page.
 */
package talnotro.gbwdm.pro.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Page dots under a horizontally paged RecyclerView: one dot per page, the current page's dot
 * drawn in the accent colour and, while scrolling, the highlight sliding between two dots.
 */
public class RVIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Given in dp and scaled by density: at density 2 the radius is 7 px and the centres are 24 px
     * apart.
     */
    private final float dotRadius;
    private final float dotSpacing;
    private final int activeColor;
    private final int inactiveColor;
    private int dotCount;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition's dot to the next.
     */
    private float offset;

    public RVIndicator(Context context) {
        this(context, null);
    }

    public RVIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3.5f * density;
        dotSpacing = 12f * density;
        final TypedValue value = new TypedValue();
        // The theme's colorPrimary when it resolves, otherwise a fixed colour.
        activeColor = context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true) ? value.data : 0xFF1565C0;
        inactiveColor = 0x66888888;
    }

    public void setDotCount(int count) {
        // The same count does nothing, and a negative count becomes 0. The position is clamped to
        // the last dot, so position 4 with count 3 becomes 2.
        if (count == dotCount) return;
        dotCount = Math.max(0, count);
        if (currentPosition >= dotCount) currentPosition = Math.max(0, dotCount - 1);
        // The measured width depends on the count, so a new layout is needed.
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        if (position < 0 || position >= dotCount) return;
        currentPosition = position;
        // A settled page has no partial offset.
        offset = 0f;
        invalidate();
    }

    /** The list scrolled: page is the left page and offset (0..1) how far the next one came in. */
    public void onPageScrolled(int page, float offset) {
        if (page < 0 || page >= dotCount) return;
        currentPosition = page;
        this.offset = Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 dots at density 2 the width is 2 × 24 + 14 = 62 px plus padding; zero or one dot
        // gives the width of one dot.
        final int width = (int) (Math.max(0, dotCount - 1) * dotSpacing + 2 * dotRadius) + getPaddingLeft() + getPaddingRight();
        final int height = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 1) return;
        final float total = (dotCount - 1) * dotSpacing;
        // Centres the row in the full width without regard to padding.
        final float startX = (getWidth() - total) / 2f;
        final float cy = getHeight() / 2f;
        paint.setColor(inactiveColor);
        for (int i = 0; i < dotCount; i++) {
            canvas.drawCircle(startX + i * dotSpacing, cy, dotRadius, paint);
        }
        paint.setColor(activeColor);
        final float activeX = startX + (currentPosition + offset) * dotSpacing;
        // For page 1 at offset 0.5 the highlight sits 1.5 spacings in. The min keeps it from
        // moving past the last dot.
        canvas.drawCircle(Math.min(activeX, startX + total), cy, dotRadius, paint);
    }
}
