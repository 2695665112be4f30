/*
 * Supplies a shared, stateless one-argument function that takes a pleaseanimate Expectations
 * receiver, sets its alpha expectation to 1f and returns Unit; the INSTANCE singleton serves every
 * caller because nothing is stored.
 */
package com.lorbefen.android.ui.activity;

final class ApplyUnitScaleFallbackLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ApplyUnitScaleFallbackLambda INSTANCE = new ApplyUnitScaleFallbackLambda();

    ApplyUnitScaleFallbackLambda() {
        super(1);
    }

    /**
     * Body matches ApplyUnitScaleLambda exactly; both pass 1 to alpha, so changing one does not change
     * the other.
     */
    public final void applyUnitScaleFallback(com.github.florent37.kotlin.pleaseanimate.core.Expectations expectations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectations, "$receiver");
        expectations.alpha(1f);
    }

    @Override
    public Object invoke(Object obj) {
        // An argument that is not an Expectations fails this cast with ClassCastException, and a
        // null one fails the non-null check before alpha is touched.
        applyUnitScaleFallback((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
