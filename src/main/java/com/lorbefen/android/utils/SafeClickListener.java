package com.lorbefen.android.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * This util provides the protection from a fast double click
 * due to the platform specifics the user or the system may quickly click the same view
 * leading to the undesired scenario,
 * such as launching the activity several times.
 * This is simple implementation named "safe click" or "throttle click".
 * Based on the data from [lastClickTime], it debounces, meaning it ignores, all clicks in the [intervalMillis] timespan.
 */
public final class SafeClickListener implements View.OnClickListener {
	private int intervalMillis;
	private final kotlin.jvm.functions.Function1<View, kotlin.Unit> listener;
	private long lastClickTime;
	/**
	 * Some clicks may be rejected in the timespan of [intervalMillis]
	 * @param intervalMillis time that should pass since the initial click,
	 * to mark the next one valid, and to reject all the clicks in between
	 */

	public SafeClickListener(int intervalMillis /* = 1000 */, kotlin.jvm.functions.Function1<? super View, kotlin.Unit> onSafeCLick) {
		this.intervalMillis = intervalMillis;
		this.listener = (kotlin.jvm.functions.Function1<View, kotlin.Unit>)onSafeCLick;
	}

	// Uses the default interval of 1000 ms when bit 0 of the mask is set.
	public SafeClickListener(int intervalMillis, kotlin.jvm.functions.Function1 onSafeCLick, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
		// Example: mask 1 with intervalMillis 0 gives a 1000 ms window.
		this((mask & 1) != 0 ? 1000 : intervalMillis, onSafeCLick);
	}

	@Override
	public void onClick(View it) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "v");
		// The elapsed-realtime clock counts from boot and keeps running in deep sleep, so
		// wall-clock changes cannot shift the window.
		long currentClickTime = SystemClock.elapsedRealtime();
		long interval = currentClickTime - lastClickTime;

		// With lastClickTime starting at 0, the first click passes once the device has been up
		// longer than intervalMillis. Example: interval 1000, click at 5000 then at 5600 gives
		// 600, so the second click is dropped.
		if (interval < intervalMillis) {
			return;
		}

		// The window restarts only on accepted clicks, so a burst of rejected taps does not extend
		// it.
		lastClickTime = SystemClock.elapsedRealtime();
		listener.invoke(it);
	}
}
