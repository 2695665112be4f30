/*
 * Binds one checkout-list row for a customer on the main thread, after CustomerUpdateTask posts it
 * with runOnUiThread. It reads the customer, event and sale from the task. It writes names, menu
 * text, alpha, padding, colors and the avatar into the task's holder, and leaves event/sale status
 * rendering to CheckoutHelper. Row and name clicks go to an ItemClickListener that reads this same
 * task back, so the task's fields must stay valid while the row shows.
 */
package com.lorbefen.android.ui.adapter

import org.jetbrains.anko.bottomPadding

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lorbefen.android.R
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * Task to update customer UI on the main thread
 */
internal class CustomerUpdateRunnable(val task: CustomerUpdateTask) : Runnable {
    override fun run() {
        val holder = task.holder
        val activity = task.adapter.activity
        
        // Get person data
        val customer = task.customerPair?.customer
        // Get event data
        val event = task.eventPair?.event
        
        // Logs the position, customer name, event start as yyyy-MM-dd, and the sale and checkout
        // keys; the !! makes a non-null customer a precondition of the whole method, and a null
        // one throws NullPointerException here.
        LogUtils.log("CheckoutSectionAdapter : updateCustomer : #${task.position} -> customer : ${customer!!.name} / event : ${event?.let { 
            ViewUtils.formatDateWithPattern(it.begin_at, "yyyy-MM-dd") 
        }} sale : ${task.sale?.key} checkout: ${task.checkout?.key}")
        
        // Set basic customer information
        if (task.customerPair!!.key.isNullOrEmpty() && !task.eventPair?.key.isNullOrEmpty()) {
            // Event without customer: show the enter-customer prompt
            if(SalonMainActivity.isExtremeDebug(activity)) {
                // Debug mode adds the event's customer_key on a second line under the prompt.
                holder.customerName.text = "${activity.getString(R.string.btn_Enter_customer)}\n ${task.eventPair?.event?.customer_key}"
            } else {
                holder.customerName.text = activity.getString(R.string.btn_Enter_customer)
            }
            holder.customerImage.clearColorFilter()
            holder.buttonLayout.visibility = View.VISIBLE
            holder.eventStatusText.visibility = View.GONE

            holder.itemView.alpha = 1.0f
            holder.customerImage.alpha = 1.0f
            holder.timeAmpm.alpha = 1.0f
            holder.customerName.alpha = 1.0f
            holder.menu.alpha = 1.0f
            // Alpha, bottom padding and strike-through are reset because this holder may carry
            // values from an earlier bind.
            holder.menu.bottomPadding = ViewUtils.dpToPx(0, task.adapter.context)
            // ANDing with the inverted flag clears only the strike-through bit and keeps every
            // other paint flag.
            holder.menu.paintFlags = holder.menu.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            // An event wins over a sale: with both present, the event's service names are used and
            // the sale is ignored; with neither, the text starts empty.
            var promptMenuText = if (event != null) {
                val temp = CheckoutHelper().getServiceNames2(activity, event)
                CheckoutHelper().updateEventCheckoutView(
                    event, null, holder.menu, holder.buttonLayout,
                    holder.eventStatusText, holder.itemView, holder.eventMemoContainer
                )
                temp
            } else if (task.sale != null) {
                // The cast assumes the price info's third value is a String; any other type throws
                // ClassCastException.
                val temp = CheckoutHelper().getSalePriceInfo(task.sale, task.adapter.context).third as String
                CheckoutHelper().updateEventCheckoutView(
                    null, task.sale, holder.menu, holder.buttonLayout,
                    holder.eventStatusText, holder.itemView, holder.eventMemoContainer
                )
                temp
            } else {
                ""
            }
            // Empty text falls back to the generic sales-service title, so the prompt row never
            // shows a blank menu line.
            if (promptMenuText == "") {
                promptMenuText = activity.getString(R.string.title_sales_service)
            }
            holder.menu.text = promptMenuText
            // In the prompt case the name is clickable too, with the same handler the whole row
            // gets later.
            holder.customerName.setSafeOnClickListener(ItemClickListener(this))
        } else {
            if(SalonMainActivity.isExtremeDebug(activity)) {
                holder.customerName.text = "${customer.name} ${"\n"}${task.eventPair?.event?.customer_key}"
            } else {
                holder.customerName.text = customer.name
            }
        }
        
