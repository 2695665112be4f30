/*
 * Stateless singleton one-argument function that marks the Expectations receiver visible and sets
 * its alpha expectation to 1f.
 */
package com.lorbefen.android.ui.activity;

final class ResetScaleLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ResetScaleLambda INSTANCE = new ResetScaleLambda();

    ResetScaleLambda() {
        super(1);
    }

    public final void resetAndScale(com.github.florent37.kotlin.pleaseanimate.core.Expectations expectations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectations, "$receiver");
        // Both expectations go on the same receiver in this order; a null receiver throws above
        // before either is added.
        expectations.visible();
        expectations.alpha(1f);
    }

    @Override
    public Object invoke(Object obj) {
        resetAndScale((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
