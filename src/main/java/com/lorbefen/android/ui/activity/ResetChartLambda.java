package com.lorbefen.android.ui.activity;

final class ResetChartLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ResetChartLambda INSTANCE = new ResetChartLambda();

    ResetChartLambda() {
        super(1);
    }

    public final void reset(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        // Only z() is called here; ResetAndAnimateLambda adds the H call after it.
        bVar.originalPosition();
    }

    @Override
    public Object m(Object obj) {
        reset((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.z.a;
    }
}
