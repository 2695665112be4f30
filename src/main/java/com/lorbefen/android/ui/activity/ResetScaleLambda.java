package com.lorbefen.android.ui.activity;

final class ResetScaleLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ResetScaleLambda INSTANCE = new ResetScaleLambda();

    ResetScaleLambda() {
        super(1);
    }

    public final void resetAndScale(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bVar, "$receiver");
        // L() runs before g(1f), so the value of 1 is applied after L, not overwritten by it.
        bVar.visible();
        bVar.alpha(1f);
    }

    @Override
    public Object invoke(Object obj) {
        resetAndScale((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
