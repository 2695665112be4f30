/*
 * Adds an overlay view on top of an activity's content area and draws particle animations on it.
 * attach inserts the overlay into android.R.id.content. explodeView and transitionViews place a
 * target view in the overlay's coordinates, shake and shrink it, and pass bitmap snapshots to
 * explodeBitmap or transitionBitmaps. Those two build a ParticleAnimator, keep it in animators
 * while it runs, and call the listener with true from onAnimationEnd. onDraw draws each animator
 * in that list, and ParticleAnimator.draw invalidates the overlay again, so frames keep coming
 * until the animator is removed.
 */
package com.lorbefen.android.confetti;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DialogHelper extends View {

  /**
   * Receives true from the particle animator's onAnimationEnd; the code here sends no other value.
   */
  public interface ExplosionListener {
    void onFinished(Boolean done);
  }

  /**
   * Animators currently running. Each one is added just before start and removed in its end
   * callback, and onDraw reads this list on every frame.
   */
  private List<ParticleAnimator> animators = new ArrayList<>();

  /**
   * Horizontal and vertical outset in pixels, 32dp each, that explodeView adds around the target's
   * rect.
   */
  private int[] padding = new int[2];

  public DialogHelper(Context context) {
    super(context);
    initPadding();
  }

  /**
   * The -1, -1 layout params mean MATCH_PARENT, so the overlay covers the whole content area.
   * Because it is added last, it draws above the existing children.
   */
  public static DialogHelper attach(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    DialogHelper ef = new DialogHelper(activity);
    content.addView(ef, new ViewGroup.LayoutParams(-1, -1));
    return ef;
  }

  private void initPadding() {
    Arrays.fill(padding, ViewUtils.dpToPx(32));
  }

  /**
   * bounds is in this overlay's coordinates. listener is called directly in onAnimationEnd, so it
   * must not be null.
   */
  public void explodeBitmap(Bitmap bitmap, Rect bounds, long delay, long duration, final ExplosionListener listener) {

    ParticleAnimator bpa = new ParticleAnimator(this, bitmap, bounds);
    bpa.setStartDelay(delay);
    bpa.setDuration(duration);
    bpa.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animators.remove(animation);
        listener.onFinished(true);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    // Adding before start means the redraw that start triggers already finds this animator in the
    // list.
    animators.add(bpa);
    bpa.start();
  }

  public void explodeView(final View view, final ExplosionListener listener) {
    Rect rect = new Rect();
    view.getGlobalVisibleRect(rect);

    int[] viewLoc = new int[2];
    getLocationOnScreen(viewLoc);

    // Converts the global rect into overlay-local coordinates. For example, a rect of
    // (100,300)-(200,400) with the overlay at (0,80) becomes (100,220)-(200,320). The negative
    // inset then grows each side by 32dp.
    rect.offset(-viewLoc[0], -viewLoc[1]);
    rect.inset(-padding[0], -padding[1]);

    ValueAnimator vibrator = ValueAnimator.ofFloat(0, 1);
    vibrator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      Random random = new Random();

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Random shake of up to ±1% of the view's size. For a 200px-wide view, X lands in [-2, 2).
        view.setTranslationX((random.nextFloat() - 0.5f) * view.getWidth() * 0.02f);
        view.setTranslationY((random.nextFloat() - 0.5f) * view.getHeight() * 0.02f + view.getY() * 0.8f);
      }
    });
    // The shake runs for 0-300ms and the shrink-and-fade for 300-600ms. The particles use a 300ms
    // start delay, so they appear as the view starts shrinking.
    vibrator.setDuration(300).start();
    view.animate().setStartDelay(300).setDuration(300).scaleX(0).scaleY(0).alpha(0).start();

    // The snapshot is taken now, before the delayed scale-down has changed the view.
    explodeBitmap(ViewUtils.createBitmapFromView(view), rect, 300, 1000, listener);
  }

  /**
   * Particle colors are sampled from to, which reaches ParticleAnimator as its colorMap argument.
   */
  public void transitionBitmaps(Bitmap from, Bitmap to, Rect bounds, long delay, long duration, final ExplosionListener listener) {
    ParticleAnimator anim = new ParticleAnimator(this, from, to, bounds);
    anim.setStartDelay(delay);
    anim.setDuration(duration);
    anim.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        animators.remove(animation);
        listener.onFinished(true);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    animators.add(anim);
    anim.start();
  }

  public void transitionViews(final View from, final View to, final ExplosionListener listener) {
    Rect rect = new Rect();
    from.getGlobalVisibleRect(rect);

    int[] viewLoc = new int[2];
    getLocationOnScreen(viewLoc);
    // No padding is added here, so the particle spread scales with the view's own visible height.
    rect.offset(-viewLoc[0], -viewLoc[1]);


    // The particle start delay equals the shake's duration, so the particles appear as the shake
    // ends and then run for 1200ms. Meanwhile from shrinks and fades between 750ms and 1150ms.
    long duration = 1000;
    ValueAnimator vibrator = ValueAnimator.ofFloat(0, 1)
        .setDuration(duration);
    vibrator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      Random random = new Random();

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // Because (r - 0.3) lies in [-0.3, 0.7), the X shake leans positive. For a 200px-wide view
        // it lands in [-0.6, 1.4).
        from.setTranslationX((random.nextFloat() - 0.3f) * from.getWidth() * 0.01f);
        from.setTranslationY((random.nextFloat() - 0.3f) * from.getHeight() * 0.01f + from.getY() * 0.1f);
      }
    });
    vibrator.start();

    // Both snapshots are taken before from's scale-down begins.
    transitionBitmaps(ViewUtils.createBitmapFromView(from), ViewUtils.createBitmapFromView(to),
        rect, duration, 1200, listener);
    from.animate().setStartDelay(750).setDuration(400).scaleX(0).scaleY(0).alpha(0).start();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (ParticleAnimator anim : animators) {
      anim.draw(canvas);
    }
  }
}
