package com.lorbefen.android.utils;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;

import j.g.d.a.j.b;

public class HighlightBarChartRenderer extends b {

    private final BarChart chart;


    @SuppressWarnings("unused")
    public HighlightBarChartRenderer(BarChart chart, j.g.d.a.a.a animator, j.g.d.a.k.j_2 viewPortHandler) {
        super(chart, animator, viewPortHandler);
        this.chart = chart;
    }

    /**
     * After the normal highlight drawing, each highlighted bar's position is converted into pixel
     * coordinates. The y value is scaled by the animation phase.
     */
    @Override
    public void c(Canvas c) {
        super.c(c);
        j.g.d.a.f.c[] indices = chart.getHighlighted();
        if (indices == null) {
            return;
        }
        float phaseY = b.e();
        float[] pos = new float[]{0f, 0f};
        j.g.d.a.d.h_2 barData = h.getBarData();
        h.getBarData().g();

        for (j.g.d.a.f.c highlight : indices) {

            j.g.d.a.g.b.a set = (j.g.d.a.g.b.a) barData.e(highlight.c());
            j.g.d.a.k.g_2 transformer = chart.a(set.y0());
            // The transformer is fetched before the null check, so a null set would fail on the
            // line above before it reaches this check.
            if (set == null || !set.E0()) continue;
            j.g.d.a.d.j_2 e = set.r(highlight.g(), highlight.i());

            if (!i(e, set)) continue;
            // calculate the correct position
            pos[0] = e.f();
            pos[1] = e.c() * phaseY;
            transformer.h(pos);
        }
    }
}
