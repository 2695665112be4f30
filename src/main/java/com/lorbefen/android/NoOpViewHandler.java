/*
 * A one-argument function object that takes a View, throws if it is null and otherwise does
 * nothing, returning Unit; INSTANCE is a shared instance.
 */
package com.lorbefen.android;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class NoOpViewHandler extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final NoOpViewHandler INSTANCE = new NoOpViewHandler();

    NoOpViewHandler() {
        super(1);
    }

    public final void consumeView(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object o) {
        // A non-View argument fails this cast with a ClassCastException.
        consumeView((View) o);
        return Unit.INSTANCE;
    }
}
