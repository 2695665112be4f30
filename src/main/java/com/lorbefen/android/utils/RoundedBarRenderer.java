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

import j.g.d.a.b.b;

public final class RoundedBarRenderer extends j.g.d.a.j.e_2 {

    private Context context;
    private final RectF rectBuffer = new RectF();
    private int cornerRadius;
    private int datasetCount;

    public RoundedBarRenderer(j.g.d.a.g.a.a chart, j.g.d.a.a.a animator, j.g.d.a.k.j_2 viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    // Builds the outline of the rectangle, rounding only the corners whose flag is set.
    private final Path createRoundedPath(RectF rectF, float cornerRadiusLeft, float cornerRadiusRight, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {

        float top = rectF.top;
        float left = rectF.left;
        float right = rectF.right;
        float bottom = rectF.bottom;
        Path path = new Path();

        if (cornerRadiusLeft < 0) {
            cornerRadiusLeft = 0;
        }
        if (cornerRadiusRight < 0) {
            cornerRadiusRight = 0;
        }

        float width = right - left;
        float height = bottom - top;

        // Left and right radii are each capped against a different side: the left radius is capped
        // at half the width, the right radius at half the height.
        if (cornerRadiusLeft > width / 2.0) {
            cornerRadiusLeft = width / 2;
        }
        if (cornerRadiusRight > height / 2.0) {
            cornerRadiusRight = height / 2;
        }

        // These are the straight runs between corners. With width 20 and a left radius of 6, the
        // top and bottom runs are 8.
        float widthMinusCorners = (width - (2 * cornerRadiusLeft));
        float heightMinusCorners = (height - (2 * cornerRadiusRight));

        path.moveTo(right, top + cornerRadiusRight);
        if (topRight) {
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

        path.rLineTo(0, -heightMinusCorners);
        path.close();
        return path;
    }

    @Override
    protected void a(j.g.d.a.g.b.d<?> dataSet){
        super.a(dataSet);
    }

    @Override
    protected void k(Canvas canvas, j.g.d.a.g.b.a dataSet, int index) {
        j.g.d.a.k.g_2 transformer = this.h.a(dataSet.y0());

        Paint barBorderPaint = this.l;
        barBorderPaint.setColor(dataSet.p());

        Paint barBorderPaint2 = this.l;
        barBorderPaint2.setStrokeWidth(j.g.d.a.k.i_2.e(dataSet.y()));

        Paint shadowPaint = this.k;
        shadowPaint.setColor(dataSet.X());

        // The border is stroked only when the data set's border width is above zero.
        boolean drawBorder = dataSet.y() > 0.0f;

        j.g.d.a.a.a animator = this.b;
        float phaseX = animator.d();
        j.g.d.a.a.a animator2 = this.b;
        float phaseY = animator2.e();

        j.g.d.a.g.a.a mChart = this.h;

        if (mChart.b()) {
            Paint shadowPaint2 = this.k;
            shadowPaint2.setColor(dataSet.X());

            j.g.d.a.g.a.a mChart2 = this.h;
            j.g.d.a.d.a barData = mChart2.getBarData();

            float barWidth = barData.z();
            float barWidthHalf = barWidth / 2.0f;
            double valCountDouble = dataSet.A0() * phaseX;

            // This bounds the entry count during the X animation. With 10 entries and a phase of
            // 0.35, 3.5 is rounded up to 4 and never exceeds 10.
            double entryCount = Math.min(Math.ceil(valCountDouble), (double) dataSet.A0());

            for (int i = 0; i < entryCount; i++) {
                j.g.d.a.d.c e = dataSet.M(i);

                float x = e.f();
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;

                RectF rectBuffer = this.rectBuffer;
                rectBuffer.left = left;
                rectBuffer.right = right;
                transformer.m(rectBuffer);

                // Bars wholly left of the viewport are skipped. The first bar past the right edge
                // ends the loop, which relies on entries being ordered by x.
                if (!this.a_4.z(this.rectBuffer.right))
                    continue;

                if (!this.a_4.A(this.rectBuffer.left)) break;

                rectBuffer.top = this.a_4.j();

                rectBuffer.bottom = this.a_4.f();

                RectF barRect = this.i;
                canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, this.k);
            }

        }

        LogUtils.Logger logger = LogUtils.INSTANCE;

        j.g.d.a.g.a.a mChart3 = this.h;

        j.g.d.a.d.h_2 barData2 = mChart3.getBarData();

        logger.log("CustomBarChartRender : dataSetCount: " + barData2.f() + " -> ");
        logger.log("CustomBarChartRender : stackSize: " + dataSet.h0() + " -> entryCount :" + dataSet.A0() + " :: index:" + index);


        // The buffer holds four values per bar: left, top, right and bottom in pixels. This is why
        // the loop steps by 4 and divides by 4 for the entry index.
        b buffer = this.j_3[index];

        buffer.b(phaseX, phaseY);
        buffer.g(index);
        buffer.h(this.h.e(dataSet.y0()));
        j.g.d.a.g.a.a mChart4 = this.h;
        j.g.d.a.d.a barData = mChart4.getBarData();

        buffer.f(barData.z());
        buffer.e(dataSet);
        transformer.h(buffer.b);

        boolean isSingleColor = (dataSet.g0().size() == 1);

        // With a single colour the paint is set once here. Otherwise it is set again for each bar
        // inside the loop.
        if (isSingleColor) {
            Paint mRenderPaint = c;
            mRenderPaint.setColor(dataSet.C0());
        }

        for (int i = 0; i < buffer.c(); i += 4) {
            if (!this.a_4.z(buffer.b[i + 2]))
                continue;
            if (!this.a_4.A(buffer.b[i]))
                break;


            if (!isSingleColor) {
                Paint mRenderPaint2 = c;
                mRenderPaint2.setColor(dataSet.S(i / 4));
            }

            if (dataSet.E() != null) {
                j.g.d.a.i.a gradientColor = dataSet.E();
                Paint mRenderPaint2 = c;
                mRenderPaint2.setShader(new LinearGradient(buffer.b[i], buffer.b[i + 3], buffer.b[i], buffer.b[i + 1], gradientColor.b(), gradientColor.a(), Shader.TileMode.MIRROR));
            }
            // When both a gradient and per-entry gradients exist, the per-entry shader replaces
            // the one set just above.
            if (dataSet.o0() != null) {
                Paint mRenderPaint2 = c;
                mRenderPaint2.setShader(new LinearGradient(buffer.b[i], buffer.b[i + 3], buffer.b[i], buffer.b[i + 1], dataSet.H0(i / 4).b(), dataSet.H0(i / 4).a(), Shader.TileMode.MIRROR));
            }

            RectF rectF = new RectF(buffer.b[i], buffer.b[i + 1], buffer.b[i + 2], buffer.b[i + 3]);
            createRoundedPath(rectF, cornerRadius, cornerRadius, true, true, true, true);

            LogUtils.Logger logger2 = LogUtils.INSTANCE;

            int count = datasetCount;

            logger2.log("CustomerBarChartRender : j:" + i + " / buffer.size:" + buffer.c() + " :: Dataset.count: " + count);


            boolean topLeft, topRight, bottomRight, bottomLeft;

            // When more than one data set is shown and the buffer has at least two bars, the first
            // bar is rounded only on its left side and the last only on its right, so the two ends
            // of the row look joined.
            if (datasetCount == 1) {
                rectF = new RectF(buffer.b[i], buffer.b[i + 1], buffer.b[i + 2], buffer.b[i + 3]);
                topLeft = true;
                topRight = true;
                bottomRight = true;
                bottomLeft = true;
            } else if ((buffer.c() >= 8) && i == 0) {
                rectF = new RectF(buffer.b[i], buffer.b[i + 1], buffer.b[i + 2], buffer.b[i + 3]);
                topLeft = true;
                topRight = false;
                bottomRight = false;
                bottomLeft = true;
            } else if (buffer.c() >= 8 && i == buffer.c() - 4) { // last in datasets
                rectF = new RectF(buffer.b[i], buffer.b[i + 1], buffer.b[i + 2], buffer.b[i + 3]);
                topLeft = false;
                topRight = true;
                bottomRight = true;
                bottomLeft = false;
            } else {
                rectF = new RectF(buffer.b[i], buffer.b[i + 1], buffer.b[i + 2], buffer.b[i + 3]);
                topLeft = true;
                topRight = true;
                bottomRight = true;
                bottomLeft = true;

            }

            int radius = cornerRadius;
            Path roundedPath = createRoundedPath(rectF, radius, radius, topLeft, topRight, bottomRight, bottomLeft);


            canvas.drawPath(roundedPath ,c);


            if (drawBorder) {
                RectF rectF2 = new RectF(buffer.b[i], buffer.b[i + 1], buffer.b[i + 2], buffer.b[i + 3]);
                canvas.drawPath(createRoundedPath(rectF2, cornerRadius, cornerRadius, true, true, true, true), l);
            }
        }
    }

    @Override
    public void l(Canvas canvas, String value, float posX, float posY, int index) {
        Paint paint = this.e;

        j.g.d.a.k.j_2 mViewPortHandler = this.a_4;

        mViewPortHandler.m();

        if (context != null) {
            paint.setTextSize(ViewUtils.spToPx(14, context));
            paint.setColor(ViewUtils.getCompatColor(context, R.color.alwaysWhite));
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        j.g.d.a.k.b bounds = j.g.d.a.k.i_2.b(paint, value);

        String stripped;
        Integer percent;
        if (value != null && (stripped = kotlin.text.StringsKt.replace(value, "%", "", false)) != null) {
            percent = Integer.parseInt(stripped);
        } else {
            percent = null;
        }
        if (percent != null && percent >= 10) {
            Context mContext = this.context;
            if (mContext != null) {

                // The label is lifted above the anchor point by the text height plus 2dp.
                j.g.d.a.k.i_2.g(canvas, value, posX, posY - bounds.d - ViewUtils.dpToPx(2, mContext), paint, j.g.d.a.k.e_2.b(), 0);
            }
        }
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public final void setDatasetCount(int datasetCount) {
        this.datasetCount = datasetCount;
    }
}
