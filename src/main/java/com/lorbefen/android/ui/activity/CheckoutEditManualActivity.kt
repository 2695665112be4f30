/*
 * Lets staff split a checkout's payment into card and cash by hand, see the subtotal and reserve
 * fund update as they type, and send the result to a cloud function. onCreate copies everything
 * from CheckoutEditManualActivityArgs into fields, builds the ticket and prepaid rows, draws the
 * opening receipt and attaches one watcher per money field. Each watcher calls updateTotals, which
 * refreshes the subtotal and resultPrice and then calls updatePlusFund. The setCheckout button
 * calls setSaleCheckoutFunction. It sends an event checkout when an Event was passed in and a sale
 * checkout built by CheckoutHelper when none was. The settings button opens FundTipActivity, and
 * its result reloads the salon from App.currentSalonPair.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.CloudFunctionName
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.ObjectCallback
import com.lorbefen.android.model.CheckoutFactor
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.model.eventCheckoutReq
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.ReceiptItemAdapter
import com.lorbefen.android.utils.CheckoutEditManualActivityArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.CurrencyEditText
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.RewardType
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.getLocaleFromString
import com.lorbefen.android.utils.playSound
import com.lorbefen.android.utils.scrollOnFocus
import com.lorbefen.android.utils.setNavigationBarLightIcons
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Input is read once in onCreate. Afterwards the watchers change only subFinalPrice, resultPrice
 * and plusFund, and setSaleCheckoutFunction reads those along with the live edit fields.
 */
class CheckoutEditManualActivity : BaseActivity() {

    private var paidType = PaidType()
    private var totalPrice = 0.0
    private var adapter: ReceiptItemAdapter? = null
    /**
     * Service price minus the fund used minus the discount, floored at 0. Only updateTotals sets
     * it, and the sale path sends it as originTotalPrice.
     */
    private var subFinalPrice = 0.0
    /**
     * Sum of the card and cash fields, floored at 0. updateTotals recomputes it, and a successful
     * sale logs it as the checkout amount.
     */
    var resultPrice = 0.0
    lateinit var mGlideRequestManager: RequestManager
    /**
     * Reserve fund the customer earns on this payment: card amount times the card rate plus cash
     * amount times the cash rate, set by updatePlusFund. It is sent as reserve_fund or
     * reserveFundPrice.
     */
    var plusFund = 0.0
    /**
     * Its entries are indexed into prepaidsByKey so that the keys of paid_prepaid_prices can be
     * shown by name.
     */
    private var prepaidList: ArrayList<Prepaid>? = null
    /**
     * Chooses the checkout path. Non-null sends an event checkout and gives the receipt list an
     * adapter; null sends a sale checkout and leaves the list without one.
     */
    private var event: Event? = null

    /** Ticket-to-service assignments passed in with the intent. */
    private var ticketServiceTicketPairs: ArrayList<Pair<String, TicketServiceTicketPair>>? = null

    /**
     * These four parts come from args. updateTotals and the opening receipt compute from them, not
     * from the edit fields, so typing in useFundPrice does not change subFundUse.
     */
    private var servicePrice = 0.0
    private var discountPrice = 0.0
    private var subFundUse = 0.0
    private var subTip = 0.0
    var customer: Customer = Customer()
    var customerKey = ""
    var salon: Salon = Salon()
    var salonKey: String? = ""
    /**
     * In the event path this object is filled in place and sent as the request.
     */
    private var checkoutReq = eventCheckoutReq()
    /**
     * Key and service pairs that become the event's services map at checkout.
     */
    private var servicePairList = java.util.ArrayList<Pair<String, Service>>()
    private var discountPairList = java.util.ArrayList<Pair<String, Discount>>()

    /** Populated in onCreate: labels + prices for adapter (tickets first, then prepaids). */
    private var ticketPrepaidItems = java.util.ArrayList<Pair<String, Double>>()

    /** Quick lookup: prepaid key → Prepaid model. */
    private var prepaidsByKey = HashMap<String, Prepaid>()

