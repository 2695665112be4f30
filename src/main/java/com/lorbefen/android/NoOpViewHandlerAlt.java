/*
 * A one-argument function object that rejects a null View and otherwise ignores it, always
 * returning Unit; INSTANCE is a shared instance.
 */
package com.lorbefen.android;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class NoOpViewHandlerAlt extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final NoOpViewHandlerAlt INSTANCE = new NoOpViewHandlerAlt();

    NoOpViewHandlerAlt() {
        super(1);
    }

    public final void consumeView(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        // Passing anything other than a View fails this cast with a ClassCastException.
        consumeView((View) o);
        return Unit.INSTANCE;
    }
}
