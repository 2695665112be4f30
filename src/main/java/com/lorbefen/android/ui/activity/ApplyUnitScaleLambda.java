package com.lorbefen.android.ui.activity;

final class ApplyUnitScaleLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ApplyUnitScaleLambda INSTANCE = new ApplyUnitScaleLambda();

    ApplyUnitScaleLambda() {
        super(1);
    }

    public final void applyUnitScale(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        // Applies a value of exactly 1 to the receiver, the same call ApplyUnitScaleFallbackLambda
        // makes.
        bVar.alpha(1f);
    }

    @Override
    public Object m(Object obj) {
        // The cast throws ClassCastException for any argument that is not a j.g.b.a.a.e.b.
        applyUnitScale((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.z.a;
    }
}