    /**
     * Parsed from the intent on first access, which is in onCreate, so the intent must already
     * carry these args.
     */
    private val args: CheckoutEditManualActivityArgs by lazy {
        CheckoutEditManualActivityArgs.fromIntent(intent)
    }

    /**
     * FundTipActivity is started with CheckoutConfirmActivity.fundTipRequestCode, so its OK result lands
     * here. The salon is re-read so changed fund or tip settings show up at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the OK result and the request code must match; any other result leaves the screen
        // as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == CheckoutConfirmActivity.fundTipRequestCode) {
            // The shared current salon is read again because FundTipActivity may have changed its
            // settings. salonKey is not re-read.
            salon = App.currentSalonPair.salon
            applySettingVisibility(salon)
            // Recomputes so that plusFund picks up the new reserve rates right away.
            updateTotals()
        }
    }

    /**
     * Fields are filled from args before any view reads them. The watchers are attached last, so
     * setting currency codes and initial texts does not fire updateTotals.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout_edit_manual)
        mGlideRequestManager = Glide.with(applicationContext)
        setNavigationBarLightIcons(findViewById<CircleImageView>(R.id.customerProfile))
        paidType = args.mPaidType
        totalPrice = args.mTotalPrice
        servicePrice = args.mSubServicePrice
        discountPrice = args.mSubDiscountPrice
        subFundUse = args.mSubFundUse
        subTip = args.mSubTip
        customer = args.mCustomer
        // Throws if the customer passed in has no key. The key is needed by the sale request and
        // by the analytics calls.
        customerKey = customer.key!!
        event = args.mEvent
        servicePairList = args.mServicePairList
        discountPairList = args.mDiscountPairList
        checkoutReq = args.mEventCheckoutReq
        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        prepaidList = args.mPrepaidList
        ticketServiceTicketPairs = args.mTicketServiceTicketList

        // ── Build display list: tickets first, then prepaids ──────────
        // Build quick lookup map of prepaid objects by key
        prepaidList?.forEach { prepaid ->
            prepaidsByKey[prepaid.key!!] = prepaid
            LogUtils.log("CheckoutEditManualActivity : ${prepaid.key}->${prepaid.name}:${prepaid.balance_price}")
        }

        // Step 1: Add ticket entries with a zero price
        ticketServiceTicketPairs?.forEach { p ->
            val label = "${getString(R.string.receipt_factor_ticket)}, ${p.second.ticketService.name} x ${String.format(getString(R.string.value_times_s), p.second.ticketService?.count ?: 0)}"
            // Ticket rows carry no price. Their label joins the ticket word, the service name and
            // its count, and the count falls back to 0 when it is null.
            val price = 0.0
            ticketPrepaidItems.add(Pair(label, price))
            LogUtils.log("CheckoutEditManualActivity : Tickets #${ticketPrepaidItems.size}->$label:$price")
        }
        // Step 2: Populate prepaid pairs from the paid_prepaid_prices map
        checkoutReq.paid_prepaid_prices?.entries?.forEach {
            // Each paid_prepaid_prices entry becomes one row. A key with no matching prepaid makes
            // prepaid null, and the label becomes the text "null", since toString on null gives
            // that. Example: two tickets and one prepaid entry give three rows, with tickets at
            // index 0 and 1 and the prepaid at 2.
            val prepaid = prepaidsByKey[it.key]
            val label = prepaid?.name.toString()
            val price = it.value.toDouble()
            ticketPrepaidItems.add(Pair(label, price))
            LogUtils.log("CheckoutEditManualActivity : Prepaids #${ticketPrepaidItems.size}->$label:$price")
        }
        // The adapter needs a non-null event, so with no event the list has no adapter and shows
        // no rows.
        adapter = if (event != null) ReceiptItemAdapter(ticketPrepaidItems, event!!, customer, this) else null
        findViewById<RecyclerView>(R.id.ticketPrepaidList).adapter = adapter
        adapter?.notifyDataSetChanged()
        val userLocale =
            salon.language_code + "_" + salon.country_code
        getLocaleFromString(userLocale)
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.GONE
        findViewById<ImageView>(R.id.backBtn).setImageResource(R.drawable.ic_arrow_left)
        // The settings button passes the logged employee and the salon to FundTipActivity. Its
        // result comes back through onActivityResult.
        findViewById<ImageView>(R.id.settingBtn).apply {
            visibility = View.VISIBLE
            setSafeOnClickListener {
                val fundIntent = Intent(this@CheckoutEditManualActivity, FundTipActivity::class.java)
                fundIntent.putExtra("EMPLOYEE_MODEL", App.loggedEmployee.employee)
                fundIntent.putExtra("EMPLOYEE_KEY", App.loggedEmployee.key)
                fundIntent.putExtra("SALON_MODEL", salon)
                fundIntent.putExtra("SALON_KEY", salonKey)
                startActivityForResult(fundIntent, CheckoutConfirmActivity.fundTipRequestCode)
            }
        }
        // Hides the fund and tip rows the salon has switched off before any values are drawn.
        applySettingVisibility(salon)
        findViewById<CurrencyEditText>(R.id.useFundPrice).currencyCode = salon.currency_code
        findViewById<CurrencyEditText>(R.id.tipPrice).currencyCode = salon.currency_code
        findViewById<CurrencyEditText>(R.id.cardPrice).currencyCode = salon.currency_code
        findViewById<CurrencyEditText>(R.id.cashPrice).currencyCode = salon.currency_code
        findViewById<TextView>(R.id.sub_service_price).text = servicePrice.formatCurrency()
        // Discount and fund used are drawn with a "- " prefix; the stored amounts are positive.
        findViewById<TextView>(R.id.sub_discountPrice).text = "- " + discountPrice.formatCurrency()
        findViewById<TextView>(R.id.sub_refund_use_price).text = "- " + subFundUse.formatCurrency()
        // Worked example: service 50,000, discount 10,000 and fund used 5,000 give 35,000, the
        // subtotal that updateTotals shows after an edit. A tip of 3,000 then makes 38,000.
        val thirdTotal =
            servicePrice - discountPrice - subFundUse

        findViewById<TextView>(R.id.sub_final_price).text = thirdTotal.formatCurrency()
        findViewById<TextView>(R.id.sub_tip_price).text = subTip.formatCurrency()
        val finalPrice = thirdTotal + subTip
        findViewById<TextView>(R.id.final_price).text = finalPrice.formatCurrency()
        // resultPrice and plusFund are still 0.0 here. They change only after a watcher calls
        // updateTotals.
        findViewById<TextView>(R.id.resultPriceTxt).text = resultPrice.formatCurrency()
        findViewById<TextView>(R.id.plusFundText).text = plusFund.formatCurrency()

        findViewById<ImageView>(R.id.backBtn).expandTouchArea(400)
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }

        // true reaches makeSaleCheckoutRequest as prevIsManualPrice; the event path does not read
        // isManual.
        findViewById<TextView>(R.id.setCheckout).setSafeOnClickListener {
            setSaleCheckoutFunction(true)
        }

        // Puts the customer's whole fund in the fund field. That text change fires UseFundWatcher,
        // which updates the totals. Nothing happens when fund is null.
        findViewById<TextView>(R.id.useAllFund).setSafeOnClickListener {
            if (customer.fund != null)
                findViewById<CurrencyEditText>(R.id.useFundPrice).setText(customer.fund!!.formatCurrency())
        }
        findViewById<TextView>(R.id.customerName).text = customer.name
        if (customer.about.isNullOrEmpty()) {
            findViewById<TextView>(R.id.customerMemo).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.customerMemo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.customerMemo).text = customer.about
        }
        TextStyler(null, null, findViewById<TextView>(R.id.customerName))
        TextStyler(null, null, findViewById<TextView>(R.id.customerMemo))
        // Runs on a later pass of the main thread. With no thumb URL nothing is loaded and the
        // view keeps what the layout set; a failed load shows the same person image as the
        // placeholder.
        findViewById<CircleImageView>(R.id.customerProfile).post {
            if ((customer.image_url != null) && !customer.image_url!!.thumb.isNullOrEmpty()) {
                mGlideRequestManager
                    .load(customer.image_url!!.thumb)
                    .apply(
                        RequestOptions()
                            .dontAnimate()
                            .placeholder(R.drawable.ic_person_container)
                            .error(R.drawable.ic_person_container)
                    )
                    .into(findViewById<CircleImageView>(R.id.customerProfile))
            }
        }
        // When the customer has no fund value, myFund keeps its layout text.
        if (customer.fund != null)
            findViewById<TextView>(R.id.myFund).setText(customer.fund!!.formatCurrency())
        // Each money field gets its own watcher that calls back into this activity through the
        // reference passed as context.
        findViewById<CurrencyEditText>(R.id.tipPrice).addTextChangedListener(
            TipPriceWatcher(
                findViewById<CurrencyEditText>(
                    R.id.tipPrice
                ), this
            )
        )

        findViewById<CurrencyEditText>(R.id.cardPrice).addTextChangedListener(
            CardPriceWatcher(
                findViewById<CurrencyEditText>(
                    R.id.cardPrice
                ), this
            )
        )

        findViewById<CurrencyEditText>(R.id.cashPrice).addTextChangedListener(
            CashPriceWatcher(
                findViewById<CurrencyEditText>(
                    R.id.cashPrice
                ), this
            )
        )
        scrollOnFocus(
            findViewById<ScrollView>(R.id.scrollView),
            findViewById<CurrencyEditText>(R.id.cardPrice),
            findViewById<LinearLayout>(R.id.contentLayout)
        )
        scrollOnFocus(
            findViewById<ScrollView>(R.id.scrollView),
            findViewById<CurrencyEditText>(R.id.cashPrice),
            findViewById<LinearLayout>(R.id.contentLayout)
        )

        LogUtils.log("useFundPrice : START")
        findViewById<CurrencyEditText>(R.id.useFundPrice).addTextChangedListener(
            UseFundWatcher(
                findViewById<CurrencyEditText>(
                    R.id.useFundPrice
                ), this
            )
        )
    }

    /**
     * Keeps the fund field at or below the customer's fund, mirrors the typed amount into the
     * plusFundText and minusFund labels, and recalculates totals on every change.
     */
    class UseFundWatcher(
        private val mEditText: CurrencyEditText,
        private val context: CheckoutEditManualActivity
    ) :
        TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            LogUtils.log("useFundPrice : afterTextChanged: $editable")

