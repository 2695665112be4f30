package com.lorbefen.android.ui.salons;

import android.view.Gravity;

import com.github.florent37.kotlin.pleaseanimate.core.Expectations;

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

    public final void configure(@NotNull Expectations receiver) {
        receiver.outOfScreen(Gravity.BOTTOM);
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be an Expectations or the cast throws. The method returns Unit as Function1
        // requires.
        configure((Expectations) o);
        return Unit.INSTANCE;
    }
}
