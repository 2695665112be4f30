package com.lorbefen.android.utils

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.monthview.model.CalendarDay
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.weekview.WeekViewEvent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref

/**
 * Firebase listener for one event node that refills the event popup each time the node changes,
 * writing the parsed event, key and menu text back through the shared refs.
 */
class PopupEventListener(
    private val eventPopup: EventPopup,
    private val dialogView: View,
    private val eventRef: Ref.ObjectRef<Event>,
    private val keyRef: Ref.ObjectRef<String>,
    private val memoRef: Ref.ObjectRef<String>,
    private val prevMenuView: View,
    private val customer: Customer?,
    private val weekEvent: WeekViewEvent?,
    private val salon: Salon?,
    private val isFromList: Boolean,
    private val calendarDay: CalendarDay?,
    private val popupCallback: EventPopup.PopupCallback
) : ValueEventListener {

    override fun onCancelled(p0: DatabaseError) {
        // ignore
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (!dataSnapshot.exists()) {
            // A missing node starts the popup's explode animation, but the code below still runs
            // and fills the dialog from a blank Event.
            eventPopup.popupHelper!!.explode(dialogView.rootView, ExplosionDoneListener(this))
        }
        // Any parse failure or null key leaves an empty Event with the key "error", so later reads
        // of eventRef and keyRef never see stale or null values.
        try {
            eventRef.element = FireModelConverter.convert(dataSnapshot, Event::class.java)!!
            val key = dataSnapshot.key!!
            keyRef.element = key
        } catch (ex: Exception) {
            eventRef.element = Event()
            keyRef.element = "error"
        }

        // Set checkout status to dialog
        CheckoutHelper().setCheckoutStatus(
            eventPopup.activity, eventRef.element,
            dialogView.findViewById<TextView>(R.id.checkout_status),
            DisplayMode.POPUP
        )
        CheckoutHelper().setPopupContent(
            eventPopup.activity,
            eventRef.element,
            null,
            dialogView.findViewById<TextView>(R.id.poptip_body_content)
        )
        val beginTime = Clock().toCalendar(eventRef.element.begin_at)
        val endTime = Clock().toCalendar(eventRef.element.end_at)

        dialogView.findViewById<TextView>(R.id.pop_time).text =
            (Clock().formatTime(beginTime, false) + " (" +
                    Clock().formatDuration(beginTime, endTime, dialogView.context)) + ")"

        TextStyler(
            null,
            null,
            dialogView.findViewById<TextView>(R.id.pop_time)
        )

        val modifiedDetail =
            CheckoutHelper().getMenuText(eventPopup.activity, eventRef.element)
        // The menu text is kept in memoRef so the caller can read the same text shown in the
        // dialog.
        memoRef.element = modifiedDetail
        dialogView.findViewById<TextView>(R.id.pop_menu).text =
            modifiedDetail
        TextStyler(
            null,
            null,
            dialogView.findViewById<TextView>(R.id.pop_menu)
        )
        logger.log("Popup() updateDialog() : updated Event -> ${keyRef.element} -> $modifiedDetail")

        // Check whether a customer is assigned to the event and update the dialog
        if (eventRef.element.customer_key.isNullOrEmpty()) {
            CheckoutSectionFragment.defaultCustomer = Customer()
            CheckoutSectionFragment.defaultCustomer.apply {
                key = "blankCustomer"
                eventPopup.setCustomerKey("blankCustomer")
                name = eventPopup.activity.getString(R.string.btn_Enter_customer)
                dialogView.findViewById<TextView>(R.id.pop_customer_name).text =
                    (CheckoutSectionFragment.defaultCustomer.name)
                TextStyler(
                    null,
                    FontWeight.TITLE,
                    dialogView.findViewById<TextView>(R.id.pop_customer_name)
                )
                eventPopup.updateMemoFrom(eventRef.element, dialogView, keyRef.element!!)
                eventPopup.updateDialogCustomerClick(
                    dialogView,
                    eventRef.element,
                    CheckoutSectionFragment.defaultCustomer,
                    null,
                    prevMenuView
                )
                // Handle that no user selected and display the default user image.
                dialogView.findViewById<CircleImageView>(R.id.pop_customer_image)
                    .setImageResource(R.drawable.ic_person_container)
            }
        } else {

            // The name comes from the customer passed in, not from the event, and is replaced when
            // the customer listener fires.
            dialogView.findViewById<TextView>(R.id.pop_customer_name).text =
                (customer?.name) // Set from being passed
            TextStyler(
                null,
                FontWeight.TITLE,
                dialogView.findViewById<TextView>(R.id.pop_customer_name)
            )

            // This overwrites the shared default customer even when none was passed, so a blank
            // Customer stands in for null.
            CheckoutSectionFragment.defaultCustomer = customer ?: Customer()

            val customerKey = Ref.ObjectRef<String>()
            customerKey.element = customer?.key ?: ""

            logger.log(
                "Popup : UpdateDialogDataAfterDataChanged() : mCustomerModel : ${CheckoutSectionFragment.defaultCustomer.name} -> mCustomerKey : ${customerKey.element}")

            // The reference and listener are kept on eventPopup so that it can detach them later;
            // a null reference leaves no listener registered.
            eventPopup.customerRef = DataService().customerChildRef(
                eventRef.element.salon_key,
                eventRef.element.customer_key
            )

            val customerRef = eventPopup.customerRef
            eventPopup.customerListener = if (customerRef != null) {
                CustomerValueListener(customerKey, this).also { customerRef.addValueEventListener(it) }
            } else {
                null
            }
        }

        // The same customer key check is run again because the branch above covers only the
        // customer header, not the previous visit section.
        if (eventRef.element.customer_key.isNullOrEmpty()) {
            // Set Pre-Visit Record field
            dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                (dialogView.context.getString(R.string.title_event_tip_pre_visit_record) +
                        " " +
                        dialogView.context.getString(R.string.title_event_tip_no_record))

            TextStyler(
                null,
                null,
                dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
            )

            dialogView.findViewById<TextView>(R.id.pop_prev_menu).visibility = View.GONE // previous menu
            dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.GONE
        } else {
            // Get previous visit information
            DataService().customerEventsRef()?.child(eventRef.element.customer_key!!)!!.run {
                // endAt(begin_at - 1) with limitToLast(1) picks the single latest visit that
                // starts strictly before this event, so the event itself is never counted as its
                // own previous visit.
                orderByChild("begin_at").endAt(eventRef.element.begin_at - 1).limitToLast(1)
                    .addListenerForSingleValueEvent(PrevEventListener(this@PopupEventListener))
            }
        }
        // The memo is refreshed once more at the end, so for a blank customer it runs twice.
        eventPopup.updateMemoFrom(eventRef.element, dialogView, keyRef.element!!)
    }
}
