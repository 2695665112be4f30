/*
 * Stateless singleton one-argument function whose only effect is to call originalPosition() on the
 * Expectations receiver it gets.
 */
package com.lorbefen.android.ui.activity;

final class ResetChartLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ResetChartLambda INSTANCE = new ResetChartLambda();

    ResetChartLambda() {
        super(1);
    }

    public final void reset(com.github.florent37.kotlin.pleaseanimate.core.Expectations expectations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectations, "$receiver");
        expectations.originalPosition();
    }

    @Override
    public Object invoke(Object obj) {
        // A wrong type fails the cast and null fails the check in reset, so Unit is returned only
        // after originalPosition() ran.
        reset((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
