package com.lorbefen.android.ui.activity;

final class ApplyUnitScaleFallbackLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ApplyUnitScaleFallbackLambda INSTANCE = new ApplyUnitScaleFallbackLambda();

    ApplyUnitScaleFallbackLambda() {
        super(1);
    }

    /**
     * Body matches ApplyUnitScaleLambda exactly; both pass 1 to g, so changing one does not change
     * the other.
     */
    public final void applyUnitScaleFallback(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        bVar.alpha(1f);
    }

    @Override
    public Object m(Object obj) {
        applyUnitScaleFallback((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.z.a;
    }
}
