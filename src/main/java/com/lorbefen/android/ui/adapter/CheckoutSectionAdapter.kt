/*
 * Shows a list of days, each followed by its checkout rows for events and sales, as a RecyclerView
 * adapter whose `items` list decides the count, view type, stable id and content of every row.
 * Header rows show a day's totals, footer rows start hidden, and body rows are drawn from a sale
 * or, failing that, an event. Event rows with a customer key load that customer once from
 * Firebase, then install their click handlers and the checkout button. Rows of events without a
 * customer are finished on the UI thread from a short-lived background thread, and
 * `onBindViewHolder` resets what that step changes on recycled holders. `setItems` and
 * `setDayModels` only replace the stored lists, so the caller must notify the adapter afterwards;
 * `setPalette` notifies by itself.
 */
package com.lorbefen.android.ui.adapter

import org.jetbrains.anko.bottomPadding
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Sale
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.DateUtils
import com.lorbefen.android.utils.EventCheckoutType
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref
import android.graphics.Paint
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.RequestManager
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.ColorsCheckout
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.PlanType
import com.lorbefen.android.utils.formatCurrency
import androidx.palette.graphics.Palette

/**
 * `items` is the only list read while binding; header rows take their day from each item's own
 * `dayModel`, and `palette` only tints `colors.mAccentColor`.
 */
