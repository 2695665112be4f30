/*
 * Posts its work to the activity's UI thread, so run may be called from any thread. Each view is
 * looked up again in the fragment's mView on every access; a missing view skips its step, while a
 * null mView throws. The shimmer overlay only has its alpha set to 0, while the draggable box is
 * both made transparent and set to GONE.
 */
package com.lorbefen.android.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.weekview.WeekView

// Fades out the shimmer overlay and, unless the week view is being dragged, hides the draggable box.
class HideOverlaysRunnable (
private val activity: AppCompatActivity,
private val calendar: CalendarFragment): Runnable {
    override fun run() {
        activity.runOnUiThread(
            object : Runnable {
                override fun run() {
                    // Alpha is written only when it is not already 0, so repeated runs leave
                    // already-hidden views untouched.
                    if (calendar.mView!!.findViewById<View?>(R.id.shimmer_view_layout) != null) {
                        if ((calendar.mView!!.findViewById<View?>(R.id.shimmer_view_layout) as FrameLayout).alpha != 0f) {
                            (calendar.mView!!.findViewById<View?>(R.id.shimmer_view_layout) as FrameLayout).alpha =
                                0f
                        }
                    }
                    if (calendar.mView!!.findViewById<View?>(R.id.weekView) != null) {
                        // Both DRAGGING and EVENT_DRAGGING leave the box as it is; any other drag
                        // state lets it be hidden.
                        if (((calendar.mView!!.findViewById<View?>(R.id.weekView) as WeekView).dragState != WeekView.DragState.DRAGGING) &&
                            ((calendar.mView!!.findViewById<View>(R.id.weekView) as WeekView).dragState != WeekView.DragState.EVENT_DRAGGING)
                        ) {
                            if (calendar.mView!!.findViewById<View?>(R.id.draggable_box_view) != null) {
                                // Visibility becomes GONE only when alpha was non-zero, so a box
                                // that is already transparent but still visible keeps its place in
                                // the layout.
                                if ((calendar.mView!!.findViewById<View?>(R.id.draggable_box_view) as LinearLayout).alpha != 0f) {
                                    (calendar.mView!!.findViewById<View?>(R.id.draggable_box_view) as LinearLayout).alpha = 0f
                                    (calendar.mView!!.findViewById<View?>(R.id.draggable_box_view) as LinearLayout).visibility =
                                        View.GONE
                                }
                            }
                        }
                    }
                }
            })
    }
}
