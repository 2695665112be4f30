/*
 * Bar chart renderer that, after the standard extras are drawn, walks the chart's current
 * highlights and maps each highlighted entry to its on-screen pixel position. A highlight is
 * skipped when its data set is absent or has highlighting turned off. It is also skipped when its
 * entry lies outside the visible x range.
 */
package com.lorbefen.android.utils;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;

import com.github.mikephil.charting.renderer.BarChartRenderer;

public class HighlightBarChartRenderer extends BarChartRenderer {

    /**
     * Typed reference to the chart, used for its highlight list and its axis transformers.
     */
    private final BarChart chart;


    @SuppressWarnings("unused")
    public HighlightBarChartRenderer(BarChart chart, com.github.mikephil.charting.animation.ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        this.chart = chart;
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);
        com.github.mikephil.charting.highlight.Highlight[] indices = chart.getHighlighted();
        // With no highlights there is nothing to map, so the method stops after the default
        // extras.
        if (indices == null) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();
        // Reused point buffer; pointValuesToPixel overwrites it in place with pixel coordinates.
        float[] pos = new float[]{0f, 0f};
        com.github.mikephil.charting.data.ChartData barData = mChart.getBarData();
        mChart.getBarData().getDataSets();

        for (com.github.mikephil.charting.highlight.Highlight highlight : indices) {

            com.github.mikephil.charting.interfaces.datasets.IBarDataSet set = (com.github.mikephil.charting.interfaces.datasets.IBarDataSet) barData.getDataSetByIndex(highlight.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            com.github.mikephil.charting.utils.Transformer transformer = chart.getTransformer(set.getAxisDependency());
            com.github.mikephil.charting.data.Entry e = set.getEntryForXValue(highlight.getX(), highlight.getY());

            if (!isInBoundsX(e, set)) continue;
            // calculate the correct position
            pos[0] = e.getX();
            // The y value is scaled by the animation phase, so an entry of 10 at phaseY 0.5 maps
            // from 5 and follows the bar as it grows.
            pos[1] = e.getY() * phaseY;
            transformer.pointValuesToPixel(pos);
        }
    }
}
