/*
 * Supplies a curved transition path. getPath draws a cubic Bézier from start to end whose second
 * control point lies radius pixels from the midpoint, perpendicular to the straight line. The
 * radius comes from the first attribute of the TransitionArcMotion styleable and defaults to 500.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.transition.PathMotion;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class TransitionArcMotion extends PathMotion {

  private static int defaultRadius = 500;
  private float radius;

  public TransitionArcMotion() {
    radius = defaultRadius;
  }

  public TransitionArcMotion(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a =
        context.obtainStyledAttributes(attrs, com.lorbefen.android.R.styleable.TransitionArcMotion);
    radius = a.getInteger(0, defaultRadius);
    a.recycle();
  }

  @Override
  @NonNull
  public Path getPath(float startX, float startY, float endX, float endY) {
    Path path = new Path();
    float middleX = startX + (endX - startX) / 2;
    float middleY = startY + (endY - startY) / 2;
    // Rotates the line's direction by -90 degrees: a start of (0,0) and an end of (200,0) give
    // -90°, so with a radius of 500 the control point is (100,-500).
    double angle = Math.toRadians((Math.atan2(middleY - startY, middleX - startX) * (180.0 / Math.PI)) - 90);

    float controlX = (float) (middleX + radius * Math.cos(angle));
    float controlY = (float) (middleY + radius * Math.sin(angle));

    path.moveTo(startX, startY);
    path.cubicTo(startX,startY,controlX,controlY,endX,endY);
    return path;
  }
}
