package com.lorbefen.android.ui.adapter

import android.graphics.Paint
import android.view.View
import com.lorbefen.android.R
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

class CheckoutSectionAdapter {


    /**
     * Built with the bound position, event, customer and holder, so a later run still draws the
     * row these values came from.
     */
    inner class UiPostRunnable internal constructor(
        private val position: Int,
        private val eventPair: EventPair,
        private val customerPair: CustomerPair?,
        private val holder: SectionViewHolder
    ) : Runnable {
        override fun run() {
            // Views may only be touched on the main thread, so the actual update is handed to
            // runOnUiThread.
            activity!!.runOnUiThread(ApplyUiUpdateRunnable())
        }

        internal inner class ApplyUiUpdateRunnable : Runnable {
            override fun run() {
                // The log line dereferences customerPair with !!, so a null customerPair throws
                // here before any view changes.
                LogUtils.log(
                    "CheckoutSectionAdapter : updateUINewEvent #$position -> " +
                            "eventPair: " + eventPair.event!!.key + " " +
                            "customerKey: " + eventPair.event!!.customer_key + " " +
                            "customerPair: " + customerPair!!.key + " -> " + customerPair.customer?.name + " :: " + customerPair.key
                )
                // Resources are read through the holder's own view context.
                val context = holder.customerName.context
                // Case 1: an event without a customer; Case 2: everything else
                if (eventPair.event != null
                    && (eventPair.event!!.customer_key == null
                            || eventPair.event!!.customer_key!!.length == 0)
                ) {
                    // An event counts as having no customer when its customer_key is null or
                    // empty.
                    LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 1.")
                    // When expanded, the menu line is hidden and the title text is left as it was.
                    if (expanded) {
                        LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 1-A.")

                        holder.menu.visibility = View.GONE
                    } else {
                        LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 1-B.")

                        // Only this collapsed branch sets a click listener; it routes taps to
                        // updateUINewEvent.
                        holder.customerName.text =
                            activity!!.getString(R.string.title_Event)
                        holder.menu.visibility = View.VISIBLE
                        // In debug mode the prompt also shows the pair key and begin time.
                        if (SalonMainActivity.isDebugMode(activity)) {
                            holder.menu.text = context.resources.getString(
                                R.string.msg_Touch_to_enter
                            ) + eventPair.key + " -> " + eventPair.event!!.begin_at
                        } else {
                            holder.menu.text = context.resources.getString(
                                R.string.msg_Touch_to_enter
                            )
                        }

                        holder.itemView.setSafeOnClickListener { v ->
                            updateUINewEvent(
                                v
                            )
                        }
                    }
                } else {
                    LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 2.")
                    // Debug mode takes precedence over the expanded state and shows both keys.
                    if (SalonMainActivity.isDebugMode(activity)) {
                        LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 2-A.")
                        holder.customerName.text =
                            (context.resources.getString(R.string.desc_No_appointments)
                                    + " " + eventPair.key + "\n " + customerPair.key)
                    } else {
                        if (expanded) {
                            LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 2-B-1.")
                            holder.customerName.text =
                                context.resources.getString(R.string.title_Removed_employee)
                        } else {
                            LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 2-B-2.")
                            holder.customerName.text =
                                context.resources.getString(R.string.desc_No_appointments)
                        }
                    }
                }
                LogUtils.log(
                    "CheckoutSectionAdapter : updateUINewEvent : " + holder.customerName.text.toString()
                )

                // Placeholder image for the customer
                holder.customerImage.setImageResource(R.drawable.ic_person_container)
                // Applied after the placeholder is set, so the filter acts on the placeholder
                // image.
                ViewUtils.applyGrayscaleFilter(holder.customerImage, null, null)

                // Show the current time
                holder.timeAmpm.text =
                    DateFormatter2().formatTimestamp(
                        System.currentTimeMillis() / 1000,
                        "aa\nh:mm"
                    )

                // Hide buttons, status and memo
                holder.buttonLayout.visibility = View.GONE
                holder.eventStatusText.visibility = View.GONE
                holder.eventMemoContainer.visibility = View.GONE
                r.a.a.c.a(
                    holder.menu,
                    ViewUtils.dpToPx(
                        24,
                        context
                    )
                )
                // Clears only the strike-through bit and keeps the other paint flags, because a
                // recycled row may still have it set.
                holder.menu.setPaintFlags(holder.menu.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                // Name, time and image are dimmed to half opacity, while the menu stays fully
                // opaque.
                holder.customerImage.alpha = 0.5f
                holder.timeAmpm.alpha = 0.5f
                holder.customerName.alpha = 0.5f
                holder.menu.alpha = 1.0f
                TextStyler(null, null, holder.customerName)
                TextStyler(null, FontWeight.MEDIUM, holder.menu)
                // The custom colour is applied last, so it overrides the text styling applied just
                // before.
                if (SalonMainActivity.isCustomColorEnabled(activity)) holder.customerName.setTextColor(
                    colors.mListPrimaryColor
                )
            }
        }

    }


}
