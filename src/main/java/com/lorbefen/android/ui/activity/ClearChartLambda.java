/*
 * Stateless singleton one-argument function that gives a pleaseanimate Expectations receiver two
 * expectations, bottomOfItsParent and rightOfItsParent, each with 0f.
 */
package com.lorbefen.android.ui.activity;

final class ClearChartLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ClearChartLambda INSTANCE = new ClearChartLambda();

    ClearChartLambda() {
        super(1);
    }

    public final void clearData(com.github.florent37.kotlin.pleaseanimate.core.Expectations expectations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectations, "$receiver");
        // Both calls go to the same receiver, so the two expectations are added together; a null
        // receiver throws above before either runs.
        expectations.bottomOfItsParent(0f);
        expectations.rightOfItsParent(0f);
    }

    @Override
    public Object invoke(Object obj) {
        clearData((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
