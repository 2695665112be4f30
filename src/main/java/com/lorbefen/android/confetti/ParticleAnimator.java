/*
 * Turns bitmap pixel colors into 225 circles that burst from the center of a rectangle, driven by
 * a ValueAnimator running from 0 to 1.4. Each constructor samples a 15 by 15 grid of colors and
 * builds one Particle per sample through createParticle, which randomizes velocity, origin, size
 * and timing. The host view calls draw from its onDraw. draw moves each particle to the current
 * animated value through Particle.update, paints the visible ones and invalidates the host so the
 * next frame follows. start also invalidates bounds so that drawing begins.
 */
package com.lorbefen.android.confetti;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.lorbefen.android.utils.ViewUtils;

import java.util.Random;

public class ParticleAnimator extends ValueAnimator {

  /**
   * Default duration of 2048ms, set in both constructors. DialogHelper replaces it through
   * setDuration.
   */
  static long DURATION_MS = 2 * 1024;

  /**
   * Side of the square around the center of bounds in which particle origins are scattered, giving
   * ±10dp on each axis.
   */
  private static final float SPREAD = ViewUtils.dpToPx(20);
  private static final float MIN_RADIUS = ViewUtils.dpToPx(5);
  /**
   * All three radii are 5dp. As a result, createParticle's endRadius always comes out as 5dp, and
   * update keeps each radius constant.
   */
  private static final float LOW_RADIUS = ViewUtils.dpToPx(5);
  private static final float MAX_RADIUS = ViewUtils.dpToPx(5);


