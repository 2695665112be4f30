// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) { this.x = x; this.y = y; }

    /**
     * Each call allocates a new point, whereas MPAndroidChart takes one from a pool.
     */
    public static MPPointF getInstance() { return new MPPointF(0f, 0f); }

    public static MPPointF getInstance(float x, float y) { return new MPPointF(x, y); }
}
