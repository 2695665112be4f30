// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.utils;

/**
 * Unlike MPAndroidChart, this FSize is not pooled.
 */
public final class FSize {
    public float width;
    public float height;

    public FSize(float width, float height) { this.width = width; this.height = height; }
}
