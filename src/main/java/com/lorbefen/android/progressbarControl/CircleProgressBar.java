package com.lorbefen.android.progressbarControl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows. The pull-to-close screens feed
 * it the pull distance scaled so that a pull of the whole app bar height is MAX (1,000,000), the
 * full ring. The ring is drawn in the foreground tint (black when none is set) over a faint track.
 */
public class CircleProgressBar extends View {

    public static final int MAX = 1000000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 0;
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    /** Shows the given progress at once, clamped to 0..MAX; a running animation is stopped. */
    public void setProgress(int progress) {
        cancelAnimation();
        applyProgress(progress);
    }

    /** Moves from the current progress to the given one over the given milliseconds. */
    public void setProgressWithAnimation(int progress, long duration) {
        cancelAnimation();
        animator = ValueAnimator.ofInt(this.progress, progress);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> applyProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** Brings the ring back to the given progress (0 when a pull is let go) over the duration. */
    public void reset(int progress, long duration) {
        setProgressWithAnimation(progress, duration);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyProgress(int value) {
        progress = Math.max(0, Math.min(value, MAX));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        ColorStateList tint = getForegroundTintList();
        int color = tint != null ? tint.getColorForState(getDrawableState(), tint.getDefaultColor()) : Color.BLACK;
        trackPaint.setColor(color);
        trackPaint.setAlpha(40);
        progressPaint.setColor(color);
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, -90f, 360f * progress / MAX, false, progressPaint);
    }
}