  private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);

  private Rect bounds;

  private View view;
  private Paint paint = new Paint();

  private class Particle {
    float x;
    float y;
    float originX;
    float originY;
    int color;
    float radius, endRadius;
    float alpha;
    float velocityX, velocityY;
    float parabolaSlope, parabolaCurvature;
    float delayStart, delayEnd;

    public void update(float t) {
      // Maps the animated range 0..1.4 back to 0..1. The particle is hidden outside its own window
      // [delayStart, 1 - delayEnd].
      t /= 1.4f;
      if (t < delayStart || t > 1f - delayEnd) {
        this.alpha = 0;
        return;
      }
      // Rescales to progress within the particle's window. For example, with delayStart 0.1 and
      // delayEnd 0.2, a raw value of 0.7 gives t = 0.5, then (0.5 - 0.1) / 0.7 ≈ 0.571 and dt ≈
      // 0.8.
      t = (t - delayStart) / (1 - delayStart - delayEnd);
      float dt = 1.4f * t;
      // Fades linearly over the last 30% of the window. For example, t = 0.85 gives alpha 0.5.
      if (t >= 0.7f) {
        this.alpha = 1f - (t - 0.7f) / 0.3f;
      } else {
        this.alpha = 1f;
      }
      float transformX = dt * velocityX;
      this.x = originX + transformX;
      // With the slope and curvature set in createParticle, this simplifies to y = originY +
      // 4·velocityY·(dt² - dt). The particle rises velocityY pixels by dt 0.5, is back at its
      // origin at dt 1, and is 2.24·velocityY below it at dt 1.4.
      this.y = (float) (originY - parabolaCurvature * Math.pow(transformX, 2)) - transformX * parabolaSlope;
      this.radius = MIN_RADIUS + (endRadius - MIN_RADIUS) * dt;
    }
  }

  private Particle[] particles;

  public ParticleAnimator(View view, Bitmap bitmap, Bitmap colorMap, Rect bounds) {
    this.bounds = new Rect(bounds);

    particles = new Particle[15 * 15];

    Random rand = new Random(System.currentTimeMillis());
    // Dividing by 17 and sampling at (i+1)·dx skips the outer border. For example, a width of 170
    // gives dx = 10 and sample columns at x = 10 through 150. Particles are stored row-major at
    // index i + j·15.
    int dx = colorMap.getWidth() / (15 + 2);
    int dy = colorMap.getHeight() / (15 + 2);
    for (int j = 0; j < 15; j++) {
      for (int i = 0; i < 15; i++) {
        particles[i + j * 15] = createParticle(colorMap.getPixel((i + 1) * dx, (j + 1) * dy), rand);
      }
    }

    this.view = view;
    // The end value of 1.4 matches the division by 1.4 in Particle.update.
    setFloatValues(0, 1.4f);
    setInterpolator(INTERPOLATOR);
    setDuration(DURATION_MS);
  }

  public boolean draw(Canvas canvas) {
    // Returns false before start, so nothing is drawn.
    if (!isStarted()) {
      return false;
    }

    for (Particle p : particles) {
      p.update((float) getAnimatedValue());
      if (p.alpha > 0) {
        paint.setColor(p.color);
        // Scales the color's own alpha by the particle's fade factor.
        paint.setAlpha((int) (Color.alpha(p.color) * p.alpha));
        canvas.drawCircle(p.x, p.y, p.radius, paint);
      }
    }
    // Invalidating the host on every draw keeps frames coming until the host stops calling draw.
    view.invalidate();
    return true;
  }

  /**
   * Same as the other constructor, except that colors are sampled from bitmap itself.
   */
  public ParticleAnimator(View view, Bitmap bitmap, Rect bounds) {
    this.bounds = new Rect(bounds);

    particles = new Particle[15 * 15];

    Random rand = new Random(System.currentTimeMillis());
    int dx = bitmap.getWidth() / (15 + 2);
    int dy = bitmap.getHeight() / (15 + 2);
    for (int j = 0; j < 15; j++) {
      for (int i = 0; i < 15; i++) {
        particles[i + j * 15] = createParticle(bitmap.getPixel((i + 1) * dx, (j + 1) * dy), rand);
      }
    }

    this.view = view;
    setFloatValues(0, 1.4f);
    setInterpolator(INTERPOLATOR);
    setDuration(DURATION_MS);
  }

  private Particle createParticle(int color, Random rand) {
    Particle particle = new Particle();
    particle.color = color;
    particle.radius = MIN_RADIUS;
    if (rand.nextFloat() < 0.2f) {
      particle.endRadius = MIN_RADIUS + (MAX_RADIUS - MIN_RADIUS) * rand.nextFloat();
    } else {
      particle.endRadius = LOW_RADIUS + (MIN_RADIUS - LOW_RADIUS) * rand.nextFloat();
    }

    // tMax picks a speed tier. Below 0.2, a particle keeps its full horizontal speed; otherwise it
    // is slowed to 0.6, or to 0.3 when tMax is at least 0.8.
    float tMax = rand.nextFloat();

    // Both velocities scale with the height of bounds. For a height of 300, vy is 60 to 114 and vx
    // is -270 to 270 before the tier factor.
    float vy = bounds.height() * (0.2f + 0.18f * rand.nextFloat());
    if (tMax < 0.2f) {
      particle.velocityY = vy;
    } else {
      particle.velocityY = vy + vy * 0.2f * rand.nextFloat();
    }

    float vx = bounds.height() * (rand.nextFloat() - 0.5f) * 1.8f;
    if (tMax < 0.2f) {
      particle.velocityX = vx;
    } else {
      particle.velocityX = vx * (tMax < 0.8f ? 0.6f : 0.3f);
    }


    // These values make the vertical path a parabola in horizontal travel that peaks at dt 0.5 and
    // crosses the origin again at dt 1.
    particle.parabolaSlope = particle.velocityY * 4 / particle.velocityX;
    particle.parabolaCurvature = -particle.parabolaSlope / particle.velocityX;

    particle.originX = particle.x = bounds.centerX() + SPREAD * (rand.nextFloat() - 0.5f);
    particle.originY = particle.y =
        bounds.centerY() + SPREAD * (rand.nextFloat() - 0.5f);

    // Per-particle delays as fractions of normalized time: up to 0.14 at the start and up to 0.4
    // at the end.
    particle.delayStart = rand.nextFloat() * 0.14f;
    particle.delayEnd = rand.nextFloat() * 0.4f;
    particle.alpha = 1f;
    return particle;
  }

  @Override
  public void start() {
    super.start();
    // Triggers the first draw; after that, draw's own invalidate drives the frames.
    view.invalidate(bounds);
  }
}
