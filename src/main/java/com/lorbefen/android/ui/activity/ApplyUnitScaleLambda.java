/*
 * Stateless singleton one-argument function that adds an alpha expectation of 1f to the
 * Expectations receiver it is handed, then returns Unit.
 */
package com.lorbefen.android.ui.activity;

final class ApplyUnitScaleLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ApplyUnitScaleLambda INSTANCE = new ApplyUnitScaleLambda();

    ApplyUnitScaleLambda() {
        super(1);
    }

    public final void applyUnitScale(com.github.florent37.kotlin.pleaseanimate.core.Expectations expectations) {
        // A null receiver throws here, so alpha(1f) is only reached with a real Expectations.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectations, "$receiver");
        expectations.alpha(1f);
    }

    @Override
    public Object invoke(Object obj) {
        applyUnitScale((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
