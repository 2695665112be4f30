// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.model.GradientColor;

import java.util.List;

public class BarDataSet extends BarLineScatterCandleBubbleDataSet<BarEntry> implements IBarDataSet {
    private int highLightAlpha = 120;
    private int barShadowColor = Color.rgb(215, 215, 215);
    private float barBorderWidth;
    private int barBorderColor = Color.BLACK;
    private String[] stackLabels = new String[0];
    private GradientColor gradientColor;
    private List<GradientColor> gradientColors;

    /**
     * Unlike MPAndroidChart, the highlight color keeps the base default rather than black, and a
     * stacked entry's y range is its total rather than its negative and positive sums.
     */
    public BarDataSet(List<BarEntry> entries, String label) { super(entries, label); }

    @Override public boolean isStacked() { return getStackSize() > 1; }

    @Override
    public int getStackSize() {
        int size = 1;
        for (BarEntry e : mEntries) if (e.getYVals() != null) size = Math.max(size, e.getYVals().length);
        return size;
    }

    public void setHighLightAlpha(int alpha) { highLightAlpha = alpha; }

    @Override public int getHighLightAlpha() { return highLightAlpha; }

    public void setStackLabels(String[] labels) { stackLabels = labels; }

    @Override public String[] getStackLabels() { return stackLabels; }

    @Override public int getBarShadowColor() { return barShadowColor; }

    public void setBarShadowColor(int color) { barShadowColor = color; }

    @Override public float getBarBorderWidth() { return barBorderWidth; }

    public void setBarBorderWidth(float width) { barBorderWidth = width; }

    @Override public int getBarBorderColor() { return barBorderColor; }

    public void setBarBorderColor(int color) { barBorderColor = color; }

    @Override public GradientColor getGradientColor() { return gradientColor; }

    public void setGradientColor(int startColor, int endColor) { gradientColor = new GradientColor(startColor, endColor); }

    @Override public List<GradientColor> getGradientColors() { return gradientColors; }

    public void setGradientColors(List<GradientColor> colors) { gradientColors = colors; }

    @Override public GradientColor getGradientColor(int index) { return gradientColors.get(index % gradientColors.size()); }
}
