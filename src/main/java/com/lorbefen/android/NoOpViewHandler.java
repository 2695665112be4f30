package com.lorbefen.android;

import android.view.View;

import kotlin.g0.d.k_2;
import kotlin.g0.d.l_2;
import kotlin.z;

/**
 * A one-argument function that checks that its View is not null and then returns Unit without
 * changing anything.
 */
final class NoOpViewHandler extends l_2 implements kotlin.g0.c.l_2 {
    public static final NoOpViewHandler INSTANCE = new NoOpViewHandler();

    NoOpViewHandler() {
        super(1);
    }

    /**
     * The only effect is the check on the argument for null.
     */
    public final void consumeView(View it) {
        k_2.h(it, "it");
    }

    @Override
    public Object m(Object o) {
        consumeView((View) o);
        return z.a;
    }
}
