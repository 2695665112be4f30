package com.lorbefen.android.ui.activity;

final class ResetScaleLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ResetScaleLambda INSTANCE = new ResetScaleLambda();

    ResetScaleLambda() {
        super(1);
    }

    public final void resetAndScale(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        // L() runs before g(1f), so the value of 1 is applied after L, not overwritten by it.
        bVar.visible();
        bVar.alpha(1f);
    }

    @Override
    public Object m(Object obj) {
        resetAndScale((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.z.a;
    }
}
