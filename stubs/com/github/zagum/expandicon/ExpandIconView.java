// Stand-in for com.github.zagum.expandicon.ExpandIconView (zagum Android-ExpandIcon, not served by the
// registries here): a chevron that turns between "more" (pointing down) and "less" (pointing up).
package com.github.zagum.expandicon;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ExpandIconView extends View {
    public static final int MORE = 0;
    public static final int LESS = 1;
    private static final int INTERMEDIATE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float fraction = 0f;
    private int state = MORE;
    private ValueAnimator animator;

    public ExpandIconView(Context context) { this(context, null); }

    public ExpandIconView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * No XML attributes are read, so the icon is always a black 2 dp stroke. The library takes
     * colour, animation duration and padding from its own attributes.
     */
    public ExpandIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** MORE or LESS; with animate the chevron turns over a short animation. */
    public void setState(int state, boolean animate) {
        // Any other value is stored but leaves the chevron unchanged. The library rejects it with
        // IllegalArgumentException.
        this.state = state;
        if (state == MORE) setFractionInternal(0f, animate);
        else if (state == LESS) setFractionInternal(1f, animate);
    }

    /** 0 = MORE, 1 = LESS, in between a flat line turning. */
    public void setFraction(float fraction, boolean animate) {
        if (fraction < 0f || fraction > 1f) throw new IllegalArgumentException("Fraction value must be from 0 to 1f, fraction=" + fraction);
        state = fraction == 0f ? MORE : fraction == 1f ? LESS : INTERMEDIATE;
        setFractionInternal(fraction, animate);
    }

    public int getState() { return state; }

    private void setFractionInternal(float target, boolean animate) {
        if (animator != null) animator.cancel();
        if (!animate) {
            fraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(150);
        animator.addUpdateListener(a -> { fraction = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    /** wrap_content gives an icon's size (24 dp plus padding). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int icon = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(icon + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(icon + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
        float half = Math.min(w, h) * 0.35f;
        float tip = half * 0.5f * (1 - 2 * fraction); // +: pointing down (MORE), -: pointing up (LESS)
        path.reset();
        path.moveTo(cx - half, cy - tip);
        path.lineTo(cx, cy + tip);
        path.lineTo(cx + half, cy - tip);
        canvas.drawPath(path, paint);
    }
}