class CheckoutSectionAdapter(
    val activity: AppCompatActivity,
    val listener: OnCheckoutClickListener,
    private val planType: PlanType,
    private var dayModels: ArrayList<CheckoutDayModel>,
    private var items: ArrayList<CheckoutItem>,
    val context: Context,
    private val salon: Salon,
    val glideRequestManager: RequestManager,
    private var palette: Palette?
): SectionAdapter() {


    /**
     * `MoreEventsListener` starts this on a new thread when more events exist; the thread only
     * hands `ShowItemAnimation` to the UI thread, where views may be touched.
     */
    private inner class ShowItemTask(holder2: RecyclerView.ViewHolder): Runnable {

        val holder: RecyclerView.ViewHolder = holder2

        override fun run() {
            activity.runOnUiThread(ShowItemAnimation(holder))
        }

        /**
         * Acts only while the row is `GONE`, so repeated data changes do not replay the animation
         * on a row already shown; it grows from 0 alpha and 95% scale to full size over 300 ms,
         * with an overshoot.
         */
        inner class ShowItemAnimation(holder2: RecyclerView.ViewHolder): Runnable {

            val holder: RecyclerView.ViewHolder = holder2

            override fun run() {
                if  (holder.itemView.visibility == View.GONE) {
                    holder.itemView.visibility = View.VISIBLE
                    holder.itemView.alpha = 0f
                    holder.itemView.scaleX = 0.95f
                    holder.itemView.scaleY = 0.95f
                    holder.itemView.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setInterpolator(OvershootInterpolator())
                        .setDuration(300)
                        .start()
                }
            }

        }
    }

    /**
     * Being a nested class without `inner`, it cannot reach the adapter, so the activity is passed
     * in to get back to the UI thread.
     */
    private class HideItemTask(holder2: RecyclerView.ViewHolder, activity2: AppCompatActivity): Runnable {

        val holder: RecyclerView.ViewHolder = holder2
        val activity: AppCompatActivity = activity2

        override fun run() {
            activity.runOnUiThread{
                holder.itemView.visibility = View.GONE
            }
        }

    }

    /**
     * Ties one Firebase query result to a footer row: data present reveals the footer with an
     * animation, no data or a cancelled query hides it.
     */
    inner class MoreEventsListener(holder2: FooterViewHolder): ValueEventListener {

        private val holder: FooterViewHolder = holder2

        override fun onCancelled(dataSnapshotError: DatabaseError) {
            holder.itemView.visibility = View.GONE
            LogUtils.log("checkIfMoreEvents : FAIL")
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
                LogUtils.log("checkIfMoreEvents : dataSnapshot exists : ${dataSnapshot.childrenCount}")
                Thread(ShowItemTask(holder)).start()
            } else {
                LogUtils.log("checkIfMoreEvents : dataSnapshot didn\'t exist")
                // `activity` is a non-null property, so the `let` block below runs on every call.
                val activity = this@CheckoutSectionAdapter.activity
                activity?.let {
                    Thread(HideItemTask(holder, it)).start()
                }
            }
        }
    }

    /**
     * Draws the "no checkout yet" form of the button, passing `true` and a null checkout; the
     * holder must be an `EventViewHolder` and the ref must hold an `EventCheckoutType`, or the
     * casts throw.
     */
    private inner class CheckoutStatusTask(
        private val checkoutType: Ref.ObjectRef<*>,
        private val holder: RecyclerView.ViewHolder
    ): Runnable {

        override fun run() {
            activity.runOnUiThread {
                CheckoutHelper().setCheckoutButtonUi(
                    true,
                    null,
                    checkoutType.element as EventCheckoutType,
                    (holder as EventViewHolder).statusText,
                    (holder as EventViewHolder).statusIcon,
                    (holder as EventViewHolder).statusLayout,
                    colors,
                    (holder as EventViewHolder).statusContainer
                )
            }
        }
    }

    /**
     * Builds the tap handler for the status container; it writes the customer key into the shared
     * `Event` before calling the listener, and reads `holder.adapterPosition` at tap time, which
     * is -1 if the row has left the adapter.
     */
    private fun checkoutClickAction(holder: RecyclerView.ViewHolder, customerPair: CustomerPair, checkout: Checkout?, row: CheckoutRow): (View) -> Unit = {
        val event = row.eventPair?.event
        val sale = row.sale
        event?.customer_key = customerPair.key
        LogUtils.log("CheckoutSectionAdapter : checkoutBtnClickableContainer Clicked! : getCustomerDataTask() : ${event?.customer_key} -> checkoutKey : ${checkout?.key} : ${checkout?.price} :: sale: ${sale?.key}")
        listener.onCheckoutClick(it, holder.adapterPosition, checkout, event, sale)
    }

    /**
     * Does nothing for a null `eventPair`; otherwise `customerPair` must be non-null or the `!!`
     * throws. The position is the one captured at bind time.
     */
    private fun eventClickAction(
        holder: RecyclerView.ViewHolder,
        position: Int,
        customerPair: CustomerPair?,
        eventPair: EventPair?
    ): (View) -> Unit = {
        if (eventPair != null) {
            listener.onEventClick(
                holder.itemView,
                position,
                customerPair!!.key,
                holder.itemView.findViewById<CircleImageView>(R.id.checkout_customer_image),
                customerPair!!.customer,
                eventPair.event,
                eventPair.key.orEmpty(),
                false
            )
        }
    }

    /**
     * Haptic feedback comes first on every tap; a sale goes to `onSaleClick` with no employee, and
     * anything else is treated as an event.
     */
    private fun itemClickAction(
        holder: RecyclerView.ViewHolder,
        position: Int,
        customerPair: CustomerPair?,
        eventPair: EventPair?,
        sale: Sale?,
        checkout: Checkout?
    ): (View) -> Unit = action@{
        holder.itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        if (sale != null) {
            listener.onSaleClick(
                it,
                position,
                it.findViewById<CircleImageView>(R.id.checkout_customer_image),
                customerPair?.customer,
                null,
                sale,
                checkout,
                false
            )
        } else {
            // In saved-events mode, rows whose event key is null, empty or "tempEventKey" ignore
            // taps.
            if (isSavedEventsOnly) {
                if (!isSavedEventsOnly) {
                    return@action
                }
                if (eventPair?.key.isNullOrEmpty()) {
                    return@action
                }
                if (eventPair?.key == "tempEventKey") {
                    return@action
                }
            }

            // An event without a start time starts at the beginning of the section's day
            if (eventPair?.event?.begin_at == null || eventPair?.event?.begin_at == 0.0) {
                // Uses the bind-time position to find the row's day, so the result depends on
                // `items` not having shifted since binding.
                val dayModel = (items[position] as CheckoutItem).dayModel
                if (dayModel != null) {
                    val dateString = "${dayModel.year}-${dayModel.month}-${dayModel.day}"
                    val millis = DateFormatter2().toMillis(dateString, "yyyy-MM-dd")
                    // `begin_at` holds seconds, so the parsed milliseconds are divided by 1000,
                    // e.g. 86,400,000 ms gives 86,400 s; the value is stored on the event, so
                    // later taps skip this block.
                    eventPair?.event?.begin_at = millis / 1000
                    LogUtils.log("CheckoutSectionAdapter : holder: click : ${eventPair?.event?.let { event -> DateUtils().formatTimestamp(event.begin_at, "yyyy-MM-dd H:mm") }}")
                }
            }

            // `bindEvent` always passes a non-null `CustomerPair` here, an empty one for events
            // without a customer, so the `!!` below holds for rows it binds.
            if (eventPair != null) {
                listener.onEventClick(
                    it,
                    position,
                    customerPair!!.key,
                    it.findViewById<CircleImageView>(R.id.checkout_customer_image),
                    customerPair!!.customer,
                    eventPair.event,
                    eventPair.key.orEmpty(),
                    false
                )
            }
        }
    }


    /**
     * `bindEvent` starts this on a new thread for events without a customer key; `run` only
     * forwards the work to the UI thread.
     */
    inner class UiPostRunnable internal constructor(
        private val position: Int,
        private val eventPair: EventPair,
        private val customerPair: CustomerPair?,
        private val holder: SectionViewHolder
    ) : Runnable {
        override fun run() {
            activity!!.runOnUiThread(ApplyUiUpdateRunnable())
        }

        internal inner class ApplyUiUpdateRunnable : Runnable {
            override fun run() {
                // This log dereferences `eventPair.event!!` and `customerPair!!`, so a null in
                // either throws before any view is changed.
                LogUtils.log(
                    "CheckoutSectionAdapter : updateUINewEvent #$position -> " +
                            "eventPair: " + eventPair.event!!.key + " " +
                            "customerKey: " + eventPair.event!!.customer_key + " " +
                            "customerPair: " + customerPair!!.key + " -> " + customerPair.customer?.name + " :: " + customerPair.key
                )
                // Case 1 needs an event whose customer key is null or empty; everything else, a
                // null event included, falls to Case 2.
                val context = holder.customerName.context
                // Case 1: an event without a customer; Case 2: everything else
                if (eventPair.event != null
                    && (eventPair.event!!.customer_key == null
                            || eventPair.event!!.customer_key!!.length == 0)
                ) {
                    LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 1.")
                    // Expanded mode only hides the menu line, so the title and the service names
                    // set by `bindEvent` stay as they were.
                    if (expanded) {
                        LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 1-A.")

                        holder.menu.visibility = View.GONE
                    } else {
                        LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 1-B.")

                        holder.customerName.text =
                            activity!!.getString(R.string.title_Event)
                        holder.menu.visibility = View.VISIBLE
                        if (SalonMainActivity.isDebugMode(activity)) {
                            holder.menu.text = context.resources.getString(
                                R.string.msg_Touch_to_enter
                            ) + eventPair.key + " -> " + eventPair.event!!.begin_at
                        } else {
                            holder.menu.text = context.resources.getString(
                                R.string.msg_Touch_to_enter
                            )
                        }

                        // This runs after `bindEvent` has set `itemClickAction`, so it replaces
                        // that handler and a tap opens the event through `updateUINewEvent`.
                        holder.itemView.setSafeOnClickListener { v ->
                            updateUINewEvent(
                                v
                            )
                        }
                    }
                } else {
                    LogUtils.log("CheckoutSectionAdapter : updateUINewEvent #$position Case 2.")
                    // In debug mode the name line also shows the event key and the customer key,
                    // whatever the expanded state.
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
                // The null arguments are passed through to `ViewUtils`; `onBindViewHolder` clears
                // the image's colour filter when the holder is bound again.
                ViewUtils.applyGrayscaleFilter(holder.customerImage, null, null)

                // Show the current time
                holder.timeAmpm.text =
                    DateFormatter2().formatTimestamp(
                        (System.currentTimeMillis() / 1000).toDouble(),
                        "aa\nh:mm"
                    )

                // Hide buttons, status and memo
                holder.buttonLayout.visibility = View.GONE
                holder.eventStatusText.visibility = View.GONE
                holder.eventMemoContainer.visibility = View.GONE
                // Anko's `bottomPadding` setter takes pixels, so 24 dp is converted first, e.g. 48
                // px at a density of 2.0.
                holder.menu.bottomPadding = (
                    
                    ViewUtils.dpToPx(
                        24,
                        context
                    )
                )
                // Clears only the strike-through bit and keeps the other paint flags: with
                // anti-alias (1) and strike-through (16) set, 17 and not 16 leaves 1.
                holder.menu.setPaintFlags(holder.menu.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                // Dims the placeholder row to half opacity; `onBindViewHolder` puts these alphas
                // back to 1 when the holder is reused.
                holder.customerImage.alpha = 0.5f
                holder.timeAmpm.alpha = 0.5f
                holder.customerName.alpha = 0.5f
                holder.menu.alpha = 1.0f
                // The `TextStyler` objects are created only to apply their fonts to the views and
                // are not kept.
                TextStyler(null, null, holder.customerName)
                TextStyler(null, FontWeight.MEDIUM, holder.menu)
                // The name colour is changed only while extreme animation is on;
                // `customerNameColors` restores it on rebind.
                if (SalonMainActivity.isExtremeAnimationOn(activity)) holder.customerName.setTextColor(
                    colors.mListPrimaryColor
                )
            }
        }

    }


    /** When set, rows of events without a customer show only their title. */
    var expanded: Boolean = false

    /** When set, taps on placeholder rows are ignored. */
    var isSavedEventsOnly: Boolean = false

    /**
     * Built once with the adapter: a vibrant palette colour replaces the accent, and the current
     * accent is kept when the palette has no vibrant swatch.
     */
    val colors: ColorsCheckout = ColorsCheckout(context).also { colors ->
        palette?.let { colors.mAccentColor = it.getVibrantColor(colors.mAccentColor) }
    }

    /**
     * Does not notify the adapter, and customer callbacks still in flight compare against the new
     * list, so their rows are skipped.
     */
    fun setItems(items: ArrayList<CheckoutItem>) {
        this.items = items
    }

    /** Takes the accent colour of the day totals from the customer's picture. */
    fun setPalette(palette: Palette?) {
        // A null palette keeps the previous accent; the full refresh redraws header totals in the
        // new colour.
        this.palette = palette
        palette?.let { colors.mAccentColor = it.getVibrantColor(colors.mAccentColor) }
        notifyDataSetChanged()
    }

    fun setDayModels(dayModels: ArrayList<CheckoutDayModel>) {
        // Only stores the list; nothing is redrawn.
        this.dayModels = dayModels
    }

    /**
     * A tap on a row of an event without a customer opens the event, so a customer can be entered.
     */
    fun updateUINewEvent(view: View) {
        // Gets out quietly if the view is not a direct child of a RecyclerView or no longer has an
        // adapter position. The listener gets an empty customer key, a new `Customer`, and the
        // event and key from the pair's second and first parts.
        val position = (view.parent as? RecyclerView)?.getChildAdapterPosition(view) ?: return
        if (position == RecyclerView.NO_POSITION) return
        val eventItem = items[position].eventItem ?: return
        listener.onEventClick(
            view,
            position,
            "",
            view.findViewById<CircleImageView>(R.id.checkout_customer_image),
            Customer(),
            eventItem.event.second,
            eventItem.event.first,
            false
        )
    }

    /** Shows that the row's memo is still being uploaded. */
    fun updateUploadingState(holder: BodyViewHolder) {
        // `onBindViewHolder` hides the progress bar again whenever the holder is bound.
        holder.uploadProgress.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int = items.size

    /**
     * The header flag is checked first; after that, only an event keyed "FOOTER" makes a footer,
     * and every other row is a body.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item.isHeader -> TYPE_HEADER
            item.eventItem?.event?.first == "FOOTER" -> TYPE_FOOTER
            else -> TYPE_BODY
        }
    }

    /**
     * The id is the hash of a string key: the day as year-month-day for headers, the sale key,
     * "tempEventKey" plus the timestamp so that several such rows differ, or else the event key or
     * the position. For example, the key "abc" gives 96354.
     */
    override fun getItemId(position: Int): Long {
        val item = items[position]
        val key = when {
            item.isHeader -> "${item.dayModel?.year}-${item.dayModel?.month}-${item.dayModel?.day}"
            item.saleItem != null -> item.saleItem!!.sale.first
            item.eventItem?.event?.first == "tempEventKey" -> "tempEventKey${item.timeStamp}"
            else -> item.eventItem?.event?.first ?: position.toString()
        }
        return key.hashCode().toLong()
    }

    /**
     * Each view type gets its own layout; any type other than header or footer gets the body
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_checkout_section_header, parent, false))
            TYPE_FOOTER -> FooterViewHolder(inflater.inflate(R.layout.item_checkout_section_footer, parent, false))
            else -> BodyViewHolder(inflater.inflate(R.layout.item_checkout_section_body, parent, false))
        }
    }

    /**
     * Footer rows always start hidden here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is HeaderViewHolder -> bindHeader(holder, position, item.dayModel ?: CheckoutDayModel())
            is FooterViewHolder -> holder.itemView.visibility = View.GONE
            is BodyViewHolder -> {
                val saleItem = item.saleItem
                val eventItem = item.eventItem
                // Holders are recycled, so everything the placeholder path or an earlier row may
                // have changed (progress, alphas, colour filter, text colour, image tap,
                // visibility) is reset before binding. A sale is checked before an event, so an
                // item holding both is shown as a sale.
                holder.uploadProgress.visibility = View.GONE
                holder.customerImage.alpha = 1f
                holder.timeAmpm.alpha = 1f
                holder.customerName.alpha = 1f
                holder.customerImage.clearColorFilter()
                holder.customerName.setTextColor(holder.customerNameColors)
                holder.customerImage.setOnClickListener(null)
                holder.customerImage.isClickable = false
                holder.buttonLayout.visibility = View.VISIBLE
                holder.menu.visibility = View.VISIBLE
                holder.eventMemoContainer.visibility = View.GONE
                holder.eventStatusText.visibility = View.GONE
                if (saleItem != null) {
                    bindSale(holder, position, saleItem)
                } else if (eventItem != null) {
                    bindEvent(holder, position, eventItem)
                }
            }
        }
    }

    /**
     * The tap handler captures the bind-time position along with this day's model.
     */
    private fun bindHeader(holder: HeaderViewHolder, position: Int, dayModel: CheckoutDayModel) {
        // A one-day list already shows its day in the screen's title.
        holder.itemView.visibility = if (planType == PlanType.ONE_DAY) View.GONE else View.VISIBLE
        // Rebuilds the day as year-month-day text and reformats it as abbreviated month, unpadded
        // day and short weekday.
        holder.dayTitle.text = DateFormatter2().convertDateFormat(
            "${dayModel.year}-${dayModel.month}-${dayModel.day}", "yyyy-MM-dd", "MMM/d EEE"
        )
        // The day total adds the checkout and sale sums, e.g. 120.0 + 30.5 gives 150.5 before
        // formatting.
        holder.dayPrice.text = formatCurrency(dayModel.priceCheckouts + dayModel.priceSales)
        holder.dayPrice.setTextColor(colors.mAccentColor)
        holder.dayCount.text = context.getString(R.string.title_Procedure_Revenue) + " " + dayModel.complete +
                "  " + context.getString(R.string.title_sales_etc) + " " + dayModel.sale
        holder.itemView.setSafeOnClickListener { listener.onDayClick(it, position, dayModel) }
    }

    /**
     * Time and service names are drawn at once; the customer name, image, taps and checkout button
     * wait for the customer lookup.
     */
    private fun bindEvent(holder: BodyViewHolder, position: Int, eventItem: CheckoutMergedEventItem) {
        val eventPair = EventPair(eventItem.event.first, eventItem.event.second)
        val event = eventPair.event
        val checkout = eventItem.checkout?.second
        holder.timeAmpm.text = DateFormatter2().formatTimestamp(event.begin_at, "aa\nh:mm")
        holder.menu.text = CheckoutHelper().getServiceNames2(context, event)
        val customerKey = event.customer_key
        // Without a customer key, nothing is looked up and the row is finished by
        // `UiPostRunnable`; the checkout button is not bound on this path.
        if (customerKey.isNullOrEmpty()) {
            holder.itemView.setSafeOnClickListener(itemClickAction(holder, position, CustomerPair(), eventPair, null, checkout))
            Thread(UiPostRunnable(position, eventPair, CustomerPair(), holder)).start()
            return
        }
        // Clears the name and image before the lookup, so a recycled holder does not show the
        // previous row's customer while waiting.
        holder.customerName.text = ""
        holder.customerImage.setImageResource(R.drawable.ic_person_container)
        DataService().salonCustomerRef(event.salon_key, customerKey)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    LogUtils.log("CheckoutSectionAdapter : customer : ${error.message}")
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // The holder may be showing another row by now, or `items` may have been
                    // replaced; the identity check against this exact `eventItem` drops the result
                    // then, and a position of -1 gives null and also returns.
                    if (items.getOrNull(holder.adapterPosition)?.eventItem !== eventItem) return
                    // A missing snapshot or a failed conversion leaves an empty `Customer`, so the
                    // name is blank and no picture loads.
                    val customer = (if (snapshot.exists()) FireModelConverter.fromSnapshot(snapshot, Customer::class.java) else null)
                        ?: Customer()
                    val customerPair = CustomerPair(customerKey, customer)
                    holder.customerName.text = customer.name
                    // Without a thumbnail URL the placeholder image set earlier stays.
                    customer.image_url?.thumb?.let { glideRequestManager.load(it).into(holder.customerImage) }
                    holder.customerImage.setSafeOnClickListener(eventClickAction(holder, position, customerPair, eventPair))
                    holder.itemView.setSafeOnClickListener(itemClickAction(holder, position, customerPair, eventPair, null, checkout))
                    bindCheckoutButton(holder, customerPair, checkout, CheckoutRow(eventPair, null), null)
                }
            })
    }

    /**
     * Sales show their annotation as the title and their checkout price, or 0.0 without a
     * checkout; the customer is not looked up, so the pair holds an empty `Customer`.
     */
    private fun bindSale(holder: BodyViewHolder, position: Int, saleItem: CheckoutMergedSaleItem) {
        val sale = saleItem.sale.second
        val checkout = saleItem.checkout?.second
        val customerPair = CustomerPair(sale.customer_key.orEmpty(), Customer())
        holder.customerName.text = sale.annotation
        holder.menu.text = formatCurrency(checkout?.price ?: 0.0)
        holder.timeAmpm.text = DateFormatter2().formatTimestamp(sale.sale_at, "aa\nh:mm")
        holder.customerImage.setImageResource(R.drawable.ic_person_container)
        holder.itemView.setSafeOnClickListener(itemClickAction(holder, position, customerPair, null, sale, checkout))
        bindCheckoutButton(holder, customerPair, checkout, CheckoutRow(null, sale), sale)
    }

    /**
     * A saved checkout shows its price and payment icon; otherwise the plain checkout label is drawn.
     */
    private fun bindCheckoutButton(holder: BodyViewHolder, customerPair: CustomerPair, checkout: Checkout?, row: CheckoutRow, sale: Sale?) {
        // The type goes in a `Ref.ObjectRef` so that `CheckoutStatusTask` can read it on the UI
        // thread.
        val checkoutType = Ref.ObjectRef<EventCheckoutType>()
        // Event rows always use the event type; for sales the helper picks the type from the sale.
        checkoutType.element = if (sale == null) EventCheckoutType.event else CheckoutHelper().getCheckoutType(sale)
        if (checkout == null) {
            // Without a checkout the button is drawn later through a thread and the UI thread;
            // with one it is drawn at once in its saved form.
            Thread(CheckoutStatusTask(checkoutType, holder)).start()
        } else {
            CheckoutHelper().setCheckoutButtonUi(
                false, checkout, checkoutType.element,
                holder.statusText, holder.statusIcon, holder.statusLayout, colors, holder.statusContainer
            )
        }
        holder.statusContainer.setSafeOnClickListener(checkoutClickAction(holder, customerPair, checkout, row))
    }

    /**
     * Carries one row's event or sale to the checkout tap handler; event rows set only
     * `eventPair`, sale rows only `sale`.
     */
    class CheckoutRow(val eventPair: EventPair?, val sale: Sale?)

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayTitle: TextView = view.findViewById(R.id.section_day_title)
        val dayPrice: TextView = view.findViewById(R.id.section_day_price)
        val dayCount: TextView = view.findViewById(R.id.section_day_count)
    }

    /**
     * Shared row views; `customerNameColors` keeps the colours of the freshly inflated name, so
     * binding can undo colour changes made by the placeholder path.
     */
    open class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val customerName: TextView = view.findViewById(R.id.checkout_customer_name)
        val customerNameColors = customerName.textColors
        val menu: TextView = view.findViewById(R.id.checkout_menu)
        val customerImage: CircleImageView = view.findViewById(R.id.checkout_customer_image)
        val timeAmpm: TextView = view.findViewById(R.id.checkout_time_ampm)
        val buttonLayout: LinearLayout = view.findViewById(R.id.checkout_button_layout)
        val eventStatusText: TextView = view.findViewById(R.id.checkout_event_status)
        val eventMemoContainer: LinearLayout = view.findViewById(R.id.checkout_memo_container)
        val memo: TextView = view.findViewById(R.id.checkout_memo)
        val pictureContainer: LinearLayout = view.findViewById(R.id.picture_container)
        val memoImgCount: TextView = view.findViewById(R.id.memo_img_count)
    }

    /**
     * Adds the checkout status views that `bindCheckoutButton` and `CheckoutStatusTask` draw into.
     */
    open class EventViewHolder(view: View) : SectionViewHolder(view) {
        val statusText: TextView = view.findViewById(R.id.checkout_status_text)
        val statusIcon: ImageView = view.findViewById(R.id.checkout_status_icon)
        val statusLayout: LinearLayout = view.findViewById(R.id.checkout_status_layout)
        val statusContainer: LinearLayout = view.findViewById(R.id.checkout_status_container)
    }

    /**
     * The only holder type created for body rows, so every body row has an upload progress bar.
     */
    class BodyViewHolder(view: View) : EventViewHolder(view) {
        val uploadProgress: ProgressBar = view.findViewById(R.id.checkout_upload_progress)
    }

    /**
     * Holds no views; its only state is the row's visibility.
     */
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Receives every tap from the list; `onRefresh` and `onEventLongClick` have empty defaults, so
     * implementers need not override them.
     */
    interface OnCheckoutClickListener {
        fun onSaleClick(v: View, position: Int, customerImage: ImageView, customer: Customer?, employee: Employee?, sale: Sale, checkout: Checkout?, isUploading: Boolean)
        fun onDayClick(v: View, position: Int, dayModel: CheckoutDayModel)
        fun onEventClick(v: View, position: Int, customerKey: String, customerImage: ImageView, customer: Customer, event: Event, eventKey: String, isUploading: Boolean)
        fun onCheckoutClick(v: View, eventPosition: Int, checkout: Checkout?, event: Event?, sale: Sale?)
        fun onRefresh() {}
        fun onEventLongClick() {}
    }

    /**
     * These values are returned by `getItemViewType` and mapped to layouts in
     * `onCreateViewHolder`.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_BODY = 1
        private const val TYPE_FOOTER = 2
    }
}
