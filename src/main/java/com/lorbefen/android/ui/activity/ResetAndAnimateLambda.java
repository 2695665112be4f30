/*
 * Stateless singleton one-argument function that returns an Expectations receiver to its original
 * position, then adds a scale expectation, and returns Unit.
 */
package com.lorbefen.android.ui.activity;

final class ResetAndAnimateLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ResetAndAnimateLambda INSTANCE = new ResetAndAnimateLambda();

    ResetAndAnimateLambda() {
        super(1);
    }

    public final void resetAndAnimate(com.github.florent37.kotlin.pleaseanimate.core.Expectations expectations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectations, "$receiver");
        expectations.originalPosition();
        // Runs after originalPosition(), so the scale call with 1, 1, 1 and 80 always starts from the state originalPosition()
        // leaves.
        expectations.scale(1f, 1f, 1, 80);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-Expectations argument fails this cast, and null fails the check in resetAndAnimate
        // before either expectation is added.
        resetAndAnimate((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.Unit.INSTANCE;
    }
}
