package com.lorbefen.android.utils;

import android.view.View;

/**
 * Provides extension for the [android.view.View] to easily set the common double click
 * protection on it.
 */

public final class SafeClickKt {
	/**
	 * Drop-in replacement for the [View.setOnClickListener].
	 * It prevents any further clicking for the default interval of 1000 millis.
	 * @param onSafeClick (View) -> Unit is a lambda executed in the safe click manner
	 */
	public static final void setSafeOnClickListener(View v, final kotlin.jvm.functions.Function1<? super View, kotlin.Unit> onSafeClick) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onSafeClick, "onSafeClick");
		// Passing mask 1 makes the interval argument 0 ignored, so the window is the default 1000
		// ms.
		v.setOnClickListener(new SafeClickListener(0, new kotlin.jvm.functions.Function1<View, kotlin.Unit>() {
			 void handleClick (View it) {
				kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
				// The outer callback runs only for clicks that pass the throttle.
				onSafeClick.invoke(it);
			}
             @Override
            public kotlin.Unit invoke(View o) {
                handleClick (o);
                // The callback result is discarded; the return value exists only to fit the
                // function type.
                return kotlin.Unit.INSTANCE;
            }
		}, 1, null));
	}
}
