/*
 * Extends the chart library's line renderer to draw a bitmap marker centered on each highlighted
 * entry of a LineChart. drawExtras first runs the normal extras, prepares one scaled copy of the
 * bitmap per data set, then converts each highlighted entry's value to pixels and draws the
 * matching copy over it.
 */
package com.lorbefen.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

public class HighlightBitmapRenderer extends com.github.mikephil.charting.renderer.LineChartRenderer {

    private final Bitmap bitmap;
    private final LineChart chart;

    public HighlightBitmapRenderer(LineChart chart, com.github.mikephil.charting.animation.ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler, Bitmap bitmap) {
        super(chart, animator, viewPortHandler);
        this.chart = chart;
        this.bitmap = bitmap;
    }

    private Bitmap scaledBitmap(int size) {
        // Filtering is off, so scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }
    @Override
    public void drawExtras(Canvas canvas) {
        // Called first so the markers are painted over the library's own extras.
        super.drawExtras(canvas);

        com.github.mikephil.charting.highlight.Highlight[] indices = chart.getHighlighted();

        if (indices == null)
            return;

        final float phaseY = mAnimator.getPhaseY();

        float[] pts = new float[] {0.f, 0.f};

        com.github.mikephil.charting.data.ChartData lineData = this.mChart.getLineData();

        List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = this.mChart.getLineData().getDataSets();

        Bitmap[] markerBitmaps = new Bitmap[dataSets.size()];
        float[] markerMaxSize = new float[dataSets.size()];

        for (int i = 0; i < dataSets.size(); i++) {
            // Marker side is ten times the set's circle radius, and half of it centres the bitmap;
            // a radius of 4 gives a 40 px bitmap drawn 20 px up and left of the point.
            float circleSize = dataSets.get(i).getCircleRadius() * 10.0f;
            markerMaxSize[i] = circleSize / 2.0f;
            markerBitmaps[i] = scaledBitmap((int) circleSize);
        }



        for (com.github.mikephil.charting.highlight.Highlight high : indices) {


            int setIndex = high.getDataSetIndex();

            com.github.mikephil.charting.interfaces.datasets.ILineDataSet set = (com.github.mikephil.charting.interfaces.datasets.ILineDataSet) lineData.getDataSetByIndex(setIndex);


            if (set == null || !set.isHighlightEnabled())
                continue;
            com.github.mikephil.charting.utils.Transformer trans = chart.getTransformer(set.getAxisDependency());

            com.github.mikephil.charting.data.Entry e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
                continue;


            pts[0] = e.getX();
            // Multiplying by the animator's Y phase keeps the marker on the line while an
            // animation is still growing it.
            pts[1] = e.getY() * phaseY;
            trans.pointValuesToPixel(pts);



            // The arrays were filled in data-set order, so the highlight's data-set index picks
            // that set's bitmap and offset.
            canvas.drawBitmap(markerBitmaps[setIndex],
                    pts[0]- markerMaxSize[setIndex],
                    pts[1]-markerMaxSize[setIndex],
                    mRenderPaint);
        }

    }
}
