package com.lorbefen.android.ui.salons;

import j.g.b.a.a.e.b;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A stateless one-argument function shared through INSTANCE, so no new object is allocated per
 * use.
 */
final class SalonInitializer extends Lambda implements Function1 {
    public static final SalonInitializer INSTANCE = new SalonInitializer();

    SalonInitializer() {
        super(1);
    }

    public final void configure(@NotNull b receiver) {
        receiver.B(80);
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a b or the cast throws. The method returns Unit as Function1
        // requires.
        configure((b) o);
        return Unit.INSTANCE;
    }
}
