// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Maps chart values (x, y) to pixels inside the view port: x over [xMin, xMax], y over [yMin, yMax]. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float xMin, xRange = 1f, yMin, yRange = 1f;
    private boolean horizontal;

    public Transformer(ViewPortHandler viewPortHandler) { mViewPortHandler = viewPortHandler; }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        // A zero range becomes 1 here. MPAndroidChart instead sets the scale to 0, which places
        // every value at the start of the axis.
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    /** For a horizontal bar chart the x values run down the view and y values to the right. */
    public void setHorizontal(boolean horizontal) { this.horizontal = horizontal; }

    /**
     * No zoom, pan or axis inversion enters this mapping, unlike MPAndroidChart's matrices.
     */
    private float px(float x, float y, boolean wantX) {
        RectF r = mViewPortHandler.getContentRect();
        float fx = (x - xMin) / xRange, fy = (y - yMin) / yRange;
        if (horizontal) return wantX ? r.left + fy * r.width() : r.top + fx * r.height();
        return wantX ? r.left + fx * r.width() : r.bottom - fy * r.height();
    }

    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = pts[i], y = pts[i + 1];
            pts[i] = px(x, y, true);
            pts[i + 1] = px(x, y, false);
        }
    }

    /** The value (x, y) at a pixel: the inverse of pointValuesToPixel. */
    public float[] pixelToValue(float pxX, float pxY) {
        RectF r = mViewPortHandler.getContentRect();
        float fx, fy;
        if (horizontal) {
            fy = r.width() == 0 ? 0 : (pxX - r.left) / r.width();
            fx = r.height() == 0 ? 0 : (pxY - r.top) / r.height();
        } else {
            fx = r.width() == 0 ? 0 : (pxX - r.left) / r.width();
            fy = r.height() == 0 ? 0 : (r.bottom - pxY) / r.height();
        }
        return new float[]{xMin + fx * xRange, yMin + fy * yRange};
    }

    public void rectValueToPixel(RectF r) {
        float[] p = {r.left, r.top, r.right, r.bottom};
        pointValuesToPixel(p);
        r.set(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
    }
}
