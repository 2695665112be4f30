package com.lorbefen.android;

import android.view.View;

import kotlin.g0.d.k_2;
import kotlin.g0.d.l_2;
import kotlin.z;

/**
 * Behaves the same as NoOpViewHandler: the View is checked for null and Unit is returned.
 */
final class NoOpViewHandlerAlt extends l_2 implements kotlin.g0.c.l_2 {
    public static final NoOpViewHandlerAlt INSTANCE = new NoOpViewHandlerAlt();

    NoOpViewHandlerAlt() {
        super(1);
    }

    /**
     * Apart from the check on the argument for null, nothing else happens.
     */
    public final void consumeView(View it) {
        k_2.h(it, "it");
    }

    @Override
    public Object m(Object o) {
        // A non-View argument fails this cast with ClassCastException.
        consumeView((View) o);
        return z.a;
    }
}
