/*
 * Edits the checkout lines of one appointment event (services, discounts and ticket-backed
 * services), shows their totals and hands the result to the confirm screen. onCreate reads the
 * event and employee from the intent, wires the list adapter and the bottom sheet, then
 * loadCustomer starts a chain of database reads: customer, then prepaids, then the customer's
 * tickets and the salon's ticket menus, after which the typed lists are filled from the event and
 * loadTicketMenus pairs ticket services with usable tickets. servicePairs, ticketPairs and
 * discountPairs are the working state; itemsPairs is the flat list the adapter shows and is
 * rebuilt from them, and the event's services, discounts and ticket_service_list are rewritten
 * from them before another screen is launched. Edits from adapter callbacks and most activity
 * results end by recomputing the summary and the Next button state.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.FireModel
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.CheckoutEditAdapter
import com.lorbefen.android.ui.adapter.TicketAdapter2
import com.lorbefen.android.utils.CheckoutConfirmActivityArgs
import com.lorbefen.android.utils.CheckoutEditArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.DateFormatter
import com.lorbefen.android.utils.DiscountListArgs
import com.lorbefen.android.utils.DisplayType
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.FeatureFlag
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MenuRegistrationResult
import com.lorbefen.android.utils.PanelState
import com.lorbefen.android.utils.PopupPickerHelper
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SelectServiceArgs
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.TextStyle
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketPrepaidCartActivityArgs
import com.lorbefen.android.utils.TicketPrepaidListActivityArgs
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.clearStatusBar
import com.lorbefen.android.utils.dpToPx
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.getLongDateTimePattern
import com.lorbefen.android.utils.getScreenHeight
import com.lorbefen.android.utils.isLandscapeAllowed
import com.lorbefen.android.utils.overrideSlideDownTransition
import com.lorbefen.android.utils.setClickableWithAnimation
import com.lorbefen.android.utils.setLightStatusBar
import com.lorbefen.android.utils.setNavigationBarWhite
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.toast
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.zagum.expandicon.ExpandIconView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.math.roundToInt

/**
 * Passes itself to CheckoutEditAdapter as the item action listener, so count, sell and use taps on
 * list rows come back here. It also acts as the TicketAdapter2 listener for the ticket popup, so a
 * ticket picked there arrives in onTicketClick.
 */
class CheckoutEditActivity : BaseActivity(), CheckoutEditAdapter.ItemActionListener, TicketAdapter2.OnTicketClickListener {

    /**
     * Request codes that this activity compares in onActivityResult. They are private vars read
     * through the getters below, so the launch sites and the result checks see the same values.
     */
    companion object {
        private var requestAddService = 100
        private var requestDiscount = 200
        private var requestClose = 387
        private var requestExtra = 487
        // DiscountListActivity selectType in which a tap opens the discount for editing; it differs from closeRequestCode, the select mode.
        const val SELECT_TYPE_CHECKOUT_EDIT = 587

        /**
         * Used as the launch code for the discount list; onActivityResult then reads the
         * "DISCOUNT_LIST" extra.
         */
        val discountRequestCode: Int
            get() = requestDiscount

        /**
         * Used as the launch code for service selection; the result carries the "services" and
         * "INTENT_TICKET_SERVICES" extras.
         */
        val addServiceRequestCode: Int
            get() = requestAddService

        /**
         * Used as the launch code for the confirm screen. An OK result with this code makes
         * onActivityResult set RESULT_OK and finish this activity as well.
         */
        val closeRequestCode: Int
            get() = requestClose

        val extraRequestCode: Int
            get() = requestExtra
    }

    /**
     * Each database reference is kept next to the listener added to it, so detachListeners can
     * remove exactly that pair. A pair is removed only when both halves are non-null.
     */
    private var salonRef: DatabaseReference? = null
    private var salonListener: ValueEventListener? = null
    private var customerRef: DatabaseReference? = null
    private var customerListener: ValueEventListener? = null
    private var salonCustomerTicketsRef: DatabaseReference? = null
    private var salonCustomerTicketsListener: ValueEventListener? = null
    private var salonTicketMenusRef: DatabaseReference? = null
    private var salonTicketMenusListener: ValueEventListener? = null

    /**
     * Holds the most recent slideOffset written by onSlide. The delayed block in onSlide compares
     * it with the offset of its own call to tell the drag direction.
     */
    private var sheetOffset = 0f
    /**
     * Set once in onCreate from the collapsedPadding argument. calculateSummary does not read it;
     * the checkout price comes from finalPrice instead.
     */
    private var totalPrice = 0.0

    /**
     * Passed unchanged to the confirm screen; nothing in this activity reassigns it.
     */
    private var paidType: PaidType = PaidType()
    /**
     * Read only for screen tracking in onResume.
     */
    private var salonKey = ""
    /**
     * Created in onCreate before loadCustomer runs. Every callback below dereferences it with !!,
     * so none of them may run before onCreate.
     */
    private var adapter: CheckoutEditAdapter? = null
    /**
     * Created in onCreate and handed to EventPopup when the ticket list popup opens.
     */
    private var glideRequestManager: RequestManager? = null
    /**
     * Flat list the adapter shows, ordered services, then tickets, then discounts by
     * rebuildItemList. The position values that adapter callbacks pass in index into this list. It
     * is only changed in place and is never reassigned.
     */
    private var itemsPairs = ArrayList<Pair<String, Any>>()
    /**
     * Working services keyed by their event key. This list is the source for event.services
     * whenever the event is written back.
     */
    private var servicePairs = ArrayList<Pair<String, Service>>()
    /**
     * Working discounts. An OK discount result replaces this list with the one returned by the
     * discount screen.
     */
    private var discountPairs = ArrayList<Pair<String, Discount>>()
    /**
     * The key is the assigned ticket's key, or a MenuRegistrationResult name when no usable ticket
     * is assigned. loadTicketMenus rebuilds this list completely on each call.
     */
    private var ticketPairs = ArrayList<Pair<String, TicketServiceTicketPair>>()
    // 고객 티켓
    private var customerTickets = HashMap<String, Ticket>()
    // 샬롱 티켓 메뉴
    private var salonTicketMenus = HashMap<String, TicketMenu>()
    /**
     * Working list of ticket services. onTicketClick writes ticket keys into its elements and then
     * rebuilds ticketPairs from it. After loadCustomerTickets it is the same list object as
     * event.ticket_service_list, so those writes reach the event too.
     */
    private var tempTicketServices = ArrayList<TicketService>()
    /**
     * Replaced by the getPrepaids result and by setPrepaidList. The adapter's copy of the
     * reference is refreshed in loadCustomerTickets. updateNextButton adds up the balance_price of
     * all entries.
     */
    private var prepaidList = ArrayList<Prepaid>()
    /**
     * Comes from the intent in onCreate. Its services, discounts and ticket_service_list are
     * overwritten from the working lists before service selection, before the confirm screen and
     * before a reload.
     */
    private var event = Event()
    private var employee = Employee()
    /**
     * Replaced each time the customer listener fires. When conversion fails it becomes a
     * placeholder with uid "error" and the removed-customer title.
     */
    private var customer = Customer()
    /**
     * Set from the event's customer key, or to "tempCustomerKey" when the customer cannot be
     * converted. Prepaids and tickets are looked up with whichever value it holds.
     */
    private var customerKey = ""
    private var salon = Salon()
    /**
     * Holds the last inflated ticket list popup view, set in onTicketUseClick or through
     * setDialogTicketListPopup.
     */
    private var dialogTicketListPopup: View? = null
    // 메뉴 키별 사용 가능한 고객 티켓
    private var menuKeyToTicketsHash = HashMap<String, ArrayList<Ticket>>()

