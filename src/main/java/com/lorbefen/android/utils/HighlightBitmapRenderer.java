package com.lorbefen.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.LineChart;

import java.util.List;

/**
 * Line chart renderer that draws a bitmap marker centred on each highlighted entry after the
 * normal drawing pass.
 */
public class HighlightBitmapRenderer extends j.g.d.a.j.g_2{

    private final Bitmap bitmap;
    private final LineChart chart;

    public HighlightBitmapRenderer(LineChart chart, j.g.d.a.a.a animator, j.g.d.a.k.j_2 viewPortHandler, Bitmap bitmap) {
        super(chart, animator, viewPortHandler);
        this.chart = chart;
        this.bitmap = bitmap;
    }

    private Bitmap scaledBitmap(int size) {
        return Bitmap.createScaledBitmap(bitmap, size, size, false);
    }
    @Override
    public void c(Canvas canvas) {
        super.c(canvas);

        j.g.d.a.f.c[] indices = chart.getHighlighted();

        if (indices == null)
            return;

        final float phaseY = b.e();

        float[] pts = new float[] {0.f, 0.f};

        j.g.d.a.d.h_2 lineData = this.i.getLineData();

        List<j.g.d.a.g.b.e_2> dataSets = this.i.getLineData().g();

        // One scaled bitmap per data set is built on each draw, indexed by data set position so
        // the highlight's set index can look it up.
        Bitmap[] markerBitmaps = new Bitmap[dataSets.size()];
        float[] markerMaxSize = new float[dataSets.size()];

        for (int i = 0; i < dataSets.size(); i++) {
            // The marker side is the set's value from N() times ten; half of it is kept as the
            // offset that centres the bitmap on the point.
            float circleSize = dataSets.get(i).N() * 10.0f;
            markerMaxSize[i] = circleSize / 2.0f;
            markerBitmaps[i] = scaledBitmap((int) circleSize);
        }



        for (j.g.d.a.f.c high : indices) {


            int setIndex = high.c();

            j.g.d.a.g.b.e_2 set = (j.g.d.a.g.b.e_2) lineData.e(setIndex);
            j.g.d.a.k.g_2 trans = chart.a(set.y0());


            // Sets that are missing or fail E0() get no marker.
            if (set == null || !set.E0())
                continue;

            j.g.d.a.d.j_2 e = set.r(high.g(), high.i());

            if (!i(e, set))
                continue;


            pts[0] = e.f();
            pts[1] = e.c() * phaseY;
            trans.h(pts);



            canvas.drawBitmap(markerBitmaps[setIndex],
                    pts[0]- markerMaxSize[setIndex],
                    pts[1]-markerMaxSize[setIndex],
                    c);
        }

    }
}