            if (context.customer.fund != null) {
                // rawValue is truncated by toInt before the compare. With a fund of 20,000, typing
                // 25,000 resets the text to 20,000, but 20,000.9 truncates to 20,000 and is kept.
                // The setText call fires this watcher again; the new value equals the fund, so the
                // check fails the second time and the recursion stops.
                if (mEditText.rawValue.toInt().toDouble() > context.customer.fund!!) {
                    mEditText.setText(context.customer.fund!!.formatCurrency())
                }
            }
            // Runs whether or not the value was clamped, so the subtotal and reserve fund follow
            // the field.
            context.updateTotals()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        /**
         * onTextChanged runs before afterTextChanged, so an amount over the fund has not been
         * clamped yet at this point.
         */
        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            LogUtils.log("useFundPrice : onTextChanged: $s")

            if (context.customer.fund != null) {
                if (mEditText.rawValue.toInt().toDouble() > context.customer.fund!!) {

                    // When the amount is over the fund, both labels show the fund's unformatted
                    // value, and the method returns before the lines below.
                    context.findViewById<TextView>(R.id.plusFundText)
                        .text = context.customer.fund.toString()
                    context.findViewById<TextView>(R.id.minusFund).visibility = View.VISIBLE
                    context.findViewById<TextView>(R.id.minusFund)
                        .text = " - ${context.customer.fund}"
                    return
                }
            }
            // updatePlusFund rewrites plusFundText at the end of the same edit, once
            // afterTextChanged calls updateTotals.
            context.findViewById<TextView>(R.id.plusFundText)
                .text = mEditText.rawValue.toInt().toString()
            context.findViewById<TextView>(R.id.minusFund).visibility = View.VISIBLE
            // minusFund shows the field's text exactly as typed, formatting included.
            context.findViewById<TextView>(R.id.minusFund)
                .text = " - $s"
        }
    }

    /**
     * The tip, card and cash watchers have the same body and differ only in the field they are
     * attached to.
     */
    class TipPriceWatcher(
        private val mEditText: CurrencyEditText,
        private val context: CheckoutEditManualActivity
    ) :
        TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // An emptied field is set to "0". That setText fires this watcher again with "0", so
            // updateTotals runs twice for the edit.
            if (editable.toString() == "")
                mEditText.setText("0")

            context.updateTotals()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Same as TipPriceWatcher, for the card field, whose amount feeds resultPrice and the card
     * reserve rate.
     */
    class CardPriceWatcher(
        private val mEditText: CurrencyEditText,
        private val context: CheckoutEditManualActivity
    ) :
        TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            if (editable.toString() == "")
                mEditText.setText("0")

            context.updateTotals()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Same as TipPriceWatcher, for the cash field, whose amount feeds resultPrice and the cash
     * reserve rate.
     */
    class CashPriceWatcher(
        private val mEditText: CurrencyEditText,
        private val context: CheckoutEditManualActivity
    ) :
        TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            if (editable.toString() == "")
                mEditText.setText("0")

            context.updateTotals()
        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Example: service 50,000, fund used 5,000 and discount 60,000 give -15,000, which is floored
     * to 0. Card 20,000 and cash 10,000 give a resultPrice of 30,000. updatePlusFund runs last and
     * reads the card and cash fields itself.
     */
    private fun updateTotals() {
        subFinalPrice = 0.0
        resultPrice = 0.0
        subFinalPrice = servicePrice - subFundUse - discountPrice
        if (subFinalPrice < 0) subFinalPrice = 0.0
        resultPrice = findViewById<CurrencyEditText>(R.id.cardPrice).rawValue +
            findViewById<CurrencyEditText>(R.id.cashPrice).rawValue
        if (resultPrice < 0) resultPrice = 0.0
        findViewById<TextView>(R.id.sub_final_price)
            .text = subFinalPrice.formatCurrency()
        findViewById<TextView>(R.id.resultPriceTxt)
            .text = resultPrice.formatCurrency()
        updatePlusFund()
    }

    /**
     * Only hides rows when a setting is off. When a setting is on, only the subtotal row is set
     * visible; myFundTxt, myFund, refund_use_container, refund_container and tip_use_container
     * keep whatever visibility they had.
     */
    private fun applySettingVisibility(salon: Salon) {
        if (!salon.setting.is_enable_use_fund) {
            findViewById<TextView>(R.id.myFundTxt).visibility = View.GONE
            findViewById<TextView>(R.id.myFund).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.refund_use_container).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.refund_container).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.sub_refund_use_container).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.sub_refund_use_container).visibility = View.VISIBLE
        }
        if (!salon.setting.is_enable_use_tip) {
            findViewById<ConstraintLayout>(R.id.tip_use_container).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.sub_tip_use_container).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.sub_tip_use_container).visibility = View.VISIBLE
        }
    }

    /**
     * Reads its settings from App.currentSalonPair rather than from the salon field, although the
     * log line prints both.
     */
    private fun updatePlusFund() {
        LogUtils.log(
            "setPlusFund() : mSalon.setting.is_enable_use_fund : ${salon.setting.is_enable_use_fund}" +
                "\tis_reserve_fund_with_paid : ${App.currentSalonPair.salon.setting.is_reserve_fund_with_paid}" +
                " \tsubUsedFund: $subFundUse"
        )
        // Fund is earned when the salon reserves fund with paid amounts, or when it does not but
        // no fund was used. When fund use is off, none of this runs and plusFund keeps its last
        // value.
        if (App.currentSalonPair.salon.setting.is_enable_use_fund) {
            if (App.currentSalonPair.salon.setting.is_reserve_fund_with_paid ||
                (
                    !App.currentSalonPair.salon.setting.is_reserve_fund_with_paid &&
                        subFundUse == 0.0
                    )
            ) {
                // getValue throws NoSuchElementException if the rates map has no "cash" or
                // "credit_card" key.
                val cashRate = App.currentSalonPair.salon.setting.reserve_fund_rates.getValue("cash").toDouble()
                val cardRate = App.currentSalonPair.salon.setting.reserve_fund_rates.getValue("credit_card").toDouble()
                // Example: card 20,000 at rate 0.05 plus cash 10,000 at rate 0.1 gives 1,000 +
                // 1,000 = 2,000.
                plusFund = (cardRate * (findViewById<CurrencyEditText>(R.id.cardPrice).rawValue) +
                    (cashRate * findViewById<CurrencyEditText>(R.id.cashPrice).rawValue))
                // The title names only methods with a non-zero amount, and each rate is shown as
                // rate times 100 in Double form, for example 0.05 becomes "5.0%". With both
                // amounts 0 it ends in "()", and when both are listed the cash name and its rate
                // have no space between them.
                findViewById<TextView>(R.id.reserve_title).text =
                    getString(R.string.receipt_reserve_fund) + "(" +
                    (
                        if ((findViewById<CurrencyEditText>(R.id.cardPrice).rawValue != 0.0) && (findViewById<CurrencyEditText>(R.id.cashPrice).rawValue != 0.0)) {
                            "${getString(R.string.receipt_payment_credit_card)} ${(cardRate * 100)}%, ${getString(R.string.receipt_payment_cash)}${(cashRate * 100)}%"
                        } else if ((findViewById<CurrencyEditText>(R.id.cardPrice).rawValue != 0.0) && (findViewById<CurrencyEditText>(R.id.cashPrice).rawValue == 0.0)) {
                            "${getString(R.string.receipt_payment_credit_card)} ${(cardRate * 100)}%"
                        } else if ((findViewById<CurrencyEditText>(R.id.cardPrice).rawValue == 0.0) && (findViewById<CurrencyEditText>(R.id.cashPrice).rawValue != 0.0)) {
                            "${getString(R.string.receipt_payment_cash)} ${(cashRate * 100)}%"
                        } else {
                            ""
                        }
                        ) + ")"
            } else if (!App.currentSalonPair.salon.setting.is_reserve_fund_with_paid &&
                subFundUse != 0.0
            ) {
                // Fund was used and the salon does not reserve with paid amounts, so nothing is
                // earned and the title says so.
                plusFund = 0.0
                findViewById<TextView>(R.id.reserve_title).text =
                    getString(R.string.title_Not_save_when_using_points)
            } else {
                plusFund = 0.0
            }
        }
        LogUtils.log("setPlusFund() : plusFund : $plusFund")
        // Written on every call, even with fund use off, so the label always shows the current
        // plusFund.
        findViewById<TextView>(R.id.plusFundText).text =
            plusFund.formatCurrency()
    }

    /**
     * Both paths send only the non-zero card and cash entries, keyed by payement_type_key; card 0
     * and cash 30,000 gives a map holding just "cash". On success the activity returns RESULT_OK
     * and finishes; on failure it stays open.
     */
    fun setSaleCheckoutFunction(isManual: Boolean) {

        if (event != null) { // Event is exists.
            // reqInner is the same object as checkoutReq, so the changes below also land in the
            // field.
            var reqInner = checkoutReq
            var hashFactor = HashMap<String, CheckoutFactor>()
            hashFactor = reqInner.checkout_factors ?: hashFactor
            val list = ArrayList<PaidType>()
            val pt_cash = PaidType()
            pt_cash.name = getString(R.string.receipt_payment_cash)
            pt_cash.payement_type_key = "cash"
            pt_cash.reserve_fund_rate = salon.setting.reserve_fund_rates.getValue("cash").toDouble()
            pt_cash.price =
                findViewById<CurrencyEditText>(R.id.cashPrice).rawValue.toString().toDouble()
            val pt_card = PaidType()
            pt_card.name = getString(R.string.receipt_payment_credit_card)
            pt_card.reserve_fund_rate = salon.setting.reserve_fund_rates.getValue("credit_card").toDouble()
            pt_card.payement_type_key = "credit_card"
            pt_card.price =
                findViewById<CurrencyEditText>(R.id.cardPrice).rawValue.toString().toDouble()

            // Zero amounts are left out. If both amounts are zero, an empty map is sent.
            if (pt_card.price != 0.0)
                list.add(pt_card)
            if (pt_cash.price != 0.0)
                list.add(pt_cash)

            // Generate paid types
            // It is necessary to get paid types as key is payement key
            // And price is price.
            val payTypeHash1 = HashMap<String, PaidType>()

            list.forEach {
                payTypeHash1[it.payement_type_key] = it
            }

            val serviceHash2 = HashMap<String, Service>()
            LogUtils.log("setCheckoutFunction : salonServicePairArray.size: ${servicePairList.size}")
            servicePairList.forEach {
                serviceHash2[it.first] = it.second
                LogUtils.log("setCheckoutFunction : serviceHash: ${it.first} -> ${it.second.name}:${it.second.price}")
            }

            val discountHash2 = HashMap<String, Discount>()
            discountPairList.forEach {
                discountHash2[it.first] = it.second
            }

            // The event's services and discounts are replaced by the pairs from args before they
            // are copied into the request.
            event?.apply {
                services = serviceHash2
            }

            // Set discounts
            event?.apply {
                discounts = discountHash2
            }

            var newTipPrice2 = 0.0
            event?.services?.forEach { (_, _service) ->
                newTipPrice2 += (_service.price!!.toInt() * (_service.count ?: 1))
            }

            val _hash = reqInner.checkout_factors
            reqInner.salon_key = event?.salon_key
            reqInner.author_employee_key = event?.employee_key
            // Throws if the event has no key.
            reqInner.event_key = event?.key!!
            // The casts hold because both maps were just set to HashMaps above.
            reqInner.services = event?.services as HashMap<String, Service>
            reqInner.discounts = event?.discounts as HashMap<String, Discount>
            reqInner.checkout_factors = _hash

            reqInner.paid_types = payTypeHash1
            // This path always marks the price as manual, whatever isManual says.
            reqInner.is_manual_price = true

            // plusFund is whatever updatePlusFund last computed, which is 0.0 if no field was
            // edited.
            reqInner.reserve_fund = plusFund
            // is_manual_reserve_fund mirrors the salon's is_reserve_fund_with_paid setting.
            reqInner.is_manual_reserve_fund = salon.setting.is_reserve_fund_with_paid

            val caller = CloudFunctionCaller(this)
            // The progress bar goes to the caller with the request. On failure only a log line is
            // written and the screen stays open.
            caller.callEventCheckout(object : ObjectCallback {
                override fun onResult(success: Boolean, result: Any?) {
                    if (success) {
                        LogUtils.log("setCheckoutFunction : Success")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        LogUtils.log("setCheckoutFunction : Failed")
                    }
                }
            }, reqInner, CloudFunctionName.eventCheckout, this@CheckoutEditManualActivity, findViewById<ProgressBar>(R.id.Progress))
        } else { // Event is not exists.
            val list = ArrayList<PaidType>()
            val pt_cash = PaidType()
            pt_cash.name = getString(R.string.receipt_payment_cash)
            pt_cash.payement_type_key = "cash"
            pt_cash.reserve_fund_rate = salon.setting.reserve_fund_rates.getValue("cash").toDouble()
            pt_cash.price = findViewById<CurrencyEditText>(R.id.cashPrice).rawValue.toString().toDouble()
            val pt_card = PaidType()
            pt_card.name = getString(R.string.receipt_payment_credit_card)
            pt_card.reserve_fund_rate = salon.setting.reserve_fund_rates.getValue("credit_card").toDouble()
            pt_card.payement_type_key = "credit_card"
            pt_card.price = findViewById<CurrencyEditText>(R.id.cardPrice).rawValue.toString().toDouble()

            if (pt_card.price != 0.0)
                list.add(pt_card)
            if (pt_cash.price != 0.0)
                list.add(pt_cash)
            val payTypeHash1 = HashMap<String, PaidType>()
            list.forEach {
                payTypeHash1[it.payement_type_key] = it
            }

            // A new checkout key under the current salon and a new sale key are made before the
            // call. A null anywhere in either chain throws through !!.
            val checkoutKey =
                DataService().checkoutsRef(App.currentSalonPair.key!!)?.push()?.key!!
            val saleKey =
                DataService().salesRef()?.push()?.key!!
            // originTotalPrice receives subFinalPrice, the subtotal after fund and discount, not the card
            // field's value.
            val req = CheckoutHelper().makeSaleCheckoutRequest(
                prevIsManualPrice = isManual,
                priceString = null,
                listTotalSalePrice = args.mSubServicePrice,
                mPaidType = payTypeHash1,
                transTotalPrice = args.mSubServicePrice,
                discountPrice = args.mTotalDiscountPrice,
                mTotalFundPrice = findViewById<CurrencyEditText>(R.id.useFundPrice).rawValue,
                tipPrice = findViewById<CurrencyEditText>(R.id.tipPrice).rawValue,
                originTotalPrice = subFinalPrice,
                customerKey = customerKey,
                saleType = args.mSaleTypeKeys,
                mTicketMenus = args.mTicketMenus,
                mPrepaidMenus = args.mPrepaidMenus,
                mProductItems = args.mPaidPrepaidPrices,
                mProducts = args.mProducts,
                mTotalServicePrice = args.mTotalServicePrice,
                isManualDiscount = args.mTotalDiscountPrice,
                autoPrice = null,
                reserveFundPrice = plusFund,
                mSaleKey = saleKey,
                mCheckoutKey = checkoutKey
            )
            // The request mixes sources: service and discount amounts come from args, fund and tip
            // come from the edit fields, and plusFund comes from the last updatePlusFund run.
            CheckoutHelper().logCheckoutRequest(req)
            findViewById<ProgressBar>(R.id.Progress).isEnabled = false
            val caller = CloudFunctionCaller(this)
            caller.callSaleCheckout(object : ObjectCallback {
                override fun onResult(success: Boolean, result: Any?) {
                    if (success) {
                        LogUtils.log("setSaleCheckoutFunction : Success")
                        // Logs resultPrice as the amount paid, plusFund as points saved, and the
                        // fund field negated as points applied; 5,000 used is logged as -5,000.
                        App.logCheckoutEvent(
                            resultPrice,
                            App.currentSalonPair.salon.currency_code,
                            customerKey
                        )
                        App.logPointSaved(
                            plusFund,
                            App.currentSalonPair.salon.currency_code,
                            customerKey
                        )
                        App.logPointApplied(
                            findViewById<CurrencyEditText>(R.id.useFundPrice).rawValue * -1,
                            App.currentSalonPair.salon.currency_code,
                            customerKey
                        )
                        // The sound plays only on phones.
                        if (SalonMainActivity.isPhone(this@CheckoutEditManualActivity)) {
                            playSound(this@CheckoutEditManualActivity, RewardType.COIN)
                        }
                        showToast(
                            getString(R.string.btn_Update_succeed),
                            this@CheckoutEditManualActivity
                        )
                        // The calling activity receives RESULT_OK only after the cloud call has
                        // reported success.
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        LogUtils.log("setSaleCheckoutFunction : Failed")
                        // Failure shows a toast and keeps the screen open with the entered values,
                        // so the button can be pressed again.
                        showToast(
                            getString(R.string.btn_Update_failed),
                            this@CheckoutEditManualActivity
                        )
                    }
                }
            }, req, CloudFunctionName.onCallSaleCheckout, this@CheckoutEditManualActivity, findViewById<ProgressBar>(R.id.Progress))
        }
    }
}