    /**
     * Parsed from the intent on first access. onCreate reads event, employee and collapsedPadding
     * from it.
     */
    private val intentArgs: CheckoutEditArgs by lazy {
        CheckoutEditArgs.fromIntent(intent)
    }

    /**
     * Called before each new listener is attached and in onDestroy. The reference fields are not
     * cleared here, so a later call sees the same pairs again.
     */
    private fun detachListeners() {
        if (customerRef != null && customerListener != null) {
            customerRef!!.removeEventListener(customerListener!!)
            LogUtils.log(" CheckoutEditActivity : customerListener() Detached")
        }

        if (salonRef != null && salonListener != null) {
            salonRef!!.removeEventListener(salonListener!!)
            LogUtils.log(" CheckoutEditActivity : salonListener() Detached")
        }

        if (salonCustomerTicketsListener != null && salonCustomerTicketsRef != null) {
            salonCustomerTicketsRef!!.removeEventListener(salonCustomerTicketsListener!!)
            LogUtils.log("CheckoutEditActivity : detachListeners() mSalonCustomerTicketsListener Detached")
        }

        if (salonTicketMenusListener != null && salonTicketMenusRef != null) {
            salonTicketMenusRef!!.removeEventListener(salonTicketMenusListener!!)
            LogUtils.log("CheckoutEditActivity : detachListeners() mSalonTicketMenusListener Detached")
        }
    }

