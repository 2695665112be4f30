/*
 * Shows a list of menu rows for checkout, each with a name, a deduction count and the remaining
 * ticket count. onCreateViewHolder inflates the row layout, the holder caches its views, and
 * onBindViewHolder fills them. Rows whose second value is not a TicketServiceTicketPair only get
 * the reserve label hidden and the name styled. The context passed in must be an
 * AppCompatActivity, because binding casts it.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MenuRegistrationResult
import com.lorbefen.android.utils.TextStyler

class CheckoutEditAdapter2(
    private val items: ArrayList<out Pair<String, TicketServiceTicketPair?>>,
    event: Event, customer: Customer, private val context: Context,
): RecyclerView.Adapter<CheckoutEditAdapter2.CheckoutEditViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    inner class CheckoutEditViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val priceText: TextView = v.findViewById(R.id.priceTxt)
        val serviceName: TextView = v.findViewById(R.id.serviceName)
        val reserveText: TextView = v.findViewById(R.id.isReserve)
        val countText: TextView = v.findViewById(R.id.count_text)
        /**
         * Only the visibility is set, so the ImageView is kept as a plain View.
         */
        val assetIcon: View = v.findViewById<ImageView>(R.id.asset_icon)

        init {
            // The count container is looked up but not kept
            v.findViewById<ConstraintLayout>(R.id.btn_count_container)
        }
    }

    override fun onBindViewHolder(holder: CheckoutEditViewHolder, position: Int) {
        val ticketServiceItem = items[position]

        // Holders are recycled, so the reserve label is hidden again on every bind.
        holder.reserveText.visibility = View.GONE

        // The type check also rejects null, and the String in first is never read.
        if (ticketServiceItem.second is TicketServiceTicketPair) {
            var pairItem = ticketServiceItem.second as TicketServiceTicketPair
            var ticketService = pairItem.ticketService
            var ticket = pairItem.ticket
            var ticketKey = ticket?.key ?: "error"
            LogUtils.log("CheckoutEditAdapter : #$position ::  TicketServiceTicketPair : ${ticket?.key} -> ticket: ${ticket?.name} -> ticketService: ${ticketService.name} count:${ticketService.count} ")
            holder.assetIcon.visibility = View.VISIBLE
            holder.serviceName.text = ticketService.name.toString()
            holder.countText.text = ticketService.count.toString()

            if (ticketKey == MenuRegistrationResult.NOT_HAVE.name
                || ticketKey == MenuRegistrationResult.REMOVED.name
                || ticketKey == MenuRegistrationResult.OVER_MAX_COUNT.name
                || ticketKey == MenuRegistrationResult.EXPIRED.name) {
                // A ticket key equal to one of these result names marks a menu the customer cannot
                // deduct from, so the name is dimmed and the remaining-count text is cleared. A missing
                // ticket falls back to "error", which is not in this list, so it takes the normal
                // branch.
                holder.serviceName.alpha = 0.3f
                holder.priceText.text = ""
            } else {
                // Resets the alpha a recycled, dimmed holder may still carry.
                holder.serviceName.alpha = 1f

                var remainTitle  = context.getString(R.string.value_remains_common)
                var timesTitle = context.getString(R.string.unit_Times)
                // With init_max_count 10, this gives "(" + "10" + the times unit + ")".
                var maxCountValue = "("+ ticket?.init_max_count  +timesTitle+")"

                var myCount = 0
                if (ticket?.max_count != null) {

                }
                // myCount stays 0 when there is no ticket. For example, 3 remaining of 10 gives
                // the remains title + "3" + unit + "(10" + unit + ")".
                if (ticket != null) {
                    myCount = CheckoutHelper().getRemainingTicketCount(ticket)
                }

                val priceText = remainTitle+myCount.toString()+timesTitle + maxCountValue
                holder.priceText.text = priceText

                // Replaces the bare count set above with the count, the unit and the deduction
                // title.
                holder.countText.text =  "${ticketService.count}" + context.getString(R.string.unit_Times) + " " + context.getString(R.string.title_deduction)
            }
            TextStyler(null, null,holder.priceText )
        }


        // The cast throws ClassCastException if the context is not an AppCompatActivity. The name
        // is bolded on every row, including rows without a pair.
        if(SalonMainActivity.isExtremeBold(context as AppCompatActivity)){
            TextStyler(null, FontWeight.BOLD, holder.serviceName )
        }else{
            TextStyler(null, null, holder.serviceName )
        }
    }

    /**
     * The view is inflated with the parent's context rather than the stored one, and attachToRoot
     * is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckoutEditViewHolder {
        val context = parent.context
        val v = LayoutInflater.from(context).inflate(R.layout.item_checkout_confirm_ticket, parent, false)
        return CheckoutEditViewHolder(v)
    }

}
