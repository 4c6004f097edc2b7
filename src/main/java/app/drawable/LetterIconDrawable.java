/*
 * Draws a filled circle sized to the shorter side of its bounds, with one bold white uppercase
 * letter centred inside it. The constructor fixes the letter and picks the circle colour from the
 * letter's hash, so equal letters always get equal colours. draw works out the radius and text
 * size from the current bounds on every call, so the icon scales to whatever size it is given.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Round placeholder icon showing the first letter of a title, for sites without a favicon. The
 * circle colour is picked from the letter, so the same site always gets the same colour.
 */
public final class LetterIconDrawable extends Drawable {
    /**
     * Fourteen colours, picked by the letter's hash modulo the array length.
     */
    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFA1887F, 0xFF90A4AE
    };
    private final String letter;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public LetterIconDrawable(Context context, String text) {
        // Null or empty text shows "?". Otherwise only the first character is kept and uppercased,
        // so "example" gives "E".
        letter = text == null || text.isEmpty() ? "?" : text.substring(0, 1).toUpperCase(Locale.ROOT);
        // The hash of a one-character string is its char code. "E" is 69, and 69 % 14 = 13 picks
        // the last colour.
        circlePaint.setColor(COLORS[Math.abs(letter.hashCode()) % COLORS.length]);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds of 48 by 32 give a radius of 16, so the circle fits the narrower side.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        textPaint.setTextSize(radius);
        textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
        // drawText takes a baseline y, so adding half the measured glyph height moves the letter
        // down to sit centred.
        canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() + textBounds.height() / 2f, textPaint);
    }

    /**
     * Both paints take the alpha and the filter, so the circle and the letter fade and tint
     * together.
     */
    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
