/*
 * Draws a short text label, by default "AA" and otherwise a formatted count, centered inside the
 * drawable's bounds with one bold, centered, anti-aliased Paint set up in the constructor. Callers
 * set the number with setCount, and the view system calls draw whenever the drawable is
 * invalidated.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.lorbefen.android.R;

import java.text.NumberFormat;

public class BadgeDrawable extends Drawable {

    /**
     * Static, so it holds the size read by the most recently constructed instance; draw uses it to
     * place the baseline.
     */
    private static float textSize = 14.0f;
    private final Paint paint;
    private final Rect textBounds = new Rect();
    private String text = "AA";
    private Context context;


    public BadgeDrawable(Context context) {
        this.context = context;
        textSize = context.getResources().getDimension(R.dimen.today_icon_text_size);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(255);
        paint.setColor(context.getResources().getColor(R.color.backgroundWhite));
        paint.setTextSize(textSize);
        paint.setLetterSpacing(-0.05f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        // Formats with the default locale's number format, so 1234 becomes "1,234" in an English
        // locale; invalidateSelf asks the host to redraw with the new text.
        this.text = NumberFormat.getInstance().format(count);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float textHeight = textBounds.bottom - textBounds.top;

        Rect bounds = getBounds();
        // With Paint.Align.CENTER the x coordinate is the text's horizontal center; the baseline
        // sits half a text size below the vertical middle, e.g. bounds 48 px tall and textSize 20
        // give y = 24 + 10 = 34.
        canvas.drawText(text, bounds.right / 2, (bounds.bottom - bounds.top)/2.0f + textSize/2.0f, paint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.backgroundBlack), PorterDuff.Mode.DST_IN));
    }
}
