/*
 * Runs the final checkout step for a salon customer in a bottom sheet. The sheet takes the charged
 * amount, discount, points (funds) used, prepaid balances spent and tip, and turns them into a
 * sub-final price, a grand total and a reserve-fund amount. It opens from intent arguments, and
 * the customer and that customer's prepaids are then loaded asynchronously. Each time the prepaid
 * data arrives, setupCheckoutViews rebuilds the price fields and their watchers. Every edit to a
 * field runs updateTotals and then updateReserveFund, which write to shared fields such as
 * grandTotal, subFinalPrice and reserveFund. submitCheckout reads those fields and sends an event
 * checkout when an event was passed in, or a sale checkout when none was.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.CheckoutFactor
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonSetting
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.model.eventCheckoutReq
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.CustomerPairCallback
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.ObjectCallback
import com.lorbefen.android.data.CloudFunctionName
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.PrepaidAdapter
import com.lorbefen.android.ui.adapter.CheckoutEditAdapter2
import com.lorbefen.android.utils.CheckoutArgs
import com.lorbefen.android.utils.CheckoutEditManualActivityArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.CustomerDetailLauncher
import com.lorbefen.android.utils.DateUtils
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.RewardType
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.clearStatusBar
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.getScreenHeight
import com.lorbefen.android.utils.hasSoftKeys
import com.lorbefen.android.utils.loadPersonAvatar
import com.lorbefen.android.utils.overrideSlideDownTransition
import com.lorbefen.android.utils.playSound
import com.lorbefen.android.utils.scaleDpToPx
import com.lorbefen.android.utils.setLightStatusBar
import com.lorbefen.android.utils.setNavigationBarLightIcons
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_checkout_confirm.*

class CheckoutConfirmActivity : BaseActivity() {

    //region Variables
    lateinit var mGlideRequestManager: RequestManager

    // Realtime Database reference for the current customer's prepaids. It is paired with
    // customerPrepaidListener so that detachListeners can remove the listener from the same
    // reference it was added to.
    private var customerPrepaidQuery: DatabaseReference? = null
    private var customerPrepaidListener: ValueEventListener? = null
    // Ticket pairs taken from the intent. When they are present, they back ticketList through
    // CheckoutEditAdapter2 and are forwarded to the manual-edit screen.
    var ticketPairs: ArrayList<Pair<String, TicketServiceTicketPair>>? = null
        private set

    var currentEvent: Event? = null
        private set
    var prepaids = ArrayList<Prepaid>()
        private set
    var customer = Customer()
    var customerKey = ""
        private set
    var salon = Salon()
        private set
    var salonKey: String? = ""
        private set
    // Services and discounts of the current event in one list; serviceItems and discountItems hold
    // the same entries split by type.
    private var allItems = ArrayList<Pair<String, Any>>()
    var serviceItems = ArrayList<Pair<String, Service>>()
        private set
    var discountItems = ArrayList<Pair<String, Discount>>()
        private set
    // Computed total of the event's services, or args.totalPrice when there is no event.
    // buildEventCheckoutReq compares it with the entered card price to flag a manual price.
    var totalServicePrice = 0.0
        private set
    // Sub-final price plus tip, floored at zero. It is recomputed by updateTotals and used as the
    // paid amount and as the base for the reserve fund.
    var grandTotal = 0.0
        private set
    // Amount in the card-price field as of the last updateTotals run.
    var paidItemPrice = 0.0
        private set
    // Discount computed from the event's discounts. A discount factor is marked manual when the
    // entered discount differs from this value.
    var discountTotal = 0.0
        private set
    // Charged amount minus funds, discount and prepaid amounts, floored at zero; the tip is not
    // included.
    private var subFinalPrice = 0.0

    private var ticketAdapter: CheckoutEditAdapter2? = null
    private var prepaidAdapter: PrepaidAdapter? = null
    // Maps a prepaid key to the amount typed for it, as a positive number. It is created lazily by
    // the first prepaid edit. It is negated when copied into the event request and sums into the
    // deduction in updateTotals.
    var paidPrepaidPrices: HashMap<String, Double>? = null
    var paidType = PaidType()
        private set

    // Latest offset reported by the bottom sheet's onSlide. The delayed handler compares it
    // against the offset captured at post time.
    private var slideOffset: Float = 0F
    // Multiplier on the 16dp peek unit when the phone peek height is computed; it is rowCount + 1,
    // or 5.5 when rowCount is null.
    private var peekRatio: Double = 0.0

    // Grand total captured at the moment the discount field or a prepaid amount field gains focus.
    var totalSnapshot: Double = 0.0
    // Reserve fund earned by this payment, rounded to two decimals in updateReserveFund. It is
    // sent in both checkout requests and logged after success.
    var reserveFund: Double = 0.0
        private set
    // Checkout arguments parsed from the launching intent on first access; later reads reuse the
    // same object.
    private val args by lazy { CheckoutArgs.fromIntent(intent) }
    //endregion Variables

    companion object {
        /**
         * Request code used to launch FundTipActivity and matched in onActivityResult. Only this
         * class can change it.
         */
        var fundTipRequestCode: Int = 192
            private set
    }

    // Removes the prepaid listener only when both the listener and its reference exist. The fields
    // stay set afterwards, and loadPrepaids overwrites them on the next call.
    private fun detachListeners() {
        if (customerPrepaidListener != null && customerPrepaidQuery != null) {
            customerPrepaidQuery?.removeEventListener(customerPrepaidListener!!)
            LogUtils.logger.log("CheckoutConfirmActivity : detachListeners() mSalonCustomerPrepaidListener Detached")
        }

        LogUtils.logger.log("CheckoutConfirmActivity : detachListeners() ALL Detached")
    }

    // Hides the soft keyboard by using the focused view's window token. Nothing happens when no
    // view has focus.
    private fun hideKeyboard() {
        val view: View? = this.currentFocus
        if (view != null) {
            val imm =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    // Builds the event-checkout request from the current field values and event data. Checkout
    // factors are stored in a map keyed by type, so each type appears at most once. Deductions
    // (discount and fund) are stored as negative prices. Charged amounts (item and tip) are
    // positive. The ticket factor carries a count instead of a price. The request is also passed
    // to the manual-edit screen, with isManual set to false.
    private fun buildEventCheckoutReq(isManual: Boolean): eventCheckoutReq {
        LogUtils.logger.log("CheckoutConfirmActivity : makeEventCheckoutReq() tempHash : ${paidPrepaidPrices?.size}")
        val eventCheckReq = eventCheckoutReq()
        val checkoutServices: HashMap<String, Service> = HashMap()
        val discounts: HashMap<String, Discount> = HashMap()
        val tempFactors: HashMap<String, CheckoutFactor> = HashMap()
        var tempPaidTypes: HashMap<String, PaidType>? = null
        var tempTicketServices: ArrayList<TicketService>? = null
        var ticketServicesCount = 0
        var checkoutFactor = CheckoutFactor()
        checkoutFactor.type = "item"
        checkoutFactor.key = "item"
        // The item price counts as manual only when the entered price differs from the computed
        // service total. For example, a computed 120.0 with 100.0 entered gives true. The
        // comparison is an exact Double equality.
        checkoutFactor.is_manual = (totalServicePrice != cardPrice.rawValue)
        checkoutFactor.price = cardPrice.rawValue
        LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() mTotalServicePrice:" + totalServicePrice + " -> " + cardPrice.rawValue + " = isManual: " + checkoutFactor.is_manual)
        tempFactors[checkoutFactor.type] = checkoutFactor
        // A payment type is attached only when something is charged; when the card price is 0.0,
        // paid_types stays null.
        if (cardPrice.rawValue != 0.0) {
            tempPaidTypes = HashMap()
            // This writes the grand total into the shared paidType object. The same object is
            // later passed to the manual-edit screen and the sale request.
            paidType.price = grandTotal
            tempPaidTypes[paidType.payement_type_key] = paidType
        }

        currentEvent?.services?.forEach { (key, value) ->
            checkoutServices[key] = value
        }

        // The discount factor is added only for a nonzero entered discount. It is manual when the
        // entry differs from the computed discountTotal, for example 20.0 computed against 15.0
        // entered.
        if (discountPrice.rawValue != 0.0) {
            checkoutFactor = CheckoutFactor()
            checkoutFactor.type = "discount"
            checkoutFactor.key = "discount"
            checkoutFactor.is_manual = (this.discountTotal != discountPrice.rawValue)
            checkoutFactor.price = discountPrice.rawValue * (-1)
            tempFactors[checkoutFactor.type] = checkoutFactor
            LogUtils.logger.log("CheckoutConfirmActivity : discountFactor : " + checkoutFactor.type + " -> " + checkoutFactor.price + " : isManual : " + checkoutFactor.is_manual)
        }

        this.currentEvent?.discounts?.forEach { (key, value) ->
            discounts[key] = value
        }

        // Every ticket service is copied into the request, and their counts are summed into one
        // ticket factor; a null count adds 0. A non-null but empty list still adds a ticket factor
        // with count 0.
        if (this.currentEvent?.ticket_service_list != null) {
            this.currentEvent?.ticket_service_list?.forEach { ticketService ->
                if (tempTicketServices == null) tempTicketServices = ArrayList()
                tempTicketServices?.add(ticketService)

                LogUtils.logger.log("CheckoutConfirmActivity : makeEventCheckoutReq() : menu_key : " + ticketService.menu_key + " -> ticket_key : " + ticketService.ticket_key)

                ticketServicesCount += (ticketService.count ?: 0)
            }

            checkoutFactor = CheckoutFactor()
            checkoutFactor.type = "ticket"
            checkoutFactor.key = "ticket"
            checkoutFactor.is_manual = isManual
            checkoutFactor.count = ticketServicesCount
            tempFactors[checkoutFactor.type] = checkoutFactor
        }

        // Fund and tip factors are added only for nonzero entries, and their manual flag comes
        // from the caller rather than from a comparison.
        if (useFundPrice.rawValue != 0.0) {
            checkoutFactor = CheckoutFactor()
            checkoutFactor.type = "fund"
            checkoutFactor.key = "fund"
            checkoutFactor.is_manual = isManual
            checkoutFactor.price = useFundPrice.rawValue * (-1)
            tempFactors[checkoutFactor.type] = checkoutFactor
        }

        if (tipPrice.rawValue != 0.0) {
            checkoutFactor = CheckoutFactor()
            checkoutFactor.type = "tip"
            checkoutFactor.key = "tip"
            checkoutFactor.is_manual = isManual
            checkoutFactor.price = tipPrice.rawValue
            tempFactors[checkoutFactor.type] = checkoutFactor
        }

        // The sub-final factor is added every time. Its map key is its type, "sub_final", while
        // its own key field is "sub_final2".
        checkoutFactor = CheckoutFactor()
        checkoutFactor.type = "sub_final"
        checkoutFactor.key = "sub_final2"
        checkoutFactor.is_manual = isManual
        checkoutFactor.price = this.subFinalPrice
        tempFactors[checkoutFactor.type] = checkoutFactor

        // Salon and author come from the app-wide current salon and logged-in employee, not from
        // the salon fields on this screen.
        eventCheckReq.salon_key = App.getCurrentSalonPair().key
        eventCheckReq.author_employee_key = App.getLoggedEmployeePair().key
        eventCheckReq.event_key = this.currentEvent?.key
        eventCheckReq.services = checkoutServices
        eventCheckReq.discounts = discounts
        eventCheckReq.checkout_factors = tempFactors
        eventCheckReq.customer_key = this.currentEvent?.customer_key
        eventCheckReq.paid_types = tempPaidTypes
        eventCheckReq.is_manual_price = false
        // When use of funds is disabled for the salon, reserve_fund is not assigned here at all.
        if (App.getCurrentSalonPair().salon.setting.is_enable_use_fund) {
            when {
                useFundPrice.rawValue == 0.0 -> eventCheckReq.reserve_fund = reserveFund
                // Used funds only keep the reserved fund when the salon reserves funds on paid amounts
                useFundPrice.rawValue != 0.0 && App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid ->
                    eventCheckReq.reserve_fund = reserveFund
            }
        }
        eventCheckReq.is_manual_reserve_fund = false
        eventCheckReq.ticket_service_list = tempTicketServices
        // Prepaid amounts are sent negated, so an entry of 30.0 becomes -30.0 in
        // paid_prepaid_prices.
        val pPP: HashMap<String, Double> = HashMap()

        paidPrepaidPrices?.forEach { (key, value) ->
            pPP[key] = value * (-1)
            LogUtils.logger.log("CheckoutConfirmActivity : makeEventCheckoutReq() tempHash : $key -> $value")
        }
        eventCheckReq.paid_prepaid_prices = pPP
        eventCheckReq.manual_checkout_at = null

        LogUtils.logger.log("eventCheckoutReq.salon_key = " + eventCheckReq.salon_key)
        LogUtils.logger.log("eventCheckoutReq.author_employee_key = " + eventCheckReq.author_employee_key + " ")
        LogUtils.logger.log("eventCheckoutReq.event_key = " + eventCheckReq.event_key + " ")
        LogUtils.logger.log("eventCheckoutReq.services = " + eventCheckReq.services?.size + " ")
        LogUtils.logger.log("eventCheckoutReq.discounts = " + eventCheckReq.discounts?.size + " ")

        eventCheckReq.ticket_service_list?.forEach { ticketService ->
            LogUtils.logger.log("eventCheckoutReq.ticketService = menu_key : ${ticketService.menu_key} -> ticket_key : ${ticketService.ticket_key} ")
        }

        eventCheckReq.checkout_factors?.forEach { (key, checkoutFactor1) ->
            LogUtils.logger.log("eventCheckoutReq.checkout_factors = " + key + "->" + checkoutFactor1.type + " : " + checkoutFactor1.title + " : price : " + checkoutFactor1.price)
        }

        LogUtils.logger.log("eventCheckoutReq.paid_types =  ${eventCheckReq.paid_types?.size} ")
        LogUtils.logger.log("eventCheckoutReq.is_manual_price = ${eventCheckReq.is_manual_price} ")

        return eventCheckReq
    }

    // Sends the checkout to one of two cloud functions. When an event is present, the request from
    // buildEventCheckoutReq goes to the event checkout. Otherwise a sale checkout is built from
    // the intent's items, tickets, prepaid menus and products. On success both paths log
    // analytics, play a coin sound on phones, show a toast, set RESULT_OK and finish. On failure
    // they only log.
    private fun submitCheckout(isManual: Boolean) {
        if (currentEvent != null) {
            val eventCheckoutReq = buildEventCheckoutReq(isManual)
            // Progress is disabled before the call and handed to CloudFunctionCaller together with
            // the callback.
            Progress.isEnabled = false

            CloudFunctionCaller(this).callEventCheckout(object : ObjectCallback {
                override fun onResult(status: Boolean, result: Any?) {
                    if (status) {
                        LogUtils.logger.log("setCheckoutFunction : Success")
                        // The checkout event logs grandTotal with customer.key, while the sale and
                        // points logs use customerKey. The points amount is logged as the negated
                        // fund entry.
                        App.logCheckoutEvent(
                            grandTotal,
                            App.getCurrentSalonPair().salon.currency_code,
                            customer.key
                        )
                        App.logCheckoutSale(
                            reserveFund,
                            App.getCurrentSalonPair().salon.currency_code,
                            customerKey
                        )
                        App.logPointApplied(
                            useFundPrice.rawValue * (-1),
                            App.getCurrentSalonPair().salon.currency_code,
                            customerKey
                        )

                        // Ticket usage is logged only when the request's ticket counts sum to a
                        // nonzero value; null counts add 0.
                        var tempTicketServicesCount = 0
                        eventCheckoutReq.ticket_service_list?.forEach { ticketService ->
                            tempTicketServicesCount += (ticketService.count ?: 0)
                        }

                        if (tempTicketServicesCount != 0) {
                            App.logTicketUsed(tempTicketServicesCount, eventCheckoutReq.customer_key ?: "customer_loading_fail")
                        }

                        var prepaidUsedPrice = 0.0
                        eventCheckoutReq.paid_prepaid_prices?.forEach { (_, value) ->
                            prepaidUsedPrice += value
                        }
                        if (prepaidUsedPrice > 0.0) {
                            App.logPrepaidUsed(prepaidUsedPrice, App.getCurrentSalonPair().salon.currency_code, eventCheckoutReq.customer_key ?: "customer_loading_fail")
                        }

                        // On a phone, the coin sound plays before the toast and the finish.
                        if (SalonMainActivity.isPhone(this@CheckoutConfirmActivity)) {
                            playSound(this@CheckoutConfirmActivity, RewardType.COIN)
                        }

                        showToast(getString(R.string.btn_Update_succeed))
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        LogUtils.logger.log("setCheckoutFunction : Failed")
                    }
                }
            }, eventCheckoutReq, CloudFunctionName.eventCheckout, this, Progress)
        } else {
            LogUtils.logger.log("CheckoutConfirmActivity : setCheckoutFunction() mPaidPrepaidPrices : " + paidPrepaidPrices?.size)

            // With no event, a payment-type map is always built, even for a zero charge, and
            // paidType.price is set to the grand total first.
            val tempPaidTypes: HashMap<String, PaidType> = HashMap()

            paidType.price = grandTotal
            tempPaidTypes[paidType.payement_type_key] = paidType

            // New checkout and sale keys are generated on the client with push() before the
            // request is built. The !! operators throw when the current salon key or either
            // reference is null.
            val checkoutKey = DataService().checkoutsRef(App.getCurrentSalonPair().key!!)?.push()?.key!!

            val saleKey = DataService().salesRef()?.push()?.key!!
            // Every amount is passed in positive form here, and the raw paidPrepaidPrices map goes
            // in without negation; printSaleCheckoutReq below only logs the result.
            val onCallSaleCheckout = CheckoutHelper().makeSaleCheckoutRequest(isManual, null, this.grandTotal, tempPaidTypes, cardPrice.rawValue, discountPrice.rawValue, useFundPrice.rawValue, tipPrice.rawValue, this.subFinalPrice, customerKey, args.checkedItems, args.ticketMenus, args.prepaidMenus, paidPrepaidPrices, args.products, reserveFund, discountTotal, totalServicePrice, null, checkoutKey,
                saleKey)

            CheckoutHelper().printSaleCheckoutReq(onCallSaleCheckout)

            Progress.isEnabled = false
            CloudFunctionCaller(this).callSaleCheckout(object : ObjectCallback {
                override fun onResult(status: Boolean, result: Any?) {
                    if (status) {
                        LogUtils.logger.log("setSaleCheckoutFunction : Success")
                        App.logCheckoutSaleTicketOrPrepaid(
                            grandTotal,
                            App.getCurrentSalonPair().salon.currency_code,
                            customerKey
                        )
                        App.logCheckoutSale(
                            reserveFund,
                            App.getCurrentSalonPair().salon.currency_code,
                            customerKey
                        )
                        App.logPointApplied(
                            useFundPrice.rawValue * (-1),
                            App.getCurrentSalonPair().salon.currency_code,
                            customerKey
                        )

                        if (SalonMainActivity.isPhone(this@CheckoutConfirmActivity)) {
                            playSound(this@CheckoutConfirmActivity, RewardType.COIN)
                        }

                        showToast(getString(R.string.btn_Update_succeed))
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        LogUtils.logger.log("setSaleCheckoutFunction : Failed")
                    }
                }
            }, onCallSaleCheckout, CloudFunctionName.onCallSaleCheckout, this, Progress)
        }
    }

    // Recomputes the reserve fund from the payment rate and the grand total, and sets the reserve
    // title, but only when the salon enables funds. When funds are disabled, reserveFund keeps its
    // previous value and is only redisplayed.
    private fun updateReserveFund() {
        LogUtils.logger.log("setPlusFund() : mSalon.setting.is_enable_use_fund : ${salon.setting.is_enable_use_fund}" +
            "\tis_reserve_fund_with_paid : ${App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid} \tuseFundPrice.rawValue: ${useFundPrice.rawValue}")
        // Funds are reserved when the salon reserves on paid amounts or when no funds are entered.
        // When funds are entered and the salon does not reserve on paid amounts, the reserve is 0
        // and the title says nothing is saved while points are used.
        if (App.getCurrentSalonPair().salon.setting.is_enable_use_fund) {
            when {
                // Funds are reserved when the salon reserves on paid amounts or when no funds are used
                App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid ||
                    (!App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid && useFundPrice.rawValue == 0.0) -> {
                    // The result is rounded to cents. For example, a rate of 0.03 on a grand total
                    // of 68.0 gives 2.04 (0.03 × 68 × 100 = 204, and 204 / 100 = 2.04).
                    reserveFund =
                        Math.round(paidType.reserve_fund_rate * grandTotal * 100) / 100.0
                    // Converts the rate to a percentage with two decimals; 0.03 becomes 3.0, shown
                    // as "3.0%".
                    val reserveFundRateText =
                        Math.round(paidType.reserve_fund_rate * 10000) / 100.0
                    reserve_title.text =
                        getString(R.string.receipt_reserve_fund) + "(" + paidType.name + " " + reserveFundRateText + "%)"
                }
                !App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid && useFundPrice.rawValue != 0.0 -> {
                    reserveFund = 0.0
                    reserve_title.text =
                        getString(R.string.title_Not_save_when_using_points)
                }
                else -> reserveFund = 0.0
            }
        }

        LogUtils.logger.log("setPlusFund() : plusFund : $reserveFund")
        plusFundText.text = formatCurrency(reserveFund)
    }

    // Syncs paidType with the checked payment button and then refreshes the reserve fund. When
    // neither button is checked, credit card is checked and used. The rate comes from the salon's
    // reserve_fund_rates map. It falls back to 0.03 for credit card and 0.05 for cash when the key
    // is missing or the value is not a Number, because both cases throw inside the try.
    private fun updatePaymentType() {
        when {
            !creditCard.isChecked && !cash.isChecked -> {
                creditCard.isChecked = true
                paidType.name = getString(R.string.receipt_payment_credit_card)
                try {
                    paidType.reserve_fund_rate =
                        (salon.setting.reserve_fund_rates.getValue("credit_card") as Number).toDouble()
                } catch (e: Exception) {
                    paidType.reserve_fund_rate = 0.03
                }

                paidType.payement_type_key = "credit_card"
            }
            creditCard.isChecked -> {
                paidType.name = getString(R.string.receipt_payment_credit_card)
                try {
                    paidType.reserve_fund_rate =
                        (salon.setting.reserve_fund_rates.getValue("credit_card") as Number).toDouble()
                } catch (e: Exception) {
                    paidType.reserve_fund_rate = 0.03
                }

                paidType.payement_type_key = "credit_card"
            }
            cash.isChecked -> {
                paidType.name = getString(R.string.receipt_payment_cash)
                try {
                    paidType.reserve_fund_rate =
                        (salon.setting.reserve_fund_rates.getValue("cash") as Number).toDouble()
                } catch (e: Exception) {
                    paidType.reserve_fund_rate = 0.05
                }
                paidType.payement_type_key = "cash"
            }
        }
        updateReserveFund()
    }

    // Recomputes the sub-final and grand totals from the current field values. It runs after every
    // edit to the card, discount, fund, tip or prepaid fields, then refreshes the reserve fund so
    // that the reserve follows the new grand total. For example: card 100, funds 10, discount 5,
    // prepaid 20 gives a sub-final of 65, and a tip of 3 then gives 68.
    fun updateTotals() {
        subFinalPrice = 0.0
        grandTotal = 0.0

        paidItemPrice = cardPrice.rawValue
        // The payment-method choice is hidden while nothing is charged.
        checkout_method_container.visibility = if (paidItemPrice == 0.0) View.GONE else View.VISIBLE
        var paidPrepaidPriceSum = 0.0
        paidPrepaidPrices?.forEach { (_, value) ->
            paidPrepaidPriceSum += value
            LogUtils.logger.log("setResultPrice() -> + $value = paidPrepaidPriceSum : $paidPrepaidPriceSum ")
        }

        // A negative result is clamped to 0 before the tip is added. For example, card 50 with a
        // discount of 80 gives a sub-final of 0, and a tip of 5 then gives a grand total of 5.
        subFinalPrice = paidItemPrice - useFundPrice.rawValue - discountPrice.rawValue - paidPrepaidPriceSum
        if (subFinalPrice < 0.0) subFinalPrice = 0.0
        grandTotal = subFinalPrice + tipPrice.rawValue
        if (grandTotal < 0.0) grandTotal = 0.0
        sub_final_price.text = formatCurrency(subFinalPrice).toString()
        resultPriceTxt.text = formatCurrency(grandTotal).toString()

        updateReserveFund()
    }

    // Fills the price fields and wires every button and watcher. It runs on each prepaid data
    // change, so each run attaches its click handlers and text watchers again. Without an event,
    // the service total comes from the intent. With an event, services and discounts are rebuilt
    // from the event and their totals are recomputed. The final updateTotals call computes the
    // totals on the first run, because the watchers are attached only after the price fields are
    // filled.
    private fun setupCheckoutViews() {
        applySalonSettings(salon.setting)
        if (currentEvent == null) {
            this.totalServicePrice = args.totalPrice
        } else {
            // The lists and totals are reset first, so repeated calls do not add the event's items
            // twice.
            allItems.clear()
            serviceItems.clear()
            discountItems.clear()
            this.totalServicePrice = 0.0
            this.discountTotal = 0.0
            if (currentEvent?.services != null) {
                for ((key, value) in currentEvent?.services as HashMap<String, Service>) {
                    allItems.add(Pair(key, value))
                    serviceItems.add(Pair(key, value))
                }
            }

            if (currentEvent?.discounts != null) {
                for ((key, value) in currentEvent?.discounts as HashMap<String, Discount>) {
                    allItems.add(Pair(key, value))
                    discountItems.add(Pair(key, value))
                }
            }

            // A service with a null count counts once. For example, a price of 30 with count null
            // adds 30, and a price of 30 with count 2 adds 60.
            this.currentEvent?.services?.forEach { (_, value) ->
                this.totalServicePrice += value.price * (value.count ?: 1)
            }

            // A discount stored as a rate is multiplied by the service total at this point, so the
            // discounts must be summed after the services. For example, a rate of 0.1 on 200 adds
            // 20, and a fixed value adds itself.
            this.currentEvent?.discounts?.forEach { (_, value) ->
                this.discountTotal += if (value.value_as_rate) {
                    value.value
                    this.totalServicePrice * value.value
                } else value.value
            }

            this.paidItemPrice = this.totalServicePrice
            LogUtils.logger.log("CheckoutConfirmActivity : cardPrice : " + this.totalServicePrice.toLong() + " -> " + this.totalServicePrice)
            LogUtils.logger.log("CheckoutConfirmActivity : discountPrice : " + this.discountTotal.toLong() + " -> " + this.discountTotal)
        }

        // Setting these texts fires any watchers attached by an earlier run, which then call
        // updateTotals.
        cardPrice.setText(formatCurrency(this.totalServicePrice).toString())
        discountPrice.setText(formatCurrency(this.discountTotal).toString())

        // Payment type and reserve fund are settled before the listeners below can change them.
        updatePaymentType()

        // Switches the payment to credit card with its salon rate or the fallback of 0.03.
        // updateReserveFund then recomputes the reserve, and the title is set again with the same
        // rule that method uses.
        creditCard.setSafeOnClickListener {
            paidType.name = getString(R.string.receipt_payment_credit_card)
            try {
                paidType.reserve_fund_rate =
                    (salon.setting.reserve_fund_rates.getValue("credit_card") as Number).toDouble()
            } catch (e: Exception) {
                paidType.reserve_fund_rate = 0.03
            }

            paidType.payement_type_key = "credit_card"
            updateReserveFund()
            val reserveFundRateText = Math.round(paidType.reserve_fund_rate * 10000) / 100.0
            when {
                App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid ||
                    (!App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid && useFundPrice.rawValue == 0.0) -> reserve_title.text =
                    getString(R.string.receipt_reserve_fund) + "(" + paidType.name + " " + reserveFundRateText + "%)"
                !App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid && useFundPrice.rawValue != 0.0 -> reserve_title.text =
                    getString(R.string.title_Not_save_when_using_points)
            }
        }

        // Switches the payment to cash with its salon rate or the fallback of 0.05. The reserve is
        // recomputed and the title is set the same way as in the credit-card handler.
        cash.setSafeOnClickListener {
            paidType.name = getString(R.string.receipt_payment_cash)
            paidType.payement_type_key = "cash"
            try {
                paidType.reserve_fund_rate =
                    (salon.setting.reserve_fund_rates.getValue("cash") as Number).toDouble()
            } catch (e: Exception) {
                paidType.reserve_fund_rate = 0.05
            }
            updateReserveFund()
            val reserveFundRateText = Math.round(paidType.reserve_fund_rate * 10000) / 100.0
            when {
                App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid ||
                    (!App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid && useFundPrice.rawValue == 0.0) -> reserve_title.text =
                    getString(R.string.receipt_reserve_fund) + "(" + paidType.name + " " + reserveFundRateText + "%)"
                !App.getCurrentSalonPair().salon.setting.is_reserve_fund_with_paid && useFundPrice.rawValue != 0.0 -> reserve_title.text =
                    getString(R.string.title_Not_save_when_using_points)
            }
        }

        // Opens the manual-edit screen with the current values and an event request built with
        // isManual set to false. When that screen returns RESULT_OK, this screen also closes with
        // RESULT_OK.
        goDirectEdit.setSafeOnClickListener {
            val eventCheckReq = buildEventCheckoutReq(false)
            LogUtils.logger.log("CheckoutConfirmActivity : mEvent.ticket_services : " + currentEvent?.ticket_service_list?.size + " ")
            CheckoutEditManualActivityArgs(
                paidType, totalServicePrice, currentEvent, customer, ticketPairs, args.checkedItems,
                args.ticketMenus, args.prepaidMenus, args.products, paidPrepaidPrices, paidItemPrice,
                discountPrice.rawValue, useFundPrice.rawValue, tipPrice.rawValue, discountItems,
                serviceItems, prepaids, totalServicePrice, discountTotal, eventCheckReq
            ).launchForResult(this, CheckoutEditActivity.extraRequestCode)
        }

        // Any change to the charged amount reruns the totals; onTextChanged only logs.
        cardPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                LogUtils.logger.log("cardPrice : afterTextChanged: $s")
                updateTotals()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.logger.log("cardPrice : onTextChanged: $s")
            }
        })

        // Captures the grand total when the discount field gains focus, before the user edits it.
        discountPrice.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) totalSnapshot = resultPrice()
        }
        discountPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateTotals()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The fund field can be used only when the customer has a fund value; otherwise it is
        // disabled and dimmed.
        if (customer.fund == null) {
            useFundPrice.isEnabled = false
            useFundPrice.alpha = 0.3f
        } else {
            useFundPrice.isEnabled = true
            useFundPrice.alpha = 1f
        }
        LogUtils.logger.log("useFundPrice : START")
        useFundPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateTotals()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Fills the fund field with the customer's whole fund. That fires the fund watcher, which
        // reruns the totals.
        useAllFund.setSafeOnClickListener {
            if (customer.fund != null) {
                useFundPrice.setText(customer.fund.toString())
                useFundPrice.rawValue
            }
        }

        // The tip defaults to "0" before its watcher is attached, so this default does not trigger
        // updateTotals.
        if (tipPrice.text.isNullOrEmpty()) tipPrice.setText("0")
        tipPrice.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateTotals()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        checkout_btn_container.setSafeOnClickListener {
            LogUtils.logger.log("setCheckout Clicked")
            submitCheckout(false)
        }

        // Opens the fund and tip settings with the logged-in employee and this salon. On
        // RESULT_OK, onActivityResult reloads the salon and recomputes everything.
        settingBtn.setSafeOnClickListener {
            val intent = Intent(this, FundTipActivity::class.java)
            intent.putExtra("EMPLOYEE_MODEL", App.getLoggedEmployeePair().employee)
            intent.putExtra("EMPLOYEE_KEY", App.getLoggedEmployeePair().key)
            intent.putExtra("SALON_MODEL", salon)
            intent.putExtra("SALON_KEY", salonKey)
            startActivityForResult(intent, fundTipRequestCode)
        }

        updateTotals()
    }

    // Shows or hides the fund and tip rows from the salon settings and the customer's fund. The
    // fund-use row stays visible while the customer still has a nonzero fund, even when fund use
    // is disabled. For example, a fund of 0.0 or null with fund use disabled hides it.
    private fun applySalonSettings(setting: SalonSetting) {
        if (customer.fund == null) {
            useFundPrice.isEnabled = false
            useFundPrice.alpha = 0.3f
        } else {
            useFundPrice.isEnabled = true
            useFundPrice.alpha = 1f
        }

        if (!setting.is_enable_use_fund && (customer.fund == null || customer.fund == 0.0)) {
            refund_use_container.visibility = View.GONE
        } else {
            refund_use_container.visibility = View.VISIBLE
        }

        if (setting.is_enable_use_fund) refund_container.visibility = View.VISIBLE else refund_container.visibility =
            View.GONE

        // When tips are disabled, the sub-final row is hidden together with the tip row.
        if (!setting.is_enable_use_tip) {
            tip_use_container.visibility = View.GONE
            sub_final_container.visibility = View.GONE
        } else {
            tip_use_container.visibility = View.VISIBLE
            sub_final_container.visibility = View.VISIBLE
        }
    }

    // Fetches the customer by key, then fills the name, avatar and fund balance, and wires the
    // profile tap. A failed status does nothing. Any exception in the success branch, including a
    // null pair hitting !!, is logged and ignored. salonKey!! throws before the fetch when
    // salonKey is null.
    private fun loadCustomer(customerPair: CustomerPair) {
        FirebaseInterface(this).getCustomer(object : CustomerPairCallback {
            override fun onResult(status: Boolean, pair: CustomerPair?) {
                if (status) {
                    try {
                        // Replaces the screen's customer with the fetched one, so later requests
                        // and analytics use this copy.
                        customer = pair?.customer!!
                        customerName.text = customer.name
                        TextStyler(null, null, customerName)
                        loadPersonAvatar(customer, customerProfile, mGlideRequestManager)
                        if (customer.fund != null) {
                            myFund.text = formatCurrency(customer.fund!!.toDouble()).toString()
                        } else {
                            myFund.text = formatCurrency(0.0)
                        }
                        // Captures the avatar's drawing cache as PNG bytes and opens the customer
                        // detail with a shared-element transition on the avatar. It uses request
                        // code 889, which onActivityResult handles by reloading the customer and
                        // the prepaids.
                        userInfo.setSafeOnClickListener {
                            customerProfile.buildDrawingCache()
                            val bitmap = customerProfile.drawingCache
                            val stream = ByteArrayOutputStream()
                            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                            val byteArray = stream.toByteArray()
                            val nameTrans = androidx.core.view.ViewCompat.getTransitionName(customerProfile)
                            val avatarTrans =
                                androidx.core.util.Pair.create(customerProfile as View, nameTrans)
                            val options =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    this@CheckoutConfirmActivity, avatarTrans
                                )
                            CustomerDetailLauncher(customer, byteArray, nameTrans).start(this@CheckoutConfirmActivity, 889, options.toBundle()!!)
                        }
                    } catch (e: Exception) {
                        LogUtils.logger.log("ReceiptActivity : getCheckoutData() Customer: Exception : :" + e.localizedMessage)
                    }
                }
            }
        }, this, null, salonKey!!, customerPair.key)
    }

    // Sets up the bottom sheet that holds the checkout form. It enlarges touch targets, makes the
    // outside area close the screen, and links the slide and state callbacks to the icon, the
    // animations and setSheetState. It scrolls the focused fund or tip field into view, reacts to
    // the keyboard, and chooses the peek height and the start state by device type.
    private fun initBottomSheet() {
        useFundPrice.expandTouchArea(400)
        tipPrice.expandTouchArea(400)
        useAllFund.expandTouchArea(400)

        touch_outside.setSafeOnClickListener { finish() }

        qReceiptIcon.setState(1, true)

        com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
            this.animate(touch_outside).toBe{ }
        }.start()

        // onSlide records the offset and, after 150 ms, compares it with the newest offset. The
        // difference times 10 is clamped to the range -1 to 1 and mapped to an icon fraction
        // between 0 and 1. For example, 0.4 then 0.5 gives a distance of 1 and a fraction of 1.0.
        // The icon moves only while the sheet is being dragged.
        BottomSheetBehavior.from(bottom_sheet).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, offset: Float) {
                slideOffset = offset
                Handler().postDelayed({
                    var distance = (slideOffset - offset) * 10
                    if (distance > 1)
                        distance = 1f
                    else if (distance < -1)
                        distance = -1f
                    if (BottomSheetBehavior.from(bottom_sheet).state == BottomSheetBehavior.STATE_DRAGGING)
                        qReceiptIcon.setFraction(distance * 0.5f + 0.5f, false)
                }, 150L)
                // Drives the outside area and the done button from the slide offset as an
                // animation percent.
                com.github.florent37.kotlin.pleaseanimate.please(block = {
                    this.animate(touch_outside).toBe{ }
                    this.animate(doneButtonLayout).toBe{ }
                }).setPercent(-1 * offset * 100 / 626)
            }

            // Hiding the sheet closes the screen. Collapsed and expanded states run the matching
            // setSheetState, so the icon, the corners and the status bar follow drags as well.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    closeWithAnimation()
                else if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    setSheetState(SheetState.COLLAPSED)
                else if (newState == BottomSheetBehavior.STATE_EXPANDED)
                    setSheetState(SheetState.EXPANDED)
            }
        })

        // The toolbar is marked selected while the form can still scroll up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) nestedScrollContainer.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                toolBar_checkout_confirm.isSelected = nestedScrollContainer.canScrollVertically(-1)
            })

        // After a focus change, the sheet waits 350 ms for the keyboard and then scrolls the form
        // to a fixed offset. The fund field and the tip field each use their own offset.
        useFundPrice.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Handler().postDelayed({
                    LogUtils.logger.log("NESTEDSCROLLLLLLLLLLLLL #1 useFundPrice.getTop() : " + useFundPrice.top + " : " + (useFundPrice.parent.parent as View).top)
                    nestedScrollContainer.smoothScrollTo(0, 234)
                }, 350L)
            }
        }

        tipPrice.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val tipParentTop: Int = (tipPrice.parent.parent.parent as View).top
                val btnParentTop: Int = tipPrice.top

                Handler().postDelayed({
                    LogUtils.logger.log("NESTEDSCROLLLLLLLLLLLLL #2 tipPrice.getTop() : " + tipPrice.top + " : " + (tipPrice.parent.parent as View).top)
                    nestedScrollContainer.smoothScrollTo(0, 520)
                }, 350L)
            }
        }

        // When the keyboard appears on a sheet that is not already expanded, the sheet expands
        // after 300 ms. When the keyboard hides, both amount fields lose focus, and after 350 ms
        // the form and the sheet scroll back to the top.
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this) { isShown ->
            LogUtils.logger.log("KeyboardVisibilityEvent : isShown : $isShown")
            if (isShown) {
                val sheetBehaviorEventShow = BottomSheetBehavior.from(bottom_sheet)
                if (sheetBehaviorEventShow.state == BottomSheetBehavior.STATE_EXPANDED)
                    return@setEventListener
                Handler().postDelayed({
                    setSheetState(SheetState.EXPANDED)
                }, 300L)
            } else {
                useFundPrice.clearFocus()
                tipPrice.clearFocus()
                Handler().postDelayed({
                    LogUtils.logger.log("scroll to TOP")
                    nestedScrollContainer.smoothScrollTo(0, 0)
                    bottom_sheet.scrollTo(0, 0)
                }, 350L)
            }
        }

        // Peek unit of 16dp, converted to pixels for this display.
        val peekHeight: Int = scaleDpToPx(16F, this).toInt()
        val bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet)

        peekRatio = args.rowCount?.plus(1) ?: 5.5
        bottomSheetBehavior.setGestureInsetBottomIgnored(true)

        val screenPeekHeight: Int
        // Phones start collapsed, with the peek equal to the screen height minus the unit times
        // peekRatio. For example, a 2000 px screen with a 48 px unit and a rowCount of 3 (ratio 4)
        // gives 1808. Other devices start expanded with a peek of four fifths of the screen.
        if (SalonMainActivity.isPhone(this)) {
            screenPeekHeight = (getScreenHeight(this) - peekHeight * peekRatio).roundToInt()
            setSheetState(SheetState.COLLAPSED)
        } else {
            val sheetHeight = scaleDpToPx(if (!hasSoftKeys(this)) 450f else 620f, this)
            screenPeekHeight = getScreenHeight(this) * 4 / 5
            setSheetState(SheetState.EXPANDED)
            bottom_sheet.animateCornerRadius(50f, 0f)
        }

        val shadowOffset = scaleDpToPx(if (hasSoftKeys(this)) 52F else 16F, this)
        bottomSheetBehavior.setPeekHeight(screenPeekHeight)

        TextStyler(null, null, cardType)
        TextStyler(null, null, discount_title)
        TextStyler(null, null, useFundTxt)
        TextStyler(null, null, myFundTxt)
        TextStyler(null, null, sub_final_title)
        TextStyler(null, null, tipPaidType)
        TextStyler(null, null, sum_all_title)
        TextStyler(null, null, reserve_title)
    }

    // Moves the sheet to the given state together with its visuals. Collapsing sets the icon state
    // to 1, rounds the top corners from 0 to 48, hides the keyboard and clears the status bar.
    // Expanding reverses the corners and sets a light status bar. SHRINKED falls into the empty
    // else branch and changes nothing.
    private fun setSheetState(state: SheetState) {
        when (state) {
            SheetState.COLLAPSED -> {
                qReceiptIcon.setState(1, true)

                bottom_sheet.animateCornerRadius(0f, 48f)

                com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
                    this.animate(doneButtonLayout).toBe{ }
                    this.animate(touch_outside).toBe{ }
                    this.animate(nestedScrollContainer).toBe{
                        this.belowOf(toolBar_checkout_confirm, 48f)
                    }
                }.start()

                hideKeyboard()
                clearStatusBar(this, null)
                BottomSheetBehavior.from(bottom_sheet).setState(BottomSheetBehavior.STATE_COLLAPSED)
            }
            SheetState.EXPANDED -> {
                qReceiptIcon.setState(0, true)

                bottom_sheet.animateCornerRadius(48f, 0f)

                com.github.florent37.kotlin.pleaseanimate.please(300L, AccelerateDecelerateInterpolator()) {
                    this.animate(doneButtonLayout).toBe{ }
                    this.animate(touch_outside).toBe{ }
                    this.animate(nestedScrollContainer).toBe{
                        this.belowOf(toolBar_checkout_confirm, 48f)
                    }
                }.start()

                BottomSheetBehavior.from(bottom_sheet).setState(BottomSheetBehavior.STATE_EXPANDED)
                setLightStatusBar(this)

                LogUtils.logger.log("BottomSheet -> Expanded")
            }
            else -> {
            }
        }
    }

    // Runs the 200 ms mask animation and only then finishes with the activity transition and the
    // slide-down override. The finish waits for the animation's end action, so the screen does not
    // close before the animation ends.
    fun closeWithAnimation() {
        val transitionMask = com.github.florent37.kotlin.pleaseanimate.please(200L, AccelerateDecelerateInterpolator()) {
            this.animate(touch_outside).toBe{ }
        }
        transitionMask.start()
        transitionMask.withEndAction {
            window.exitTransition = null
            supportFinishAfterTransition()
            overrideSlideDownTransition(this@CheckoutConfirmActivity)
        }
    }

    // Returns the last grand total computed by updateTotals; it does not recompute it.
    fun resultPrice(): Double {
        return grandTotal
    }

    // Only RESULT_OK results are handled. A fund or tip change reloads the salon, reapplies its
    // settings, and recomputes the payment type and the totals. A manual-edit success passes
    // RESULT_OK on to the caller and closes. A customer edit takes the returned customer and key,
    // and then reloads the customer. A return from the customer detail (889) reloads the customer
    // and the prepaids.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when {
                requestCode == fundTipRequestCode -> {
                    salon = App.getCurrentSalonPair().salon
                    applySalonSettings(salon.setting)
                    updatePaymentType()
                    updateTotals()
                }
                requestCode == CheckoutEditActivity.extraRequestCode -> {
                    setResult(Activity.RESULT_OK)
                    closeWithAnimation()
                }
                requestCode == CustomerEventsActivity.customerEditRequestCode -> {
                    if (data != null) {
                        if (data.hasExtra("RESULT_CUSTOMER_EDIT_OK")) {
                            customer = data.getSerializableExtra("RESULT_CUSTOMER_EDIT_OK") as Customer
                            LogUtils.logger.log("CheckoutConfirmActivity : onActivityResult : mCustomer : ${customer.name}")
                        }
                        if (data.hasExtra("RESULT_CUSTOMER_KEY_EDIT_OK")) {
                            customerKey = data.getStringExtra("RESULT_CUSTOMER_KEY_EDIT_OK")!!
                            LogUtils.logger.log("CheckoutConfirmActivity : onActivityResult : mCustomerKey : $customerKey")
                        }
                        // The reload uses the edited key and customer when those extras were
                        // present, or the current ones otherwise.
                        loadCustomer(CustomerPair(customerKey, customer))
                        applySalonSettings(this.salon.setting)
                    }
                }
                requestCode == 889 -> {
                    loadCustomer(CustomerPair(customerKey, customer))
                    loadPrepaids(customerKey)
                }
            }
        }
    }

    // Replaces any earlier prepaid listener with one on this customer's prepaids. The list is kept
    // synced. Each change rebuilds the prepaids list in place and then refreshes both the list and
    // all checkout views. A null reference leaves no listener, and onCancelled ignores errors.
    fun loadPrepaids(customerKey: String) {
        // The old listener is detached first, so one customer's updates cannot keep rebuilding the
        // screen after another customer is loaded.
        detachListeners()
        customerPrepaidQuery = DataService().customerPrepaidsRef(customerKey)
        customerPrepaidQuery?.keepSynced(true)
        val query = customerPrepaidQuery
        customerPrepaidListener = if (query != null) {
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The list is cleared and refilled in place, because prepaidAdapter holds this
                    // same ArrayList instance.
                    prepaids.clear()
                    if (dataSnapshot.exists()) dataSnapshot.children.forEachIndexed { _, dataSnapshot1 ->
                        var prepaid = Prepaid()

                        // When conversion throws, the default Prepaid() created above goes through
                        // the filters instead.
                        try {
                            prepaid = FireModelConverter.fromSnapshot(dataSnapshot1, Prepaid::class.java)!!
                        } catch (e: Exception) {
                            LogUtils.logger.log("getPrepaids : exception : " + e.localizedMessage)
                        }

                        // A prepaid is kept only when it has no removed reason, is not expired and
                        // has a nonzero balance. Expiry is compared in seconds, and a null
                        // expired_at never expires.
                        if (prepaid.removed_reason == null) {
                            if (prepaid.expired_at == null || (prepaid.expired_at != null && prepaid.expired_at!! > DateUtils().getNowSeconds())) {
                                if (prepaid.balance_price != 0.0) {
                                    prepaids.add(prepaid)
                                }
                            }
                        }
                    }
                    // The list refresh comes before setupCheckoutViews, so the prepaid rows exist
                    // when the totals are recomputed.
                    refreshPrepaidList()
                    setupCheckoutViews()
                }

                override fun onCancelled(error: DatabaseError) {}
            }
            query.addValueEventListener(listener)
            listener
        } else {
            null
        }
    }

    // Redraws the prepaid rows, then waits 30 ms so the rows can be laid out before
    // setPaidPrepaidPricesUI looks them up by position.
    fun refreshPrepaidList() {
        prepaidAdapter?.notifyDataSetChanged()
        Handler().postDelayed({ setPaidPrepaidPricesUI() }, 30L)
    }

    // Binds each prepaid's amount field by position: prepaid i is assumed to be child i of
    // prepaidList. Rows that are not laid out, or that have no CurrencyEditText, are skipped.
    // Every edit stores the raw amount under the prepaid's key and reruns the totals.
    fun setPaidPrepaidPricesUI() {
        prepaids.forEachIndexed { index, prepaid ->
            val currencyEditText = prepaidList.getChildAt(index)?.findViewById<View>(R.id.priceValueEdit) as? CurrencyEditText
                ?: return@forEachIndexed

            var previousPrice = 0.0
            currencyEditText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    totalSnapshot = resultPrice()
                }
            }

            LogUtils.logger.log("setPaidPrepaidPricesUI () : currencyEditText : START")
            currencyEditText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val key = prepaid.key
                    if (key != null) {
                        // Creates the map on the first edit. A prepaid with a null key still
                        // triggers updateTotals, but its amount is not recorded.
                        val prices = paidPrepaidPrices ?: HashMap()
                        prices[key] = currencyEditText.rawValue
                        paidPrepaidPrices = prices
                    }
                    previousPrice = currencyEditText.rawValue
                    updateTotals()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    fun showToast(event: String) {
        toast(event)
    }

    // The default back handling runs first, then the animated close and the slide-down transition.
    override fun onBackPressed() {
        super.onBackPressed()
        closeWithAnimation()
        overrideSlideDownTransition(this)
    }

    // Reads the salon from the app and the event, payment type and customer from the intent. It
    // then starts the customer and prepaid loads, attaches the ticket and prepaid adapters, and
    // sets up the sheet. Price fields and watchers are wired later, when the first prepaid data
    // calls setupCheckoutViews.
    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter and exit animations are set before the content is created.
        super.overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_confirm)

        customerProfile.setNavigationBarLightIcons()
        backBtn.setSafeOnClickListener { closeWithAnimation() }
        backBtn.expandTouchArea(400)
        toolbarTitle.visibility = View.GONE

        mGlideRequestManager = Glide.with(applicationContext)
        salon = App.getCurrentSalonPair().salon
        salonKey = App.getCurrentSalonPair().key
        currentEvent = args.event
        paidType = args.paidType
        customer = args.customer
        customerKey = customer.key ?: ""

        loadCustomer(CustomerPair(customerKey, customer))
        loadPrepaids(customerKey)
        val pairs = args.ticketPairs
        ticketPairs = pairs
        // A ticket adapter is created only when ticket pairs were passed. In that case
        // currentEvent!! throws when no event was passed.
        ticketAdapter = if (pairs != null) CheckoutEditAdapter2(pairs, (this.currentEvent)!!, customer, this) else null
        ticketList.adapter = ticketAdapter
        // The adapter shares the prepaids list that loadPrepaids fills later, so it shows the rows
        // once they arrive.
        prepaidAdapter = if (prepaids != null) PrepaidAdapter(prepaids, customer, this) else null
        prepaidList.adapter = prepaidAdapter
        initBottomSheet()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the prepaid listener so database updates stop reaching this destroyed screen.
        detachListeners()
        window.exitTransition = null
        // The transition finish runs only on a real destroy, not on a configuration change such as
        // rotation.
        if (!isChangingConfigurations) {
            supportFinishAfterTransition()
            overrideSlideDownTransition(this)
        }
    }

    override fun onNavigateUp(): Boolean {
        return super.onNavigateUp()
    }

    override fun onResume() {
        super.onResume()
        App.logScreen(ScreenName.make_event_checkout, this, salonKey)
    }

    // Target states for setSheetState. Only COLLAPSED and EXPANDED have handling there.
    enum class SheetState {
        COLLAPSED, EXPANDED, SHRINKED
    }
}
