// Stand-in for the Clocks view library (package rm.com.clocks, not served by the registries here): a clock
// face whose hands turn to the given time.
package rm.com.clocks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClockImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minutesOfDay; // 0..720 on a 12-hour face
    private ValueAnimator animator;

    public ClockImageView(Context context) { this(context, null); }

    public ClockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTime(int hours, int minutes) {
        if (animator != null) animator.cancel();
        minutesOfDay = (hours % 12) * 60 + minutes;
        invalidate();
    }

    public void animateToTime(int hours, int minutes) {
        if (animator != null) animator.cancel();
        float target = (hours % 12) * 60 + minutes;
        animator = ValueAnimator.ofFloat(minutesOfDay, target);
        animator.setDuration(300);
        animator.addUpdateListener(a -> { minutesOfDay = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    /** Turns the hands round and round until a time is set. */
    public void animateIndeterminate() {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 720f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> { minutesOfDay = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        paint.setStrokeWidth(r / 8f);
        double hourAngle = Math.toRadians(minutesOfDay / 720f * 360f - 90f);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(hourAngle) * r * 0.45f, cy + (float) Math.sin(hourAngle) * r * 0.45f, paint);
        paint.setStrokeWidth(r / 12f);
        double minuteAngle = Math.toRadians((minutesOfDay % 60f) / 60f * 360f - 90f);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(minuteAngle) * r * 0.7f, cy + (float) Math.sin(minuteAngle) * r * 0.7f, paint);
    }
}
