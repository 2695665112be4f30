package com.lorbefen.android.ui.activity;

final class ClearChartLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ClearChartLambda INSTANCE = new ClearChartLambda();

    ClearChartLambda() {
        super(1);
    }

    public final void clearData(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bVar, "$receiver");
        // Both static calls pass mask 2 with null, so the second argument takes its default and
        // only the 0 value is supplied.
        bVar.bottomOfItsParent(0f);
        bVar.rightOfItsParent((float) 0);
    }

    @Override
    public Object invoke(Object obj) {
        clearData((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
