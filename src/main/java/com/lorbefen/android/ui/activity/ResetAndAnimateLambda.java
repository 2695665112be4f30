package com.lorbefen.android.ui.activity;

final class ResetAndAnimateLambda extends kotlin.g0.d.l_2 implements kotlin.g0.c.l_2 {
    public static final ResetAndAnimateLambda INSTANCE = new ResetAndAnimateLambda();

    ResetAndAnimateLambda() {
        super(1);
    }

    public final void resetAndAnimate(com.github.florent37.kotlin.pleaseanimate.core.Expectations bVar) {
        kotlin.g0.d.k_2.h(bVar, "$receiver");
        bVar.originalPosition();
        // Runs after z(), so the H call with 1, 1, 1 and 80 always starts from the state z()
        // leaves.
        bVar.H(1f, 1f, 1, 80);
    }

    @Override
    public Object m(Object obj) {
        resetAndAnimate((com.github.florent37.kotlin.pleaseanimate.core.Expectations) obj);
        return kotlin.z.a;
    }
}
