package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.lorbefen.android.R
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.effect.ExplosionEffect
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.weekview.WeekViewEvent
import com.lorbefen.android.widget.SwipeDirection
import com.lorbefen.android.widget.SwipeDismissDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

class EventPopup {

    private class AnimationEndListener(
        private val callback: AnimationCallback
    ) : AnimatorListenerAdapter() {
        /**
         * The animation always reports itself as finished, including when it ends early after a
         * cancel.
         */
        override fun onAnimationEnd(animation: Animator) {
            callback.onFinished(true)
        }
    }

    private class CustomerClickHandler(
        private val popup: EventPopup,
        private val customer: Customer?,
        private val sourceView: View?,
        private val event: Event?,
        private val dialogView: View,
        private val employee: Employee?
    ) : (View) -> Unit {

        override fun invoke(view: View) {
            handleClick(view)
        }

        fun handleClick(view: View) {
            // With no customer at all, a click opens the employee's own events, and does nothing
            // when the employee is also null.
            if (customer == null) {
                employee?.let { emp ->
                    DesignerEventsActivityArgs(emp).start(popup.activity!!)
                }
                return
            }

            // Real customers open their event history; the "blankCustomer" and "removedCustomer"
            // sentinels fall through to customer selection instead, since there is no record to
            // show.
            if (customer.key != "blankCustomer" &&
                customer.key != "removedCustomer"
            ) {
                // Navigation is deferred until the swipe dialog reports its dismissal, so the next
                // screen starts only after the popup has closed and only when isValid is true.
                popup.swipeDialog.setDismissCallback(
                    TransitionValidationCallback(
                        this@CustomerClickHandler
                    )
                )
                return
            }

            popup.employee?.let { emp ->
                popup.swipeDialog.setDismissCallback(
                    ModifyValidationCallback(emp, this@CustomerClickHandler)
                )
            }
        }

        private class TransitionValidationCallback(
            private val handler: CustomerClickHandler
        ) : SwipeDismissDialog.BooleanCallback {
            override fun onResult(isValid: Boolean) {
                LogUtils.log(
                    "Popup : updateEditButton : modifyButton Clicked! : swipeObject dismiss -> isValid : $isValid"
                )
                if (isValid) {
                    // Clearing the selection and restoring the source view first keeps the week
                    // view from showing a stale highlight once the new screen returns.
                    handler.sourceView?.let { view ->
                        if (view.isSelected) {
                            handler.sourceView?.isSelected = false
                            handler.popup.restoreSourceView(
                                null,
                                null,
                                handler.sourceView,
                                false,
                                null
                            )
                        }
                    }
                    val sharedView = handler.dialogView
                        .findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pop_customer_image)
                    // The avatar is captured from the drawing cache and sent as PNG bytes at
                    // quality 100, which PNG ignores since it is lossless. If the cache is null,
                    // an empty array is sent.
                    sharedView.buildDrawingCache()
                    val bitmap = sharedView.drawingCache
                    val stream = ByteArrayOutputStream()
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val imageByteArray = stream.toByteArray()

                    // Reusing the image view's transition name ties the shared-element animation
                    // to the same view on the target screen.
                    val transition = androidx.core.util.Pair.create(
                        sharedView as View,
                        androidx.core.view.ViewCompat.getTransitionName(
                            handler.dialogView.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pop_customer_image)
                        )
                    )
                    val options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                        handler.dialogView.context as Activity,
                        transition
                    )
                    val args = CustomerEventsArgs(
                        handler.customer,
                        imageByteArray,
                        androidx.core.view.ViewCompat.getTransitionName(
                            handler.dialogView.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pop_customer_image)
                        )
                    )
                    args.startWith (
                        handler.popup.activity!!,
                        CustomerEventsActivity.requestCode,
                        options.toBundle()!!
                    )
                }
            }
        }

        private class ModifyValidationCallback(
            private val employee: Employee,
            private val handler: CustomerClickHandler
        ) : SwipeDismissDialog.BooleanCallback {
            override fun onResult(isValid: Boolean) {
                LogUtils.log(
                    "Popup : updateEditButton : modifyButton Clicked! : swipeObject dismiss -> isValid : $isValid"
                )
                if (isValid) {
                    handler.sourceView?.let { view ->
                        if (view.isSelected) {
                            handler.sourceView?.isSelected = false
                            handler.popup.restoreSourceView(
                                null,
                                null,
                                handler.sourceView,
                                false,
                                null
                            )
                        }
                    }
                    // 881 is passed both into the args and as the request code, so the result can
                    // be matched when it comes back.
                    CustomerSelectActivityArgs(
                        881,
                        employee,
                        null,
                        handler.event,
                        null,
                        null
                    ).startForResult(
                        handler.popup.activity,
                        881
                    )
                }
            }
        }
    }

    private class PopupEventListener(
        private val popup: EventPopup,
        private val dialogView: View,
        private val eventRef: Ref.ObjectRef<Any?>,
        private val eventKeyRef: Ref.ObjectRef<String?>,
        private val anchorView: View?,
        private val weekViewEvent: WeekViewEvent?,
        private val salon: Salon,
        private val showAnimation: Boolean,
        private val sourceCallback: View?,
        private val popupCallback: AnimationCallback?
    ) {

        private class CustomerValueListener(
            private val customerKeyRef: Ref.ObjectRef<String?>,
            private val listener: PopupEventListener
        ) : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    try {
                        // defaultCustomer is shared static state on CheckoutSectionFragment; every
                        // branch below overwrites it, so later readers see the customer of the
                        // most recently opened popup.
                        CheckoutSectionFragment.defaultCustomer = FireModelConverter.convert(
                            snapshot,
                            Customer::class.java
                        )!!
                        CheckoutSectionFragment.defaultCustomer.key = snapshot.key!!
                        customerKeyRef.element = snapshot.key!!
                    } catch (e: Exception) {
                        CheckoutSectionFragment.defaultCustomer = Customer()
                        CheckoutSectionFragment.defaultCustomer.key = "errorCustomer"
                        CheckoutSectionFragment.defaultCustomer.name =
                            listener.popup.context.getString(R.string.title_Removed_customer)
                        customerKeyRef.element = "errorCustomer"
                    }

                    LogUtils.log(
                        "Popup() 607 updateDialog() : updated Customer -> ${CheckoutSectionFragment.defaultCustomer.name} : ${CheckoutSectionFragment.defaultCustomer.key} "
                    )
                } else {
                    // A missing customer node means either the event never had a customer_key
                    // ("blankCustomer") or it points at a deleted record ("removedCustomer");
                    // these sentinel keys are what CustomerClickHandler checks to decide between
                    // opening the customer's history and picking a new customer.
                    val existingCustomerKey = (listener.eventRef.element as Event).customer_key
                    if (existingCustomerKey.isNullOrEmpty()) {
                        CheckoutSectionFragment.defaultCustomer = Customer()
                        CheckoutSectionFragment.defaultCustomer.name =
                            listener.popup.activity!!.getString(R.string.btn_Enter_customer)
                        CheckoutSectionFragment.defaultCustomer.key = "blankCustomer"
                        customerKeyRef.element = "blankCustomer"
                    } else {
                        CheckoutSectionFragment.defaultCustomer = Customer()
                        CheckoutSectionFragment.defaultCustomer.uid = "error"
                        CheckoutSectionFragment.defaultCustomer.name =
                            listener.popup.context.getString(R.string.title_Removed_customer)
                        CheckoutSectionFragment.defaultCustomer.key = "removedCustomer"
                        customerKeyRef.element = "removedCustomer"
                    }
                }

                // These three updates always run after defaultCustomer and customerKeyRef are
                // settled in one of the branches above, so they never see a stale customer from a
                // previous popup.
                listener.popup.updateCustomerInfoFrom(
                    listener.eventRef.element as Event,
                    CheckoutSectionFragment.defaultCustomer,
                    null,
                    listener.anchorView
                )
                listener.popup.updateMemoFrom(
                    listener.eventRef.element as Event,
                    listener.dialogView,
                    listener.eventKeyRef.element!!
                )
                listener.popup.setupEventClickFrom(
                    listener.weekViewEvent,
                    listener.dialogView.findViewById<View>(R.id.edit_container),
                    null,
                    null,
                    listener.eventRef.element as Event,
                    CheckoutSectionFragment.defaultCustomer,
                    listener.salon,
                    listener.popup.employee!!,
                    listener.dialogView.findViewById<CircleImageView>(R.id.pop_customer_image),
                    listener.anchorView,
                    listener.showAnimation,
                    listener.sourceCallback,
                    listener.popupCallback
                )
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }

        private class ExplosionCompleteListener(
            private val listener: PopupEventListener
        ) : ExplosionEffect.OnCompleteListener {
            override fun onComplete(done: Boolean) {
                // Only a finished explosion dismisses the popup; animation is turned off and the
                // direction set to bottom so the dialog closes at once, without a second swipe
                // animation.
                if (done) {
                    LogUtils.log("EXPLOSION DONE !")
                    listener.popup.swipeDialogBuilder.setAnimated(false)
                        .setDismissDirection(SwipeDirection.BOTTOM)
                    listener.popup.swipeDialogBuilder.dismiss()
                }
            }
        }

        private class PrevEventListener(
            private val listener: PopupEventListener
        ) : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var lastEvent = Event()
                listener.dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.GONE

                if (snapshot.exists()) {
                    // Children are visited in snapshot order and each successful conversion
                    // overwrites lastEvent, so the last convertible child wins; children that fail
                    // to convert are skipped and leave the previous value in place.
                    for (eventSnapshot in snapshot.children) {
                        try {
                            lastEvent =
                                FireModelConverter.convert(eventSnapshot, Event::class.java)!!
                        } catch (e: Exception) {
                            continue
                        }

                        try {
                            eventSnapshot.key!!
                        } catch (e: Exception) {
                        }
                    }

                    // An event with neither services nor ticket services counts as no previous
                    // visit; this also covers the case where every child failed to convert and
                    // lastEvent is still the empty Event().
                    if (lastEvent.services == null && lastEvent.ticket_service_list == null) {
                        listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                            "${listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)} ${listener.dialogView.context.getString(R.string.title_event_tip_no_record)}"
                        listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                            .visibility = View.GONE
                    } else {
                        val serviceNames = CheckoutHelper()
                            .getServiceNames2(listener.popup.activity, lastEvent)
                        LogUtils.log(
                            "Popup() 696 updateDialog() : updated Prev Event -> ${serviceNames} "
                        )
                        // Service names are shown only when the current event has a customer; an
                        // empty name string or a missing customer_key falls back to the "no
                        // record" title.
                        if (serviceNames != "" && !((listener.eventRef.element as Event).customer_key.isNullOrEmpty())) {
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                                listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu).text =
                                serviceNames
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                                .visibility = View.VISIBLE
                        } else {
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                                "${listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)} ${listener.dialogView.context.getString(R.string.title_event_tip_no_record)}"
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                                .visibility = View.GONE
                        }
                    }

                    // The styling is posted back to the UI thread because TextStyler touches
                    // views; when the activity is gone, styling is skipped.
                    listener.popup.activity?.let { activity ->
                        Thread {
                            activity.runOnUiThread {
                                TextStyler(
                                    null,
                                    null,
                                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                                )
                                TextStyler(
                                    null,
                                    null,
                                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
                                )
                            }
                        }.start()
                    }
                } else {
                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                        "${listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)} ${listener.dialogView.context.getString(R.string.title_event_tip_no_record)}"
                    TextStyler(
                        null,
                        null,
                        listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
                    )
                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                        .visibility = View.GONE
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
    }


}
