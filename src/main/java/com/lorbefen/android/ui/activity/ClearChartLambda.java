package com.lorbefen.android.ui.activity;

final class ClearChartLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ClearChartLambda INSTANCE = new ClearChartLambda();

    ClearChartLambda() {
        super(1);
    }

    public final void clearData(j.g.b.a.a.e.b bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        // Both static calls pass mask 2 with null, so the second argument takes its default and
        // only the 0 value is supplied.
        j.g.b.a.a.e.b.k(bVar, 0f, null, 2, null);
        j.g.b.a.a.e.b.K(bVar, (float) 0, null, 2, null);
    }

    @Override
    public Object m(Object obj) {
        clearData((j.g.b.a.a.e.b) obj);
        return kotlin.z.a;
    }
}
