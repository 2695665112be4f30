// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3, not served by the registries here):
// charts keep the data, axes, formatters and limit lines they are given and draw them plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * Shared base for axis charts: notifyDataSetChanged sets the x range and both y ranges from the
 * data, calculateOffsets fixes the content area, and prepareTransformers maps values to pixels for
 * both drawing and tap lookup. Unlike MPAndroidChart, this stub has no zoom, drag or
 * grid-background drawing, so those flags are only stored.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mPinchZoomEnabled;
    protected boolean mDrawGridBackground;
    protected boolean mHighlightPerDragEnabled = true;
    private boolean mCustomViewPortEnabled;
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected void init() {
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public YAxis getAxis(YAxis.AxisDependency axis) { return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight; }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) { return getAxis(axis).isInverted(); }

    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }

    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        prepareTransformers();
    }

    protected float xMinExtra() { return 0f; }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        float extra = xMinExtra();
        mXAxis.calculate(mData.getXMin() - extra, mData.getXMax() + extra);
        // Both y axes take the overall data minimum, lowered to 0 if it is above 0, and the
        // overall maximum, with no space added; the library sizes each axis from its own sets and
        // adds top and bottom space.
        mAxisLeft.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        mAxisRight.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        if (mRenderer != null) mRenderer.initBuffers();
        calculateOffsets();
    }

    @Override
    protected void calculateOffsets() {
        if (!mCustomViewPortEnabled) {
            // The margin is a fixed 15 dp plus the extra offsets, while the library also makes
            // room for axis labels and the legend.
            float base = Utils.convertDpToPixel(15f);
            mViewPortHandler.restrainViewPort(mExtraLeftOffset + base, mExtraTopOffset + base, mExtraRightOffset + base, mExtraBottomOffset + base);
        }
        prepareTransformers();
    }

    protected void prepareTransformers() {
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum, mAxisRight.mAxisMinimum);
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarLineScatterCandleBubbleDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            Transformer t = getTransformer(set.getAxisDependency());
            float[] v = t.pixelToValue(x, y);
            Entry e = set.getEntryForXValue(v[0], v[1]);
            if (e == null) continue;
            float[] px = {e.getX(), e.getY()};
            t.pointValuesToPixel(px);
            float d = Math.abs(px[0] - x) + Math.abs(px[1] - y) / 4f;
            if (d < bestDist) { bestDist = d; best = new Highlight(e.getX(), e.getY(), px[0], px[1], i); }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) return;
        axisPaint.setColor(Color.GRAY);
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        // Draws only the x and left axis lines, the x labels and the left-axis limit lines; unlike
        // the library, there are no grid lines, y-axis labels, right axis, x-axis limit lines or
        // legend.
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(r.left, r.bottom, r.right, r.bottom, axisPaint);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) canvas.drawLine(r.left, r.top, r.left, r.bottom, axisPaint);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) drawXLabels(canvas);
        for (LimitLine l : mAxisLeft.getLimitLines()) drawLimitLine(canvas, l);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            if (mIndicesToHighlight != null) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            mRenderer.drawExtras(canvas);
            mRenderer.drawValues(canvas);
        }
        drawDescription(canvas);
    }

    private void drawXLabels(Canvas c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(mXAxis.getTextColor());
        p.setTextSize(Utils.convertDpToPixel(mXAxis.getTextSize()));
        p.setTextAlign(Paint.Align.CENTER);
        float step = mXAxis.isGranularityEnabled() ? Math.max(mXAxis.getGranularity(), 1e-3f)
                : Math.max((mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) / Math.max(1, mXAxis.getLabelCount() - 1), 1e-3f);
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? mViewPortHandler.contentTop() - 4f : mViewPortHandler.contentBottom() + p.getTextSize();
        for (float v = (float) Math.ceil(mXAxis.mAxisMinimum / step) * step; v <= mXAxis.mAxisMaximum + 1e-3f; v += step) {
            float[] pt = {v, 0f};
            mLeftAxisTransformer.pointValuesToPixel(pt);
            c.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis), pt[0], y, p);
        }
    }

    private void drawLimitLine(Canvas c, LimitLine l) {
        float[] pt = {0f, l.getLimit()};
        mLeftAxisTransformer.pointValuesToPixel(pt);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(l.getLineColor());
        p.setStrokeWidth(l.getLineWidth());
        p.setPathEffect(l.getDashPathEffect());
        c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], p);
        if (l.getLabel() != null && !l.getLabel().isEmpty()) {
            Paint t = new Paint(Paint.ANTI_ALIAS_FLAG);
            t.setColor(l.getTextColor());
            t.setTextSize(Utils.convertDpToPixel(l.getTextSize()));
            boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP || l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP || l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
            t.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = right ? mViewPortHandler.contentRight() - l.getXOffset() : mViewPortHandler.contentLeft() + l.getXOffset();
            c.drawText(l.getLabel(), x, top ? pt[1] - l.getYOffset() : pt[1] + l.getYOffset() + t.getTextSize(), t);
        }
    }
}