    /**
     * Needs both salon_key and customer_key on the event; otherwise it shows a toast and disables
     * the add-service and add-discount rows. The listener is a persistent value listener, so every
     * change to the customer record reruns the header update, the prepaid fetch and the ticket
     * reload.
     */
    private fun loadCustomer(ev: Event) {
        detachListeners()
        if (!ev.salon_key.isNullOrEmpty() && !ev.customer_key.isNullOrEmpty()) {
            // The reference can be null; in that case the safe call adds no listener and
            // customerListener stays null.
            val customerRef2 = DataService().customerChildRef(ev.salon_key, ev.customer_key)
            customerRef = customerRef2
            customerListener = customerRef2?.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing customer node stops here, so no prepaids, tickets or lines are
                    // loaded for this event.
                    if (!dataSnapshot.exists()) {
                        showToast("Customer loading fail")
                        return
                    } else {
                        try {
                            // The !! and the cast sit inside the try, so a null or mismatched
                            // conversion also ends in the catch with the placeholder customer, and
                            // the chain goes on with the placeholder key.
                            customer = FireModelConverter.convert(
                                dataSnapshot,
                                Customer::class.java
                            )!! as Customer
                            customerKey = ev.customer_key!!
                        } catch (e3: Exception) {
                            customer = Customer()
                            customer.uid = "error"
                            customer.name = getString(R.string.title_Removed_customer)
                            customerKey = "tempCustomerKey"
                        }

                        val customerName = findCachedViewById(R.id.toolbarTitle) as TextView
                        customerName.text = customer.name
                        val dateTextView = findCachedViewById(R.id.toolbarDate) as TextView
                        // begin_at is scaled by 1000 and converted to Long before it is formatted
                        // with the long date-time pattern.
                        dateTextView.text = DateFormatter().formatDateWithDefaultLocale((event.begin_at * 1000).toLong(), getLongDateTimePattern(this@CheckoutEditActivity))
                        TextStyler(null, TextStyle.TITLE, customerName)
                        TextStyler(null, null, dateTextView)
                        // Prepaids are fetched for customerKey with no first argument. Either
                        // outcome goes on to loadCustomerTickets, so a failed fetch keeps whatever
                        // prepaidList held before.
                        FirebaseInterface(this@CheckoutEditActivity).getPrepaids(null, customerKey, object :
                            ResultCallback {
                            override fun onResult(success: Boolean, value: Any?) {
                                if (success) {
                                     prepaidList = value as ArrayList<Prepaid>
                                     LogUtils.log(
                                        "getCustomerPrepaidListData : succed  mCustomerPrepaidArrayList: " + prepaidList.size)
                                } else {
                                    LogUtils.log(
                                        "getCustomerPrepaidListData : fail")
                                }
                                loadCustomerTickets(customer)
                            }
                        })
                        return
                    }
                }

                // A cancelled read does nothing, so the screen keeps its current lines and the
                // chain stops.
                override fun onCancelled(p0: DatabaseError) {}
            })
        } else {
            showToast("Customer loading fail")
            (findCachedViewById(R.id.addDiscount_container) as ConstraintLayout).isEnabled = false
            (findCachedViewById(R.id.addService_container) as ConstraintLayout).isEnabled = false
        }
    }

    /**
     * discountPrice is zero or negative, because calculateSummary subtracts each discount.
     * finalPrice is servicePrice plus discountPrice, floored at 0.
     */
    class CheckoutSummary {
        var finalPrice = 0.0
        var servicePrice = 0.0
        var discountPrice = 0.0
    }

    /**
     * Only Service and Discount entries of itemsPairs count; ticket pairs add nothing to the
     * price. The first loop sums price × count into discountSum. Rate discounts use that service
     * subtotal, not the amount left after other discounts. Example: 30000 × 2 plus 10000 with a
     * null count gives 70000; a 0.1 rate discount gives −7000 and a fixed 5000 gives −5000, so
     * discountPrice is −12000 and finalPrice is 58000.
     */
    private fun calculateSummary(): CheckoutSummary {
        var discountSum = 0.0
        for (item in itemsPairs) {
            val data = item.second
            if (data is Service) {
                val price = data.price
                // A null count is priced as one unit.
                val count = if (data.count != null) data.count else 1
                discountSum += price * count!!
            }
        }

        var discountSum2 = 0.0
        for (item2 in itemsPairs) {
            val data2 = item2.second
            if (data2 is Discount) {
                val listDiscount = data2.value
                // value_as_rate must be exactly true for a rate; null or false treats value as a
                // fixed amount.
                discountSum2 -= if (data2.value_as_rate == true) discountSum * listDiscount else listDiscount
            }
        }

        val summary = CheckoutSummary()
        summary.servicePrice = discountSum
        summary.discountPrice = discountSum2
        summary.finalPrice = discountSum + discountSum2
        // Only finalPrice is clamped. A fixed 80000 discount on 70000 of services leaves
        // discountPrice at −80000 and finalPrice at 0.
        if (summary.finalPrice < 0.0) summary.finalPrice = 0.0

        return summary
    }

    /**
     * Picker entry whose label is a number written as text.
     */
    class NumberPickerItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String = text

        companion object {
            /**
             * Returns the labels from min to max inclusive, starting at 1 when min is null. For
             * example items(3, null) gives "1", "2", "3", and max below min gives an empty list.
             */
            fun items(max: Int, min: Int?): List<NumberPickerItem> {
                val result = mutableListOf<NumberPickerItem>()
                var i = min ?: 1
                while (i <= max) {
                    result.add(NumberPickerItem(i.toString()))
                    i++
                }
                return result
            }
        }
    }

    /**
     * position must be the item's index in itemsPairs before removal, because notifyItemRemoved
     * uses it. Removal goes by Pair equality, so the first entry with an equal key and value is
     * removed. The matching event field is rebuilt at once, so the event already lacks the item
     * before the next screen is opened.
     */
    private fun removeItem(data: Pair<String, Any>, position: Int) {
        itemsPairs.remove(data)
        val value = data.second
        if (value is Service) {
            servicePairs.remove(data)
            val serviceMap = HashMap<String, Service>()
            for (p in servicePairs) {
                serviceMap[p.first] = p.second
            }
            event.services = serviceMap
        } else if (value is Discount) {
            discountPairs.remove(data)
            val discountMap = HashMap<String, Discount>()
            for (p in discountPairs) {
                discountMap[p.first] = p.second
            }
            event.discounts = discountMap
        } else if (value is TicketServiceTicketPair) {
            val ticketService = value.ticketService
            val ticket = value.ticket
            val ticketKey = if (ticket != null) ticket.key else null
            ticketPairs.remove(data)
            val eventTicketList = ArrayList<TicketService>()
            for (p in ticketPairs) { eventTicketList.add(p.second.ticketService) }
            event.ticket_service_list = eventTicketList
            // The working ticket list becomes a copy of what remains, so later ticket picks in
            // onTicketClick no longer see the removed service.
            tempTicketServices = ArrayList(eventTicketList)
        }
        adapter!!.notifyItemRemoved(position)
        // Rebinds from the removed position onward so that rows which moved up get their new
        // positions for later callbacks.
        adapter!!.notifyItemRangeChanged(position, itemsPairs.size)
        updateSummaryViews()
        updateNextButton()
    }

    /**
     * Counts only Service and Discount rows, so ticket rows do not appear in the service count.
     * The discount line is hidden when there are no discounts or the service subtotal is 0 or
     * less, even when discounts exist.
     */
    private fun updateSummaryViews() {
        val summary = calculateSummary()
        val totalService = summary.servicePrice
        val totalDiscount = summary.discountPrice
        val finalPrice = summary.finalPrice

        var serviceCount = 0
        var discountCount = 0
        for ((_, second) in itemsPairs) {
            if (second is Service) {
                serviceCount++
            } else if (second is Discount) {
                discountCount++
            }
        }

        val tvServicePrice = findCachedViewById(R.id.allMenu) as TextView
        if (serviceCount == 0) {
            tvServicePrice.text = formatCurrency(totalService) + " (0 " + getString(
                R.string.title_Service
            ) + ")"
        } else {
            tvServicePrice.text = formatCurrency(
                totalService
            ) + " (" + serviceCount + " " + getString(R.string.title_Service) + ")"
        }
        val tvDiscountPrice = findCachedViewById(R.id.allDiscount) as TextView
        if (discountCount == 0 || totalService <= 0) {
            tvDiscountPrice.visibility = View.GONE
        } else {
            tvDiscountPrice.visibility = View.VISIBLE
            tvDiscountPrice.text =
                " " + formatCurrency(totalDiscount) + " (" + discountCount + " " + getString(R.string.title_Discounts) + ")"
        }
        val tvTotalPrice = findCachedViewById(R.id.resultPriceTxt) as TextView
        tvTotalPrice.text = formatCurrency(finalPrice).toString()
        updateNextButton()
    }

    private fun showToast(event: String) {
        toast(this, event)
    }

    /**
     * Sets the display order: services, then ticket pairs, then discounts. The ticket entries are
     * new Pairs with the same key and value, so Pair equality still matches them against
     * ticketPairs in removeItem.
     */
    private fun rebuildItemList() {
        itemsPairs.clear()
        for (p in servicePairs) { itemsPairs.add(p) }
        for (p in ticketPairs) { itemsPairs.add(Pair(p.first, p.second)) }
        for (p in discountPairs) { itemsPairs.add(p) }
    }

    /**
     * Runs only after a successful tickets read followed by a successful menus read; a failure at
     * either step leaves the screen as it was. Both reads use value listeners, so this block can
     * run again when the data changes.
     */
    private fun loadCustomerTickets(customer2: Customer) {
        detachListeners()
        getSalonCustomerTickets(customerKey, object : ResultCallback {
            override fun onResult(success: Boolean, value: Any?) {
                if (success) {
                    val resultArray = value as HashMap<String, Ticket>
                    LogUtils.log("updateCheckoutSources() 01. getSalonCustomerTickets : resultValue : ${resultArray.size}")

                    getSalonTicketMenus(object : ResultCallback {
                        override fun onResult(success: Boolean, value: Any?) {
                            if (success) {
                                val resultArray2 = value as HashMap<String, TicketMenu>
                                LogUtils.log("updateCheckoutSources() 02. getSalonTicketMenus : resultValue : ${resultArray2.size}")

                                // All four lists are rebuilt from the event here. Edits not yet
                                // written back to the event would be lost, which is why the
                                // 952/953/954 result path writes them to the event before calling
                                // loadCustomer.
                                ticketPairs.clear()
                                itemsPairs.clear()
                                servicePairs.clear()
                                discountPairs.clear()

                                if (event.services != null) {
                                    // HashMap iteration order decides the order of services and
                                    // discounts, so rows are not sorted by any field.
                                    for ((key, value) in event.services as HashMap<String, Service>) {
                                        itemsPairs.add(Pair(key, value))
                                        servicePairs.add(Pair(key, value))
                                    }
                                }
                                if (event.discounts != null) {
                                    for ((key, value) in event.discounts as HashMap<String, Discount>) {
                                        itemsPairs.add(Pair(key, value))
                                        discountPairs.add(Pair(key, value))
                                    }
                                }
                                // When the event has no ticket list, ticketPairs stays empty after
                                // the clear above and tempTicketServices keeps its old value.
                                val eventTicketServices = event.ticket_service_list
                                if (eventTicketServices != null) {
                                    tempTicketServices = eventTicketServices
                                    loadTicketMenus(eventTicketServices)
                                }

                                // Replaces the entries added to itemsPairs above with the fixed
                                // services, tickets, discounts order.
                                rebuildItemList()
                                // The adapter fields are set again because prepaidList and
                                // menuKeyToTicketsHash may now be new objects, not the ones passed
                                // to the adapter's constructor.
                                adapter!!.customer = customer2
                                adapter!!.prepaidList = prepaidList
                                adapter!!.ticketMap = menuKeyToTicketsHash
                                adapter!!.notifyDataSetChanged()
                                updateSummaryViews()
                                updateNextButton()
                            }
                        }
                    })
                }
            }

        })
    }


    /**
     * Decides whether Next is enabled. With no services and no tickets it is always disabled. With
     * the ticket_and_prepaid flag, each prepayment_required service is checked against the prepaid
     * balance. Tickets without services match no branch, so they leave Next enabled. With the flag
     * off, any line enables it.
     */
    private fun updateNextButton() {
        LogUtils.log(
            "updateNextButton() : servicesPairArray : " + servicePairs.size + " ticketTicketServicesPairArray: " + ticketPairs.size + " mEvent.ticket_service_list : " + (if (event.ticket_service_list != null) event.ticket_service_list!!.size else null)
        )
        // Example: balances of 20000 and 15000 give 35000. A prepayment_required service of 30000
        // × 1 passes, but 40000 × 1 or 20000 × 2 disables Next. An empty prepaid list disables
        // Next for any such service.
        var prepaidAmount = 0.0
        for (p in prepaidList) {
            prepaidAmount += p.balance_price
        }
        var availableService = true
        if (CheckoutHelper().isFeatureEnabled(FeatureFlag.ticket_and_prepaid)) {
            if (servicePairs.size + ticketPairs.size == 0) {
                LogUtils.log("updateNextButton() : service + ticket = 0 : availableService : FALSE")
                availableService = false
            } else if (servicePairs.size >= 1 && ticketPairs.size == 0) {
                availableService = true
                for (p in servicePairs) {
                    // The full prepaid balance is compared with each service's price times count on
                    // its own, not with the sum of these services.
                    if (p.second.service_type_key == "prepayment_required" && (prepaidList.size == 0 || prepaidAmount < p.second.price * (p.second.count ?: 1))) {
                        LogUtils.log("updateNextButton() : PREPAYMENT_REQUIRED && 부족 : availableService : FALSE")
                        availableService = false
                    }
                }
            } else if (servicePairs.size >= 1 && ticketPairs.size >= 1) {
                LogUtils.log("updateNextButton() : ELSE : availableService : TRUE")
                availableService = true
                for (p in servicePairs) {
                    if (p.second.service_type_key == "prepayment_required" && (prepaidList.size == 0 || prepaidAmount < p.second.price * (p.second.count ?: 1))) {
                        LogUtils.log("updateNextButton() : PREPAYMENT_REQUIRED && 부족 : availableService : FALSE")
                        availableService = false
                    }
                }
                // Besides deciding the button, this fills empty ticket_key values in
                // event.ticket_service_list with a usable customer ticket of the same menu. When
                // several tickets match, the last one met in HashMap order is kept. ticketPairs is
                // not rebuilt here.
                if (event.ticket_service_list != null) {
                    for (k in event.ticket_service_list!!.indices) {
                        val eventTicketService = event.ticket_service_list!![k]
                        LogUtils.log("updateNextButton : mEvent.ticket_service_list #" + k + " -> eventTicketService.ticket_key: " + eventTicketService.ticket_key)
                        if (eventTicketService.ticket_key == null || eventTicketService.ticket_key!!.isEmpty()) {
                            for ((key, value) in customerTickets) {
                                LogUtils.log("updateNextButton : mEvent.ticket_service_list #" + k + " -> eventTicketService.ticket_key: " + eventTicketService.ticket_key + " :::::::: eventTicketService.menu_key: " + eventTicketService.menu_key + " <--> customerTicket.value.menu_key : " + value.menu_key)
                                if (value.menu_key == eventTicketService.menu_key && CheckoutHelper().isTicketUsable(value, 1)) {
                                    val ticketKeyIndex = event.ticket_service_list?.indexOf(eventTicketService)
                                    LogUtils.log("updateNextButton : FOUND index : $ticketKeyIndex -> ticket.menu_key : " + value.menu_key + " ::: eventTicketService.menu_key : " + eventTicketService.menu_key)
                                    if (ticketKeyIndex != null && ticketKeyIndex >= 0) {
                                        event.ticket_service_list!![ticketKeyIndex].ticket_key = key
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (servicePairs.size + ticketPairs.size == 0) {
                LogUtils.log(
                    "updateNextButton() : service + ticket = 0 : availableService : FALSE"
                )
                availableService = false
            } else {
                availableService = true
            }
        }

        LogUtils.log(
            "updateNextButton() : TICKET : true  && SERVICE : $availableService"
        )
        // The button's clickable state and look come from setClickableWithAnimation. The click
        // handler is attached only in the enabled branch.
        if (!availableService) {
            LogUtils.log("updateNextButton : Result : NOT AVAILABLE")
            setClickableWithAnimation(
                false,
                findCachedViewById(R.id.goNextText_container) as RelativeLayout, findCachedViewById(R.id.goNextText) as TextView?
            )
        } else {
            LogUtils.log("updateNextButton : Result : ACTIVE!")
            setClickableWithAnimation(
                true,
                findCachedViewById(R.id.goNextText_container) as RelativeLayout, findCachedViewById(R.id.goNextText) as TextView?
            )
            val tvNextButton = findCachedViewById(R.id.goNextText) as TextView
            tvNextButton.text = getString(R.string.btn_Next)
            // At click time the working lists are written into the event, and the confirm screen
            // gets the finalPrice computed then, the event, the customer, the live ticketPairs and
            // totalPrice.
            tvNextButton.setSafeOnClickListener {
                val serviceMap = HashMap<String, Service>()
                for (p in servicePairs) { serviceMap[p.first] = p.second }
                val discountMap = HashMap<String, Discount>()
                for (p in discountPairs) { discountMap[p.first] = p.second }
                event.services = serviceMap
                event.discounts = discountMap

                val eventTicketList = ArrayList<TicketService>()
                for (p in ticketPairs) {
                    eventTicketList.add(p.second.ticketService)
                    LogUtils.log(
                        "CheckoutEditActivity : updateNextButton : ticketService : menu_key  " + p.second.ticketService.menu_key + " -> ticket_key : " + p.second.ticketService.ticket_key
                    )
                }
                event.ticket_service_list = eventTicketList

                CheckoutConfirmActivityArgs(
                    paidType,
                    calculateSummary().finalPrice,
                    event,
                    customer,
                    ticketPairs,
                    null,
                    null,
                    null,
                    null,
                    totalPrice
                ).launch(this, closeRequestCode)
            }
        }
    }


    /**
     * First builds maps of the customer's tickets that pass isTicketUsable(ticket, 1), then sorts
     * each event ticket service. It is paired with its ticket when its ticket_key names a usable
     * ticket; it is marked HAVE_SAME_MENU_KEY when it has no key but a usable ticket of its menu
     * exists; otherwise it is marked NOT_HAVE. Example: usable t1 and t2 on menu M1. A service on
     * M1 with key t1 is stored under "t1", one on M1 with no key gets HAVE_SAME_MENU_KEY, and one
     * on M2 gets NOT_HAVE.
     */
    private fun loadTicketMenus(eventTicketServiceList: ArrayList<TicketService>) {
        // Cleared first so tickets from an earlier call do not remain when the customer now has
        // none usable.
        menuKeyToTicketsHash.clear()
        LogUtils.log("updateTicketServiceTicketList -> ticketServiceList.size : " + eventTicketServiceList.size)

        val customerTicketHash = HashMap<String, Pair<String?, Ticket>>()
        val customerMenuKeyToTicketArrayHash = HashMap<String?, Ticket>()
        val customerMenuTicketArray = ArrayList<Ticket>()

        for ((key, value) in customerTickets) {
            if (CheckoutHelper().isTicketUsable(value, 1)) {
                customerTicketHash[key] = Pair(value.menu_key, value)
                customerMenuKeyToTicketArrayHash[value.menu_key] = value
                customerMenuTicketArray.add(value)
                LogUtils.log("updateTicketServiceTicketList : " + value.menu_key + " ->  " + value.name + " : " + value.max_count + " ")
            }
        }

        // With two or more usable tickets they are grouped by menu_key in encounter order.
        // toMutableMap returns a LinkedHashMap, a subclass of HashMap, so the cast holds. This
        // assigns a new map object, so callers set adapter.ticketMap again afterwards.
        if (customerMenuTicketArray.isNotEmpty() && customerMenuTicketArray.size > 1) {
            for (ticket in customerMenuTicketArray) {
                LogUtils.log("CheckoutEditActivity : updateTicketServiceTicketList() : menuKeyToTicketArray : " + ticket.name + " -> " + ticket.menu_key)
            }
            try {
                val menuKeyToTicketsMap = LinkedHashMap<String?, ArrayList<Ticket>>()
                for (ticket in customerMenuTicketArray) {
                    val key = ticket.menu_key
                    val list = menuKeyToTicketsMap.getOrPut(key) { ArrayList() }
                    list.add(ticket)
                }
                menuKeyToTicketsHash = menuKeyToTicketsMap.toMutableMap() as HashMap<String, ArrayList<Ticket>>
            } catch (e3: Exception) {
                LogUtils.log("CheckoutEditActivity : updateTicketServiceTicketList() : exception : " + e3.localizedMessage)
            }
        } else if (customerMenuTicketArray.size == 1) {
            // With exactly one usable ticket its menu_key must be non-null, because of the !!.
            menuKeyToTicketsHash[customerMenuTicketArray.first().menu_key!!] = ArrayList<Ticket>().also { it.add(customerMenuTicketArray.first()) }
        }

        for ((key, value) in menuKeyToTicketsHash) {
            LogUtils.log("updateTicketServiceTicketList : mCustomerMenuKeyToTicketArrayHash : " + key + " -> " + value.size)
        }
        ticketPairs.clear()

        for (eventTicketService in eventTicketServiceList) {
            var ticketServicePair: TicketServiceTicketPair
            // A ticket_key that names an unknown or unusable ticket falls through to the NOT_HAVE
            // branch below. A service with no key and no usable ticket of its menu also ends
            // there.
            if (eventTicketService.ticket_key != null && customerTicketHash.containsKey(eventTicketService.ticket_key)) {
                val ticket = customerTicketHash[eventTicketService.ticket_key]?.second

                if (ticket != null) {
                    ticketServicePair = TicketServiceTicketPair(eventTicketService, ticket)
                    ticketPairs.add(Pair(ticket.key!!, ticketServicePair))
                    LogUtils.log("CheckoutEditActivity : updateCheckoutSources() A: " + ticket.key!! + " -> ticketService: " + ticketServicePair.ticketService.name + " -> ticket: " + ticketServicePair.ticket?.name)
                } else {
                    ticketServicePair = TicketServiceTicketPair(eventTicketService, null)
                    ticketPairs.add(Pair(MenuRegistrationResult.NOT_HAVE.name, ticketServicePair))
                    LogUtils.log("CheckoutEditActivity : updateCheckoutSources() B: " + ticketServicePair.ticketService.name)
                }
            } else if (eventTicketService.ticket_key == null && customerMenuKeyToTicketArrayHash.containsKey(eventTicketService.menu_key)) {
                ticketServicePair = TicketServiceTicketPair(eventTicketService, null)
                ticketPairs.add(Pair(MenuRegistrationResult.HAVE_SAME_MENU_KEY.name, ticketServicePair))
                LogUtils.log("CheckoutEditActivity : updateCheckoutSources() C: " + ticketServicePair.ticketService.name)
            } else {
                ticketServicePair = TicketServiceTicketPair(eventTicketService, null)
                ticketPairs.add(Pair(MenuRegistrationResult.NOT_HAVE.name, ticketServicePair))
                LogUtils.log("CheckoutEditActivity : updateCheckoutSources() D: " + ticketServicePair.ticketService.name)
            }
        }
    }

    /**
     * COLLAPSED and EXPANDED play the icon, corner, summary and status bar animations and also set
     * the behavior state. SHRINKED only fades the summary in and then restores the collapsed icon
     * and corners without touching the behavior. Any other state does nothing.
     */
    private fun applySheetState(state: PanelState) {
        when (state) {
            PanelState.COLLAPSED -> {
                (findCachedViewById(R.id.expandIcon) as ExpandIconView).setState(ExpandIconView.LESS, true)
                animateCornerRadius(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 0f, 48f)
                please(1000L, OvershootInterpolator()) {
                    animate(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout) toBe { originalPosition() }
                }.start()
                please(800L, AccelerateDecelerateInterpolator()) {
                    animate(findCachedViewById(R.id.container_summary) as LinearLayout) toBe { alpha(1f) }
                    animate(findCachedViewById(R.id.touch_outside_checkout_edit)!!) toBe { alpha(1f) }
                }.start()

                clearStatusBar(this, null)
                BottomSheetBehavior.from(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).state = BottomSheetBehavior.STATE_COLLAPSED
            }
            PanelState.EXPANDED -> {
                (findCachedViewById(R.id.expandIcon) as ExpandIconView).setState(ExpandIconView.MORE, true)
                animateCornerRadius(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 48f, 0f)
                please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findCachedViewById(R.id.container_summary) as LinearLayout) toBe { alpha(0f) }
                    animate(findCachedViewById(R.id.touch_outside_checkout_edit)!!) toBe { alpha(1f) }
                }.start()
                BottomSheetBehavior.from(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).state = BottomSheetBehavior.STATE_EXPANDED
                setLightStatusBar(this)
            }
            PanelState.SHRINKED -> {
                val shrinkAnim = please(1000L, AccelerateDecelerateInterpolator()) {
                    animate(findCachedViewById(R.id.container_summary) as LinearLayout) toBe { alpha(1f) }
                }
                shrinkAnim.start()
                shrinkAnim.withEndAction {
                    (findCachedViewById(R.id.expandIcon) as ExpandIconView).setState(ExpandIconView.LESS, true)
                    animateCornerRadius(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 0f, 48f)
                }
            }
            else -> {}
        }
    }

    /**
     * Fades the outside overlay out over 200 ms and finishes only when that animation ends. The
     * exit transition is cleared first so the slide-down transition is the one that shows.
     */
    fun closeActivity() {
        val closeAnim = please(200L, AccelerateDecelerateInterpolator()) {
            animate(findCachedViewById(R.id.touch_outside_checkout_edit)!!) toBe { alpha(0f) }
        }
        closeAnim.start()
        closeAnim.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            overrideSlideDownTransition(this@CheckoutEditActivity)
        }
    }

    /**
     * Opens the prepaid list in select mode with request code 953. An OK result reloads everything
     * through onActivityResult.
     */
    override fun onServiceSellClick(view: View, position: Int, customer: Customer) {
        LogUtils.log("onBuyPrepaidClickedListener : position : " + position + " -> " + customer.name + " -> " + customer.key)
        TicketPrepaidListActivityArgs(TicketListMode.prepaidListSelectMode, customer, totalPrice)
            .launch(this, 953)
    }


    /**
     * These getters return the live fields, not copies, so changes made by a caller show up in
     * this activity's state.
     */
    fun getDiscountPairs(): ArrayList<Pair<String, Discount>> = discountPairs

    fun getItemsPairs(): ArrayList<Pair<String, Any>> = itemsPairs
    fun getTotalPrice(): Double = totalPrice

    fun getMenuKeyToTicketsHash(): HashMap<String, ArrayList<Ticket>> = menuKeyToTicketsHash

    fun getPrepaidList(): ArrayList<Prepaid> = prepaidList

    fun getCustomerTickets(): HashMap<String, Ticket> = customerTickets

    fun getSalonTicketMenus(): HashMap<String, TicketMenu> = salonTicketMenus

    fun getServicePairs(): ArrayList<Pair<String, Service>> = servicePairs

    fun getTicketPairs(): ArrayList<Pair<String, TicketServiceTicketPair>> = ticketPairs

    /**
     * Detaches every listener before attaching. keepSynced(true) keeps this path mirrored locally.
     * On each change customerTickets is cleared and refilled, and the same map object is handed to
     * the callback. Each converted ticket needs a non-null key, because the !! on the key sits
     * outside the try.
     */
    fun getSalonCustomerTickets(customerKey: String, b: ResultCallback) {
        detachListeners()
        salonCustomerTicketsRef = DataService().customerTicketRef(customerKey)
        LogUtils.log("CheckoutEditActivity : getSalonCustomerTickets() : Result : " + salonCustomerTicketsRef)
        salonCustomerTicketsRef?.keepSynced(true)
        salonCustomerTicketsListener = salonCustomerTicketsRef?.addValueEventListener(object :
            ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                b.onResult(false, null)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                customerTickets.clear()
                LogUtils.log("ServiceListReorderActivity : getSalonCustomerTickets() : onDataChange : " + dataSnapshot.childrenCount)
                // A child that fails to convert is skipped.
                for (a1 in dataSnapshot.children) {
                    var model: FireModel = Ticket()
                    try {
                        model = FireModelConverter.convert(a1, Ticket::class.java)!!
                    } catch (e3: Exception) {
                        continue
                    }

                    customerTickets[model.key!!] = model as Ticket
                }
                b.onResult(true, customerTickets)
            }
        })
    }


    /**
     * Same pattern as getSalonCustomerTickets, for the salon's ticket menus. It is an overload of
     * the no-argument getter above, which only returns the map.
     */
    fun getSalonTicketMenus(b: ResultCallback) {
        detachListeners()
        salonTicketMenusRef = DataService().salonTicketMenusGetter()
        salonTicketMenusRef?.keepSynced(true)
        salonTicketMenusListener = salonTicketMenusRef?.addValueEventListener(object :
            ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                b.onResult(false, null)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                salonTicketMenus.clear()
                for (a1 in dataSnapshot.children) {
                    var model: FireModel = TicketMenu()
                    try {
                        model = FireModelConverter.convert(a1, TicketMenu::class.java)!!
                    } catch (e3: Exception) {
                        continue
                    }
                    salonTicketMenus[model.key!!] = model as TicketMenu
                }
                LogUtils.log("CheckoutEditActivity : getSalonTicketMenus : -> mSalonTicketMenusHash.size : " + salonTicketMenus.size)

                b.onResult(true, salonTicketMenus)
            }
        })
    }

    fun setDialogTicketListPopup(view: View?) {
        this.dialogTicketListPopup = view
    }

     fun setPrepaidList(q1: ArrayList<Prepaid>) {
        this.prepaidList = q1
    }

    /**
     * Only replaces the working list; ticketPairs and the rows change on the next loadTicketMenus
     * call.
     */
    fun setTicketServiceList(p1: ArrayList<TicketService>) {
        this.tempTicketServices = p1
    }

    /**
     * Gives the picked ticket's key to every working ticket service of the same menu that has no
     * ticket yet, so one pick can cover several services. loadTicketMenus then moves those
     * services into the paired branch when the ticket is usable, and the list, summary and button
     * are refreshed.
     */
    override fun onTicketClick(
        view: View,
        sourceView: View,
        position: Int,
        data: Ticket,
        swipeDismissDialog: SwipeDismissDialog,
        popupCallback: EventPopup.PopupCallback
    ) {
        swipeDismissDialog.setOnDismissListener { popupCallback.onDismiss2() }
        LogUtils.log("CheckoutEditActivity : onTicketSelectClickedListener : data.key: " + data.key + " -> data.menu_key: " + data.menu_key + " ")
        for (ticketService in tempTicketServices) {
            LogUtils.log("CheckoutEditActivity : onTicketSelectClickedListener : data.key: " + data.key + " / " + ticketService.menu_key + " -> data.menu_key: " + data.menu_key + " / " + ticketService.ticket_key + " ")
            if (ticketService.menu_key == data.menu_key && ticketService.ticket_key == null) {
                ticketService.ticket_key = data.key
            }
        }
        this.tempTicketServices = tempTicketServices
        loadTicketMenus(tempTicketServices)

        rebuildItemList()
        adapter!!.ticketMap = menuKeyToTicketsHash
        adapter!!.notifyDataSetChanged()

        updateSummaryViews()
        updateNextButton()
    }

    /**
     * When the salon has a menu for this service's menu key, it opens the cart with just that menu
     * (code 954). Otherwise it opens the ticket list in select mode (code 952). Both lead to a
     * full reload on an OK result.
     */
    override fun onTicketSellClick(view: View, position: Int, customer: Customer, data: TicketServiceTicketPair) {
        LogUtils.log(
            "onBuyTicketClickedListener : #" + position + " -> customer: " + customer.name + " ticketService: " + data.ticketService.name + " : " + data.ticketService.menu_key + " -> ticket: " + data.ticket?.name + " : " + data.ticket?.key
        )
        if (salonTicketMenus.containsKey(data.ticketService.menu_key)) {
            val ticketMenuMap = HashMap<String, TicketMenu>()
            val ticketMenu = salonTicketMenus[data.ticketService.menu_key]
            if (ticketMenu != null) {
                ticketMenuMap[ticketMenu.key!!] = ticketMenu
            }
            TicketPrepaidCartActivityArgs(ticketMenuMap, null, null, App.currentUser().employee, customer, totalPrice)
                .launchForResult(this, 954)
        } else {
            TicketPrepaidListActivityArgs(TicketListMode.ticketListSelectMode, customer, totalPrice)
                .launch(this, 952)
        }
    }

    /**
     * Lists the customer's usable tickets for the row's menu key; the list is null when the map or
     * the entry is missing. This activity is passed as the popup's listener, so the chosen ticket
     * comes back through onTicketClick. The callback given here ignores dismiss and state changes.
     */
    override fun onTicketUseClick(
        view: View, position: Int, customer: Customer, data: TicketServiceTicketPair, menuKeyTicketHashMap: HashMap<String, ArrayList<Ticket>>?
    ) {
        val ticketArray = if (menuKeyTicketHashMap != null) menuKeyTicketHashMap[data.ticketService.menu_key] else null
        if (menuKeyTicketHashMap != null) {
            for ((key, value) in menuKeyTicketHashMap) {
                for (customerTicket in value) {
                    LogUtils.log(
                        "CheckoutEditActivity : onSelectTicketClickedListener menuKeyTicketHash : Event's TicketService.menu_key [" + key + "]  -> Customer's Ticket: " + customerTicket.name + " -> " + customerTicket.menu_key
                    )
                }
            }
        }
        LogUtils.log(
            "CheckoutEditActivity : onSelectTicketClickedListener -> data.ticketService.menu_key: " + data.ticketService.menu_key + " -> ticketArray : " + ticketArray?.size
        )
        val popupView = LayoutInflater.from(this).inflate(R.layout.popup_event_list, null)
        dialogTicketListPopup = popupView
        if (popupView != null) {
            val popup = EventPopup(this, popupView, glideRequestManager!!)
            popup.showTicketListPopup(
                ticketArray,
                view,
                this,
                object : EventPopup.PopupCallback {
                    override fun onDismiss2() {}
                    override fun onStateChanged(state: Boolean) {}
                }
            )
        }
    }

    /**
     * A Service opens the count picker at its current count, default 1, with an upper limit of
     * maxCount or else 100. A Discount is removed at once with no picker. A ticket pair is named
     * after its ticket, or the generic ticket title when there is none, and its limit falls back
     * to the ticket's max_count. The picker's lower bound is 1.
     */
    override fun onCountClick(
        view: View,
        position: Int,
        textView: TextView,
        data: Pair<String, Any>,
        maxCount: Int?
    ) {
        var serviceName: String
        var serviceCount: Int
        var pickerCurrentLimit: Int?
        if (data.second is Service) {
            val service = data.second as Service
            serviceName = service.name
            LogUtils.log("onCountBtnClickedListener : Service : maxCount : $maxCount")
            serviceCount = service.count ?: 1
            pickerCurrentLimit = maxCount ?: 100
        } else if (data.second is Discount) {
            val discount = data.second as Discount
            serviceName = discount.name
            LogUtils.log("onCountBtnClickedListener : Discount")
            removeItem(data, position)
            return
        } else if (data.second is TicketServiceTicketPair) {
            val pair = data.second as TicketServiceTicketPair
            val ticketService = pair.ticketService
            val ticket: Ticket? = pair.ticket
            val ticketKey = if (ticket != null) ticket.key else null
            serviceName = if (ticket != null && ticket.name != null) ticket.name!! else getString(
                R.string.title_ticket
            )
            LogUtils.log("onCountBtnClickedListener : TicketService Ticket : maxCount : $maxCount")
            serviceCount = ticketService.count ?: 1
            pickerCurrentLimit = maxCount ?: (ticket?.max_count)
        } else {
            return
        }

        val pickerHelper = PopupPickerHelper(this)

        pickerHelper.openPicker(
            this,
            view,
            serviceCount,
            1,
            pickerCurrentLimit,
            serviceName,
            DisplayType.number_type,
            object : ResultCallback {
                override fun onResult(success: Boolean, value: Any?) {
                    if (success) {
                        // Changes stay in the working lists; the event is updated only when it is
                        // written back before leaving the screen.
                        val newCount = value as Int
                        textView.text = newCount.toString()
                        if (data.second is Service) {
                            (itemsPairs[position].second as Service).count = newCount
                            // After rebuildItemList both lists hold the same Service object, so
                            // this write repeats the one above.
                            servicePairs[servicePairs.indexOf(data)].second.count = newCount
                        } else if (data.second is TicketServiceTicketPair) {
                            (itemsPairs[position].second as TicketServiceTicketPair).ticketService.count = newCount
                        }
                        // The ticket count is written to the TicketService shared with the
                        // matching ticketPairs entry, so it is carried into the event the next
                        // time the event is written back.
                        adapter!!.notifyDataSetChanged()
                        updateSummaryViews()
                        updateNextButton()
                    }
                }
            },
            object : ResultCallback {
                // The picker's second callback removes the row, using the position that was
                // captured when the picker opened.
                override fun onResult(success: Boolean, value: Any?) {
                    if (success) {
                        value as Int
                        removeItem(data, position)
                    }
                }
            }
        )
    }

    /**
     * On RESULT_OK: a discount result replaces the discounts; a service result replaces services
     * and ticket services and rebuilds the ticket pairs; either one then refreshes the summary and
     * button. A close result finishes with RESULT_OK. Codes 952, 953 and 954 write the lists to
     * the event and rerun the whole load chain. Other codes return without refreshing. A non-OK
     * result collapses the sheet on phones.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == requestDiscount) {
                if (data == null) return
                // Discount results update only the working list; event.discounts is rewritten
                // later, before the next screen is launched.
                discountPairs.clear()
                @Suppress("UNCHECKED_CAST")
                val intentList = data.getSerializableExtra("DISCOUNT_LIST") as ArrayList<Pair<String, Discount>>
                discountPairs = intentList

                rebuildItemList()
                adapter!!.ticketMap = menuKeyToTicketsHash
                adapter!!.notifyDataSetChanged()
            } else if (requestCode == requestAddService) {
                if (data == null) return
                @Suppress("UNCHECKED_CAST")
                val serviceMap = data.getSerializableExtra("services") as HashMap<String, Service>
                @Suppress("UNCHECKED_CAST")
                val ticketServices = data.getSerializableExtra("INTENT_TICKET_SERVICES") as ArrayList<TicketService>
                servicePairs.clear()
                for ((key, value) in serviceMap) { servicePairs.add(Pair(key, value)) }
                LogUtils.log("CheckoutEditActivity : onActivityResult : ADD_SERVICE -> services : " + serviceMap.size +  " -> " + servicePairs.size + " -> ticketServices: " + ticketServices.size + " ")
                this.tempTicketServices = ticketServices
                // The rows follow the returned ticket services, paired against the tickets already
                // loaded.
                loadTicketMenus(ticketServices)
                rebuildItemList()

                adapter!!.ticketMap = menuKeyToTicketsHash
                adapter!!.notifyDataSetChanged()
            } else {
                if (requestCode == requestClose) {
                    setResult(RESULT_OK)
                    finish()
                    return
                }
                if (requestCode == 952 || requestCode == 953 || requestCode == 954) {
                    LogUtils.log("CheckoutEditoActivity : onActivityResult -> REQ_FOR_TICKET_LIST, REQ_FOR_TICKET_PREPAID_CART, REQ_FOR_PREPAID_LIST")
                    val serviceMap = HashMap<String, Service>()
                    for (p in servicePairs) { serviceMap[p.first] = p.second }
                    val discountMap = HashMap<String, Discount>()
                    for (p in discountPairs) { discountMap[p.first] = p.second }
                    val eventTicketList = ArrayList<TicketService>()
                    for (p in ticketPairs) { eventTicketList.add(p.second.ticketService) }
                    event.services = serviceMap
                    event.discounts = discountMap
                    event.ticket_service_list = eventTicketList
                    // loadCustomer detaches the current listeners and attaches fresh ones, and the
                    // tickets step rebuilds every list from the event written just above.
                    loadCustomer(event)
                }
                return
            }
            updateSummaryViews()
            updateNextButton()
        } else if (SalonMainActivity.isPhone(this)) {
            applySheetState(PanelState.COLLAPSED)
        }
    }

    /**
     * The default back handling runs first, then the overlay fade-out and the slide-down
     * transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeActivity()
        overrideSlideDownTransition(this)
    }

    /**
     * setContentView must come before any findCachedViewById call, and the adapter must exist
     * before loadCustomer, because the listener callbacks use adapter!!. The first
     * updateNextButton runs with empty lists, so Next starts disabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_edit)
        glideRequestManager = Glide.with(this)
        ViewUtils.setRippleBackground(findCachedViewById(R.id.backBtn) as ImageView, this)
        setNavigationBarWhite(window)
        (findCachedViewById(R.id.backBtn) as ImageView).setSafeOnClickListener { closeActivity() }
        salon = App.currentSalon.salon
        salonKey = App.currentSalon.key
        val ev = intentArgs.event
        ev.key
        event = ev
        val em = intentArgs.employee
        em.key
        employee = em
        adapter = CheckoutEditAdapter(
            itemsPairs, prepaidList, menuKeyToTicketsHash, event, this, customer, this
        )

        (findCachedViewById(R.id.checkoutList) as RecyclerView).adapter = adapter
        updateNextButton()
        loadCustomer(event)
        updateSummaryViews()

        (findCachedViewById(R.id.addService_container) as ConstraintLayout).setSafeOnClickListener {
            val ev2 = event
            val serviceMap = HashMap<String, Service>()
            for (p in servicePairs) { serviceMap[p.first] = p.second }
            val discountMap = HashMap<String, Discount>()
            for (p in discountPairs) { discountMap[p.first] = p.second }
            val eventTicketList = ArrayList<TicketService>()
            for (p in ticketPairs) { eventTicketList.add(p.second.ticketService) }
            ev2.services = serviceMap
            ev2.discounts = discountMap
            ev2.ticket_service_list = eventTicketList
            SelectServiceArgs(ServiceSelectMode.SELECT_SERVICE_FOR_CHECKOUT, ev2, employee, customer, null, null, null)
                .launchForResult(this, addServiceRequestCode)
        }
        (findCachedViewById(R.id.addDiscount_container) as ConstraintLayout).setSafeOnClickListener {
            // Opens the discount list with the current discounts; the result returns under
            // discountRequestCode.
            DiscountListArgs(closeRequestCode, event, discountPairs).startForResult(this, discountRequestCode)
        }
        (findCachedViewById(R.id.backBtn) as ImageView).setSafeOnClickListener { closeActivity() }
        animateCornerRadius(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 0f, 48f)
        please(800L, OvershootInterpolator()) {
            animate(findCachedViewById(R.id.touch_outside_checkout_edit)!!) toBe { alpha(1f) }
        }.start()
        // Tapping outside the sheet closes the screen with the same fade as the back button.
        findCachedViewById(R.id.touch_outside_checkout_edit)!!.setSafeOnClickListener { closeActivity() }

        BottomSheetBehavior.from(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Each slide fades the summary out and the overlay in, then, 150 ms later, turns the
            // expand icon only while the sheet is still being dragged. Example: a call at 0.30
            // with sheetOffset later at 0.36 gives (0.06) × 10 = 0.6, so the fraction is 0.8. With
            // no later slide the difference is 0 and the fraction is 0.5.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                val slideAnim = please {
                    animate(findCachedViewById(R.id.touch_outside_checkout_edit)!!) toBe { alpha(1f) }
                    animate(findCachedViewById(R.id.container_summary) as LinearLayout) toBe { alpha(0f) }
                }
                sheetOffset = slideOffset
                Handler().postDelayed(
                    {
                        // 드래그 방향에 따라 아이콘을 -1..1 범위로 보간
                        var f = (sheetOffset - slideOffset) * 10
                        if (f > 1) f = 1.0f else if (f < -1) f = -1.0f
                        if (BottomSheetBehavior.from(findCachedViewById(
                            R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout).state == BottomSheetBehavior.STATE_DRAGGING) {
                            (findCachedViewById(R.id.expandIcon) as ExpandIconView).setFraction(
                                f * 0.5f + 0.5f,
                                false
                            )
                        }
                    }, 150L)
                val percentScale = 100f
                // Example: slideOffset 0.5 sets the fade animation to −0.5 × 100 / 620 ≈ −0.081
                // and the sheet position animation to 0.5 / 400 × 100 = 0.125.
                slideAnim.setPercent(-1 * slideOffset * percentScale / 620)
                please {
                    animate(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout) toBe { originalPosition() }
                }.setPercent(slideOffset / 400 * percentScale)
            }

            // Hidden closes the screen, which is reachable because the sheet is made hideable
            // below. Collapsed and expanded replay their visuals. Dragging and settling are
            // ignored here.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    closeActivity()
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    applySheetState(PanelState.COLLAPSED)
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    applySheetState(PanelState.EXPANDED)
                }
            }
        })
        // On a compact layout the peek height is the screen height minus the 16 dp offset ×
        // totalPrice. Example: at 3 px per dp the offset is 48 px; with totalPrice 2.5 that
        // removes 120 px, so a 2400 px screen peeks at 2280 px. Other layouts peek at 450 dp or
        // 620 dp, depending on isLandscapeAllowed, and start expanded.
        val bottomSheetPeekOffset = dpToPx(16.0f, this).toInt()
        val behavior = BottomSheetBehavior.from(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout)
        val d1 = intentArgs.collapsedPadding
        // totalPrice holds collapsedPadding + 1, or 2.5 when no ratio is passed; the same value is
        // passed on as the collapsedPadding argument to the checkout, ticket and prepaid screens.
        totalPrice = if (d1 != null) d1.toDouble() + 1 else 2.5
        behavior.isHideable = true
        var peekHeight: Int
        if (SalonMainActivity.isCompactLayout(this)) {
            peekHeight = (getScreenHeight(this) - bottomSheetPeekOffset * totalPrice).roundToInt()
            applySheetState(PanelState.COLLAPSED)
        } else {
            peekHeight = dpToPx(if (!isLandscapeAllowed(this)) 450.0f else 620.0f, this).toInt()
            applySheetState(PanelState.EXPANDED)
            animateCornerRadius(findCachedViewById(R.id.bottom_sheet_checkout_edit_rounded) as FrameLayout, 50f, 0f)
        }
        val panelTop = dpToPx(if (isLandscapeAllowed(this)) 52.0f else 16.0f, this)
        behavior.peekHeight = peekHeight
    }

    /**
     * Listeners are removed on every destroy. The finish transition runs only when the destroy is
     * not a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        detachListeners()
        window.exitTransition = null
        if (!isChangingConfigurations) {
            supportFinishAfterTransition()
            overrideSlideDownTransition(this)
        }
    }

    override fun onNavigateUp(): Boolean {
        return super.onNavigateUp()
    }

    /**
     * Records the screen view for the current salon each time the activity resumes.
     */
    override fun onResume() {
        super.onResume()
        App.trackScreen(ScreenName.calculate_price, this, salonKey)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks each view up once and caches it by id for the activity's lifetime. A null lookup is
     * stored as null, which is the same as no entry, so that id is looked up again on the next
     * call.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

}
