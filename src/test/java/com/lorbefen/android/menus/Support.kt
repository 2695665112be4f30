/*
 * Helpers shared by the menu tests. popupRoots finds windows opened outside an activity's own
 * views, turnWheelOneRowDown moves a picker wheel by a tap, and awaitReply polls until a reply
 * from a worker thread has reached the screen.
 */
package com.lorbefen.android.menus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.lorbefen.android.R
import com.lorbefen.android.picker.PickerView

/** The views shown in windows of their own (popups), oldest first. */
@Suppress("UNCHECKED_CAST")
internal fun popupRoots(): List<View> {
    // The window manager singleton's private mViews list holds the root view of every added
    // window; it is read by reflection.
    val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>).toList()
}

/** A tap below the middle of [popup]'s wheel ([picker]), which turns it one row down; [idle] lets the wheel settle. */
internal fun turnWheelOneRowDown(popup: View, idle: (Long) -> Unit, picker: View = popup.findViewById<PickerView>(R.id.pickerView)) {
    // The tap lands at 70% of the wheel's height: for a 500 px wheel, at 250 + 100 = 350 px, below
    // the middle row.
    val below = picker.height / 2f + picker.height / 5f
    val time = SystemClock.uptimeMillis()
    picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, below, 0))
    picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, below, 0))
    // Each size is at least 1 px, because a bitmap cannot be created with a zero width or height.
    val canvas = Canvas(Bitmap.createBitmap(popup.width.coerceAtLeast(1), popup.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
    // Twenty rounds of 30 ms idle, each followed by a draw, give the wheel about 600 ms of frames
    // to settle.
    repeat(20) { idle(30); popup.draw(canvas) }
}

/** Waits (at most 2 s) for a cloud call's reply, which comes back to the screen through a worker thread. */
internal fun awaitReply(idle: (Long) -> Unit, done: () -> Boolean) {
    // At most 100 rounds of 20 ms sleep plus 20 ms idle; a timeout does not fail here, so the
    // caller's own assertion reports it.
    repeat(100) { if (done()) return; Thread.sleep(20); idle(20) }
}
