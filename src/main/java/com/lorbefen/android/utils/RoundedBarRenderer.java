/*
 * Horizontal bar chart renderer that draws each bar as a path with rounded corners. Which corners
 * are rounded depends on the bar's place in the buffer and on the dataset count set by the caller.
 * drawDataSet optionally paints full-height shadows, then feeds the data set into the bar buffer,
 * converts it to pixels and draws each visible bar through createRoundedPath; when a border width
 * is set, it adds a border rounded on all four corners. drawValue draws a bold centered label only
 * for values of at least 10 percent. setContext, setCornerRadius and setDatasetCount configure the
 * renderer before drawing; without them the context is null, the radius 0 and the dataset count 0.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.lorbefen.android.R;

import com.github.mikephil.charting.buffer.BarBuffer;

public final class RoundedBarRenderer extends com.github.mikephil.charting.renderer.HorizontalBarChartRenderer {

    /**
     * Null until setContext is called; while null, drawValue keeps the paint's current size and
     * color and draws no labels.
     */
    private Context context;
    /**
     * Reused rectangle for shadow bars, overwritten for each entry.
     */
    private final RectF rectBuffer = new RectF();
    /**
     * Pixel radius for every rounded corner of bars, borders and shadows; at the default 0, bars
     * come out square.
     */
    private int cornerRadius;
    /**
     * Only compared with 1: at 1, every bar gets four rounded corners, while any other value,
     * including the default 0, lets the bar's position decide.
     */
    private int datasetCount;

    public RoundedBarRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, com.github.mikephil.charting.animation.ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    // Builds the outline of the rectangle, rounding only the corners whose flag is set.
    private final Path createRoundedPath(RectF rectF, float cornerRadiusLeft, float cornerRadiusRight, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {

        float top = rectF.top;
        float left = rectF.left;
        float right = rectF.right;
        float bottom = rectF.bottom;
        Path path = new Path();

        // Negative radii are treated as 0, giving square corners.
        if (cornerRadiusLeft < 0) {
            cornerRadiusLeft = 0;
        }
        if (cornerRadiusRight < 0) {
            cornerRadiusRight = 0;
        }

        float width = right - left;
        float height = bottom - top;

        // cornerRadiusLeft serves as the horizontal extent of every corner and is capped at half
        // the width; cornerRadiusRight is the vertical extent, capped at half the height. For
        // example, a 40 by 10 rectangle with radius 8 keeps 8 horizontally but drops to 5
        // vertically.
        if (cornerRadiusLeft > width / 2.0) {
            cornerRadiusLeft = width / 2;
        }
        if (cornerRadiusRight > height / 2.0) {
            cornerRadiusRight = height / 2;
        }

        // Lengths of the straight edges between corners; in the 40 by 10 example, 24 across and 0
        // down.
        float widthMinusCorners = (width - (2 * cornerRadiusLeft));
        float heightMinusCorners = (height - (2 * cornerRadiusRight));

        // The outline starts on the right edge just below the top-right corner and runs
        // counter-clockwise: leftward along the top, down the left side, rightward along the
        // bottom and back up the right side.
        path.moveTo(right, top + cornerRadiusRight);
        if (topRight) {
            // A quadratic curve with its control point at the true corner rounds the corner. The
            // square branch reaches the same end point through two straight lines, so the
            // following edges line up either way.
            path.rQuadTo(0, -cornerRadiusRight, -cornerRadiusLeft, -cornerRadiusRight);
        } else {
            path.rLineTo(0, -cornerRadiusRight);
            path.rLineTo(-cornerRadiusLeft, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (topLeft) {
            path.rQuadTo(-cornerRadiusLeft, 0, -cornerRadiusLeft, cornerRadiusRight);
        } else {
            path.rLineTo(-cornerRadiusLeft, 0);
            path.rLineTo(0, cornerRadiusRight);
        }
        path.rLineTo(0, heightMinusCorners);

        if (bottomLeft) {
            path.rQuadTo(0, cornerRadiusRight, cornerRadiusLeft, cornerRadiusRight);
        } else {
            path.rLineTo(0, cornerRadiusRight);
            path.rLineTo(cornerRadiusLeft, 0);
        }
        path.rLineTo(widthMinusCorners, 0);
        if (bottomRight) {
            path.rQuadTo(cornerRadiusLeft, 0, cornerRadiusLeft, -cornerRadiusRight);
        } else {
            path.rLineTo(cornerRadiusLeft, 0);
            path.rLineTo(0, -cornerRadiusRight);
        }

        // Climbing the remaining right edge returns to the start point before the path is closed.
        path.rLineTo(0, -heightMinusCorners);
        path.close();
        return path;
    }

    @Override
    protected void applyValueTextStyle(com.github.mikephil.charting.interfaces.datasets.IDataSet<?> dataSet){
        super.applyValueTextStyle(dataSet);
    }

    @Override
    protected void drawDataSet(Canvas canvas, com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet, int index) {
        // Maps values on the data set's axis to pixels, for both the shadows and the bars.
        com.github.mikephil.charting.utils.Transformer transformer = this.mChart.getTransformer(dataSet.getAxisDependency());

        Paint barBorderPaint = this.mBarBorderPaint;
        barBorderPaint.setColor(dataSet.getBarBorderColor());

        Paint barBorderPaint2 = this.mBarBorderPaint;
        barBorderPaint2.setStrokeWidth(com.github.mikephil.charting.utils.Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        Paint shadowPaint = this.mShadowPaint;
        shadowPaint.setColor(dataSet.getBarShadowColor());

        // A border is drawn only for a positive border width.
        boolean drawBorder = dataSet.getBarBorderWidth() > 0.0f;

        com.github.mikephil.charting.animation.ChartAnimator animator = this.mAnimator;
        float phaseX = animator.getPhaseX();
        com.github.mikephil.charting.animation.ChartAnimator animator2 = this.mAnimator;
        float phaseY = animator2.getPhaseY();

        com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider mChart = this.mChart;

        // Shadows span the full content height behind each bar and are drawn before the bars, so
        // the bars paint over them.
        if (mChart.isDrawBarShadowEnabled()) {
            Paint shadowPaint2 = this.mShadowPaint;
            shadowPaint2.setColor(dataSet.getBarShadowColor());

            com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider mChart2 = this.mChart;
            com.github.mikephil.charting.data.BarData barData = mChart2.getBarData();

            float barWidth = barData.getBarWidth();
            float barWidthHalf = barWidth / 2.0f;
            double valCountDouble = dataSet.getEntryCount() * phaseX;

            // Only the animated share of entries gets a shadow; for example, 5 entries at phaseX
            // 0.5 give ceil(2.5) = 3.
            double entryCount = Math.min(Math.ceil(valCountDouble), (double) dataSet.getEntryCount());

            for (int i = 0; i < entryCount; i++) {
                com.github.mikephil.charting.data.BarEntry e = dataSet.getEntryForIndex(i);

                float x = e.getX();
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;

                RectF rectBuffer = this.rectBuffer;
                rectBuffer.left = left;
                rectBuffer.right = right;
                transformer.rectValueToPixel(rectBuffer);

                // An entry whose right edge lies left of the content is skipped, and the first
                // entry whose left edge is past the right bound ends the loop.
                if (!this.mViewPortHandler.isInBoundsLeft(this.rectBuffer.right))
                    continue;

                if (!this.mViewPortHandler.isInBoundsRight(this.rectBuffer.left)) break;

                rectBuffer.top = this.mViewPortHandler.contentTop();

                rectBuffer.bottom = this.mViewPortHandler.contentBottom();

                RectF barRect = this.mBarRect;
                // Shadows use the same radius on all four corners.
                canvas.drawRoundRect(rectBuffer, cornerRadius, cornerRadius, this.mShadowPaint);
            }

        }

        LogUtils.Logger logger = LogUtils.INSTANCE;

        com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider mChart3 = this.mChart;

        com.github.mikephil.charting.data.ChartData barData2 = mChart3.getBarData();

        // Logs the data set count, stack size, entry count and index on every draw.
        logger.log("CustomBarChartRender : dataSetCount: " + barData2.getDataSetCount() + " -> ");
        logger.log("CustomBarChartRender : stackSize: " + dataSet.getStackSize() + " -> entryCount :" + dataSet.getEntryCount() + " :: index:" + index);


        // One buffer per data set index. It is given the animation phases, the data set, the axis
        // inversion and the bar width before being fed, because feed uses these settings.
        BarBuffer buffer = this.mBarBuffers[index];

        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(this.mChart.isInverted(dataSet.getAxisDependency()));
        com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider mChart4 = this.mChart;
        com.github.mikephil.charting.data.BarData barData = mChart4.getBarData();

        buffer.setBarWidth(barData.getBarWidth());
        buffer.feed(dataSet);
        // After this call, each bar occupies four floats in pixels: left, top, right, bottom.
        transformer.pointValuesToPixel(buffer.buffer);

        // With a single color the paint is set once; otherwise each bar takes the color at its
        // index i / 4.
        boolean isSingleColor = (dataSet.getColors().size() == 1);

        if (isSingleColor) {
            Paint mRenderPaint = this.mRenderPaint;
            mRenderPaint.setColor(dataSet.getColor());
        }

        // i steps by 4, so i / 4 is the bar index; the same bounds rules as for the shadows apply.
        for (int i = 0; i < buffer.size(); i += 4) {
            if (!this.mViewPortHandler.isInBoundsLeft(buffer.buffer[i + 2]))
                continue;
            if (!this.mViewPortHandler.isInBoundsRight(buffer.buffer[i]))
                break;


            if (!isSingleColor) {
                Paint mRenderPaint2 = this.mRenderPaint;
                mRenderPaint2.setColor(dataSet.getColor(i / 4));
            }

            if (dataSet.getGradientColor() != null) {
                com.github.mikephil.charting.model.GradientColor gradientColor = dataSet.getGradientColor();
                Paint mRenderPaint2 = this.mRenderPaint;
                // Vertical gradient from the bar's bottom to its top, using the set's start and
                // end colors.
                mRenderPaint2.setShader(new LinearGradient(buffer.buffer[i], buffer.buffer[i + 3], buffer.buffer[i], buffer.buffer[i + 1], gradientColor.getStartColor(), gradientColor.getEndColor(), Shader.TileMode.MIRROR));
            }
            // A per-bar gradient list, when present, is applied after the single gradient and so
            // replaces it for this bar.
            if (dataSet.getGradientColors() != null) {
                Paint mRenderPaint2 = this.mRenderPaint;
                mRenderPaint2.setShader(new LinearGradient(buffer.buffer[i], buffer.buffer[i + 3], buffer.buffer[i], buffer.buffer[i + 1], dataSet.getGradientColor(i / 4).getStartColor(), dataSet.getGradientColor(i / 4).getEndColor(), Shader.TileMode.MIRROR));
            }

            RectF rectF = new RectF(buffer.buffer[i], buffer.buffer[i + 1], buffer.buffer[i + 2], buffer.buffer[i + 3]);
            createRoundedPath(rectF, cornerRadius, cornerRadius, true, true, true, true);

            LogUtils.Logger logger2 = LogUtils.INSTANCE;

            int count = datasetCount;

            logger2.log("CustomerBarChartRender : j:" + i + " / buffer.size:" + buffer.size() + " :: Dataset.count: " + count);


            boolean topLeft, topRight, bottomRight, bottomLeft;

            // With datasetCount 1 all four corners are rounded. Otherwise, when the buffer holds
            // at least two bars, the first bar rounds only its left corners and the last only its
            // right corners; every other bar, and a lone bar, rounds all four. For example, three
            // bars fill 12 floats: i = 0 rounds the left corners, i = 8 the right corners and i =
            // 4 all four.
            if (datasetCount == 1) {
                rectF = new RectF(buffer.buffer[i], buffer.buffer[i + 1], buffer.buffer[i + 2], buffer.buffer[i + 3]);
                topLeft = true;
                topRight = true;
                bottomRight = true;
                bottomLeft = true;
            } else if ((buffer.size() >= 8) && i == 0) {
                rectF = new RectF(buffer.buffer[i], buffer.buffer[i + 1], buffer.buffer[i + 2], buffer.buffer[i + 3]);
                topLeft = true;
                topRight = false;
                bottomRight = false;
                bottomLeft = true;
            } else if (buffer.size() >= 8 && i == buffer.size() - 4) { // last in datasets
                rectF = new RectF(buffer.buffer[i], buffer.buffer[i + 1], buffer.buffer[i + 2], buffer.buffer[i + 3]);
                topLeft = false;
                topRight = true;
                bottomRight = true;
                bottomLeft = false;
            } else {
                rectF = new RectF(buffer.buffer[i], buffer.buffer[i + 1], buffer.buffer[i + 2], buffer.buffer[i + 3]);
                topLeft = true;
                topRight = true;
                bottomRight = true;
                bottomLeft = true;

            }

            int radius = cornerRadius;
            Path roundedPath = createRoundedPath(rectF, radius, radius, topLeft, topRight, bottomRight, bottomLeft);


            // mRenderPaint carries the color and any gradient set above.
            canvas.drawPath(roundedPath ,mRenderPaint);


            // The border always rounds all four corners, whatever shape the fill used.
            if (drawBorder) {
                RectF rectF2 = new RectF(buffer.buffer[i], buffer.buffer[i + 1], buffer.buffer[i + 2], buffer.buffer[i + 3]);
                canvas.drawPath(createRoundedPath(rectF2, cornerRadius, cornerRadius, true, true, true, true), mBarBorderPaint);
            }
        }
    }

    @Override
    public void drawValue(Canvas canvas, String value, float posX, float posY, int index) {
        Paint paint = this.mValuePaint;

        com.github.mikephil.charting.utils.ViewPortHandler mViewPortHandler = this.mViewPortHandler;

        mViewPortHandler.getContentRect();

        // Text size and color are set only when a context is present; alignment and the bold
        // typeface are applied regardless.
        if (context != null) {
            paint.setTextSize(ViewUtils.spToPx(14, context));
            paint.setColor(ViewUtils.getCompatColor(context, R.color.alwaysWhite));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // The measured height is used to lift the label above posY.
        com.github.mikephil.charting.utils.FSize bounds = com.github.mikephil.charting.utils.Utils.calcTextSize(paint, value);

        String stripped;
        Integer percent;
        // The percent sign is removed before parsing, so "25%" yields 25. Text that is not an
        // integer after removal makes parseInt throw NumberFormatException.
        if (value != null && (stripped = kotlin.text.StringsKt.replace(value, "%", "", false)) != null) {
            percent = Integer.parseInt(stripped);
        } else {
            percent = null;
        }
        // A null value, a value under 10, or a missing context produces no text; for example, "7%"
        // is not drawn while "25%" is.
        if (percent != null && percent >= 10) {
            Context mContext = this.context;
            if (mContext != null) {

                // The label is raised by its own height plus 2 dp above posY.
                com.github.mikephil.charting.utils.Utils.drawXAxisValue(canvas, value, posX, posY - bounds.height - ViewUtils.dpToPx(2, mContext), paint, com.github.mikephil.charting.utils.MPPointF.getInstance(), 0);
            }
        }
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Used as both corner extents for every bar, border and shadow.
     */
    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Only the value 1 changes behaviour; see the corner choice in drawDataSet.
     */
    public final void setDatasetCount(int datasetCount) {
        this.datasetCount = datasetCount;
    }
}
