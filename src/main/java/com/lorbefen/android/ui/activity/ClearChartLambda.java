package com.lorbefen.android.ui.activity;

final class ClearChartLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ClearChartLambda INSTANCE = new ClearChartLambda();

    ClearChartLambda() {
        super(1);
    }

    public final void clearData(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        // Both static calls pass mask 2 with null, so the second argument takes its default and
        // only the 0 value is supplied.
        bVar.bottomOfItsParent(0f);
        bVar.rightOfItsParent((float) 0);
    }

    @Override
    public Object m(Object obj) {
        clearData((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.z.a;
    }
}
