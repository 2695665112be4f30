// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Joins each set's points with straight segments, scaled by the animation phases. Unlike
 * MPAndroidChart, it ignores cubic and stepped modes, dashes and circle holes.
 */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {}

    private float[] points(ILineDataSet set) {
        int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            float[] pts = points(set);
            if (pts.length < 2) continue;
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int i = 2; i < pts.length; i += 2) path.lineTo(pts[i], pts[i + 1]);
            // Only a fill Drawable is drawn, down to the content bottom. MPAndroidChart also fills
            // with the fill colour and stops at the fill formatter's line.
            if (set instanceof LineDataSet && ((LineDataSet) set).isDrawFilledEnabled() && ((LineDataSet) set).getFillDrawable() != null) {
                Drawable fill = ((LineDataSet) set).getFillDrawable();
                fill.setBounds((int) pts[0], (int) mViewPortHandler.contentTop(), (int) pts[pts.length - 2], (int) mViewPortHandler.contentBottom());
                c.save();
                Path area = new Path(path);
                area.lineTo(pts[pts.length - 2], mViewPortHandler.contentBottom());
                area.lineTo(pts[0], mViewPortHandler.contentBottom());
                area.close();
                c.clipPath(area);
                fill.draw(c);
                c.restore();
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setColor(set.getColor());
            c.drawPath(path, mRenderPaint);
            mRenderPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            applyValueTextStyle(set);
            float[] pts = points(set);
            // Labels sit a fixed 10 px above each point. MPAndroidChart offsets them by 1.75 times
            // the circle radius.
            for (int i = 0; i < pts.length / 2; i++) {
                drawValue(c, set.getValueFormatter().getPointLabel(set.getEntryForIndex(i)), pts[i * 2], pts[i * 2 + 1] - 10f, set.getValueTextColor());
            }
        }
    }

    /** The circles on the points. */
    @Override
    public void drawExtras(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (!(set instanceof LineDataSet) || !((LineDataSet) set).isDrawCirclesEnabled()) continue;
            float[] pts = points(set);
            mRenderPaint.setColor(((LineDataSet) set).getCircleColor());
            for (int i = 0; i + 1 < pts.length; i += 2) c.drawCircle(pts[i], pts[i + 1], set.getCircleRadius(), mRenderPaint);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        if (data == null || indices == null) return;
        for (Highlight high : indices) {
            ILineDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(high.getX(), high.getY());
            if (!isInBoundsX(e, set)) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float[] pts = {e.getX(), e.getY() * mAnimator.getPhaseY()};
            trans.pointValuesToPixel(pts);
            high.setDraw(pts[0], pts[1]);
            mHighlightPaint.setColor(set.getHighLightColor());
            // Only a vertical line is drawn here. MPAndroidChart also draws the horizontal
            // indicator by default.
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), mHighlightPaint);
        }
    }
}
