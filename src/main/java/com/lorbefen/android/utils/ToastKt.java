/*
 * Thin helpers that build and show an Android Toast in one call.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastKt {
	public static final void showToast(Context context, CharSequence charSequence, int duration) {
		Toast.makeText(context, charSequence, duration).show();
	}

	// Default-argument variant: bit 2 of the mask selects the default duration.
	public static void showToast(Context context, CharSequence charSequence, int duration, int mask, Object marker) {
		// A set 2 bit replaces the given duration with 1, which is Toast.LENGTH_LONG; marker is
		// not read.
		if ((mask & 2) != 0)
			duration = 1;
		showToast(context, charSequence, duration);
	}
}