        // Customer was removed
        if(task.customerPair!!.key == "removedCustomer") {
            holder.customerName.text = activity.getString(R.string.title_Removed_customer)
        }

        // Reset all styling
        holder.customerImage.clearColorFilter()

        // Show the button layout
        holder.buttonLayout.visibility = View.VISIBLE
        
        holder.itemView.alpha = 1.0f
        holder.customerImage.alpha = 1.0f
        holder.timeAmpm.alpha = 1.0f
        holder.customerName.alpha = 1.0f
        holder.menu.alpha = 1.0f
        holder.menu.bottomPadding = ViewUtils.dpToPx(0, task.adapter.context)
        
        // Set menu text based on event or sale
        val menuText = if (event != null) {
            val temp = CheckoutHelper().getServiceNames2(activity, event)
            LogUtils.log("CheckoutSectionAdapter : updateCustomer : NORMAL case : EVENT -> $temp")
            CheckoutHelper().updateEventCheckoutView(
                event, null, holder.menu, holder.buttonLayout,
                holder.eventStatusText, holder.itemView, holder.eventMemoContainer
            )
            temp
        } else if (task.sale != null) {
            val temp = CheckoutHelper().getSalePriceInfo(task.sale, task.adapter.context).third as String
            LogUtils.log("CheckoutSectionAdapter : updateCustomer : NORMAL case : SALE -> $temp")
            CheckoutHelper().updateEventCheckoutView(
                null, task.sale, holder.menu, holder.buttonLayout,
                holder.eventStatusText, holder.itemView, holder.eventMemoContainer
            )
            temp
        } else {
            ""
        }
        holder.menu.text = menuText
        
        // Load customer avatar
        ViewUtils.loadPersonAvatar(
            customer, 
            holder.customerImage, 
            task.adapter.glideRequestManager
        )

        // Apply text styling
        TextStyler(null, FontWeight.TITLE, holder.customerName)
        // The styler objects are built only for their effect on the given views; the instances are
        // not kept.
        TextStyler(null, FontWeight.MEDIUM, holder.menu)
        
        // Apply list colors if enabled
        if (SalonMainActivity.isExtremeAnimationOn(activity)) {
            // Adapter colors apply only when this setting is on; otherwise the text colors stay as
            // already set on the views.
            holder.customerName.setTextColor(task.adapter.colors.mListPrimaryColor)
            holder.menu.setTextColor(task.adapter.colors.mListSecondaryColor)
            holder.memo.setTextColor(task.adapter.colors.mMemoColor)
            // The memo icon and rectangle get the memo color, and the rectangle is drawn at 30%
            // opacity; each lookup goes through memo_container_inner inside the memo container.
            holder.eventMemoContainer.findViewById<LinearLayout>(R.id.memo_container_inner).findViewById<ImageView>(R.id.memo_icon).setColorFilter(task.adapter.colors.mMemoColor)
            holder.eventMemoContainer.findViewById<LinearLayout>(R.id.memo_container_inner).findViewById<ImageView>(R.id.memo_rectangular).setColorFilter(task.adapter.colors.mMemoColor)
            holder.eventMemoContainer.findViewById<LinearLayout>(R.id.memo_container_inner).findViewById<ImageView>(R.id.memo_rectangular).alpha = .3F

        }

        // Set selection state
        holder.itemView.isSelected = false
        
        // Set click listener on the row
        holder.itemView.setSafeOnClickListener(ItemClickListener(this))
        
        // UPDATE MEMO View
        task.eventPair?.let {
            // The memo view is refreshed only when an event pair exists; a null event key is
            // passed as an empty string.
            CheckoutHelper().updateMemoView(it.event,it.key.orEmpty(),customer,holder.eventMemoContainer,holder.memo,holder.pictureContainer,holder.memoImgCount,activity)
        }
    }
}
