/*
 * Used as a dialog callback: invoking it starts an asynchronous save through
 * FirebaseInterface.saveEvent2, marked as a beginAt change, and the reply comes back through an
 * EventPairCallback. The salon key, event key and event are read from their Ref holders only when
 * invoke runs, so whatever the caller has stored in them at that moment is what gets saved. Only a
 * successful reply reaches showSnackbar; a failed one does nothing here.
 */
package com.lorbefen.android.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.lorbefen.android.App
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.weekview.WeekViewEvent
import kotlin.jvm.internal.Ref

// Saves the moved event's new start time and shows a snackbar once the save succeeds.
class EventDialogCallback(
    private val materialDialog: com.afollestad.materialdialogs.MaterialDialog,
    private val calendar: CalendarFragment,
    private val salonKeyRef: Ref.ObjectRef<String?>,
    private val view: View,
    private val customerName: String,
    private val eventKeyRef: Ref.ObjectRef<String>,
    private val eventRef: Ref.ObjectRef<Event>,
    private val weekEvent: WeekViewEvent
): Function1<com.afollestad.materialdialogs.MaterialDialog, Unit> {
    override fun invoke(p1: com.afollestad.materialdialogs.MaterialDialog) {
        openNewEventDialog(p1)
    }

    private fun openNewEventDialog(dialog: com.afollestad.materialdialogs.MaterialDialog) {
    val context: Context = this.materialDialog.getContext()!!
    // The customer pair is null when the event has no customer_key; otherwise it is built from
    // weekEvent, whose key and customer must then be non-null. The event key must also be set, and
    // a null salon key becomes an empty string.
    FirebaseInterface(context).saveEvent2(object : EventPairCallback {
        override fun onResult(success: Boolean, eventPair: EventPair?) {
            if (success) {
                val intent: Intent = Intent()
                // A successful reply must carry the pair, or eventPair!! throws.
                intent.putExtra("EVENT_KEY", eventPair!!.key)
                intent.putExtra("RESULT_NEW_EVENT_OK", eventPair.event)
                showSnackbar(
                    this@EventDialogCallback.calendar,
                    this@EventDialogCallback.view,
                    salonKeyRef.element,
                    "\n$customerName",
                    eventKeyRef.element,
                    false
                ).show()
            }
        }
    }, calendar.appCompatActivity!!,
        SalonPair(salonKeyRef.element.orEmpty(), calendar.getSalon()),
            App.currentEmployeePair, EventPair(eventKeyRef.element!!, eventRef.element),
            if (eventRef.element.customer_key.isNullOrEmpty()) null else CustomerPair(
                weekEvent.customerKey!!,
            weekEvent.customer!!)
        , ReservationEvent.beginAt_changed)
}
}
