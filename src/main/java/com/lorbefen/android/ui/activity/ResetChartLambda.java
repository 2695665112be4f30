package com.lorbefen.android.ui.activity;

final class ResetChartLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ResetChartLambda INSTANCE = new ResetChartLambda();

    ResetChartLambda() {
        super(1);
    }

    public final void reset(j.g.b.a.a.e.b bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        // Only z() is called here; ResetAndAnimateLambda adds the H call after it.
        bVar.z();
    }

    @Override
    public Object m(Object obj) {
        reset((j.g.b.a.a.e.b) obj);
        return kotlin.z.a;
    }
}
