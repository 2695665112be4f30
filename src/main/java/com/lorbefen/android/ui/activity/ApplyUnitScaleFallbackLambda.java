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
    public final void applyUnitScaleFallback(j.g.b.a.a.e.b bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        bVar.g(1f);
    }

    @Override
    public Object m(Object obj) {
        applyUnitScaleFallback((j.g.b.a.a.e.b) obj);
        return kotlin.z.a;
    }
}
