/*
 * Carries every argument the manual checkout-edit screen needs and moves them through an Intent.
 * createIntent writes each field as an extra under a fixed string key, and the Factory's
 * fromIntent reads the same keys back with getSerializableExtra and casts them to rebuild the
 * fields. The two methods must agree on every key and type: a key renamed in one and not the other
 * leaves fromIntent with null for that field, which throws for non-null fields.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.content.Intent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.PaidType
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Product
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.model.eventCheckoutReq
import com.lorbefen.android.ui.activity.CheckoutEditManualActivity

/**
 * Required fields are the paid type, the total and sub prices, the discount and service pair
 * lists, the checkout request and the customer. They are non-null and must be in the Intent for
 * fromIntent to succeed. The nullable collections, the event and the two total-* prices may be
 * absent and then come back as null.
 */
data class CheckoutEditManualActivityArgs(
    val mPaidType: PaidType,
    val mTotalPrice: Double,
    val mEvent: Event?,
    val mCustomer: Customer,
    val mTicketServiceTicketList: ArrayList<Pair<String, TicketServiceTicketPair>>?,
    val mSaleTypeKeys: HashMap<String, Boolean>?,
    val mTicketMenus: HashMap<String, TicketMenu>?,
    val mPrepaidMenus: HashMap<String,PrepaidMenu>?,
    val mProducts: HashMap<String, Product>?,
    val mPaidPrepaidPrices: HashMap<String,Double>?,
    val mSubServicePrice: Double,
    val mSubDiscountPrice: Double,
    val mSubFundUse: Double,
    val mSubTip: Double,
    val mDiscountPairList: ArrayList<Pair<String, Discount>>,
    val mServicePairList: ArrayList<Pair<String, Service>>,
    val mPrepaidList: ArrayList<Prepaid>?,
    val mTotalServicePrice: Double?,
    val mTotalDiscountPrice: Double?,
    val mEventCheckoutReq: eventCheckoutReq
    ) : IntentProvider {
    // The names under which the screen reads its arguments.
    val checkoutReq get() = mEventCheckoutReq
    val customer get() = mCustomer
    val discountPairList get() = mDiscountPairList
    val event get() = mEvent
    val paidPrepaidPrices get() = mPaidPrepaidPrices
    val paidType get() = mPaidType
    val prepaidList get() = mPrepaidList
    val prepaidMenus get() = mPrepaidMenus
    val products get() = mProducts
    val saleTypeKeys get() = mSaleTypeKeys
    val servicePairList get() = mServicePairList
    val subDiscountPrice get() = mSubDiscountPrice
    val subFundUse get() = mSubFundUse
    val subServicePrice get() = mSubServicePrice
    val subTip get() = mSubTip
    val ticketMenus get() = mTicketMenus
    /**
     * Unlike the other getters, this one's name differs from its field: it exposes
     * mTicketServiceTicketList as ticketServiceTicketPairs.
     */
    val ticketServiceTicketPairs get() = mTicketServiceTicketList
    val totalDiscountPrice get() = mTotalDiscountPrice
    val totalPrice get() = mTotalPrice
    val totalServicePrice get() = mTotalServicePrice


    /**
     * Builds an explicit Intent aimed at CheckoutEditManualActivity from the given Context and
     * returns it with all extras filled but not yet started.
     */
    override fun createIntent(activity: Context) = Intent(activity, CheckoutEditManualActivity::class.java).apply {
        putExtra("INTENT_PAID_TYPE", mPaidType)
        putExtra("INTENT_TOTAL_PRICE", mTotalPrice)
        putExtra("INTENT_SUB_SERVICE", mSubServicePrice)
        putExtra("INTENT_SUB_DISCOUNT", mSubDiscountPrice)
        putExtra("INTENT_SUB_FUND_USE", mSubFundUse)
        putExtra("INTENT_SUB_TIP", mSubTip)
        putExtra("DISCOUNT_LIST", mDiscountPairList)
        putExtra("services", mServicePairList)
        putExtra("INTENT_PREPAID_MENUS", mPrepaidList)
        putExtra("INTENT_TICKET_TICKET_SERVICE_PAIRLIST", mTicketServiceTicketList)
        putExtra("INTENT_SALE_TYPE_KEYS", mSaleTypeKeys)
        putExtra("INTENT_TICKET_MENUS", mTicketMenus)
        putExtra("INTENT_PREPAID_MENUS_HASH", mPrepaidMenus)
        putExtra("INTENT_PRODUCTS", mProducts)
        putExtra("INTENT_PAID_PREPAID_PRICES", mPaidPrepaidPrices)
        // These two are nullable Doubles; a null value is stored as a null extra, and fromIntent's
        // Double? cast then returns null.
        putExtra("INTENT_TOTAL_SERVICE_PRICE",mTotalServicePrice)
        putExtra("INTENT_TOTAL_DISCOUNT_PRICE",mTotalDiscountPrice)
        putExtra("EVENT_CHECKOUT_REQ", mEventCheckoutReq)
        putExtra("EVENT_MODEL", mEvent)
        putExtra("CUSTOMER_MODEL", mCustomer)


    }

    companion object Factory {
        /**
         * Rebuilds the args from an Intent made by createIntent. The generic collection casts are
         * unchecked, because only the outer ArrayList or HashMap type is tested. A list holding
         * the wrong element type therefore fails later, where an element is used, not here.
         */
        fun fromIntent(intent: Intent): CheckoutEditManualActivityArgs {
            return CheckoutEditManualActivityArgs(
                mPaidType = intent.getSerializableExtra("INTENT_PAID_TYPE") as PaidType,
                mTotalPrice = intent.getSerializableExtra("INTENT_TOTAL_PRICE") as Double,
                mSubServicePrice = intent.getSerializableExtra("INTENT_SUB_SERVICE") as Double,
                mSubDiscountPrice = intent.getSerializableExtra("INTENT_SUB_DISCOUNT") as Double,
                mSubFundUse = intent.getSerializableExtra("INTENT_SUB_FUND_USE") as Double,
                mSubTip = intent.getSerializableExtra("INTENT_SUB_TIP") as Double,
                mDiscountPairList = intent.getSerializableExtra("DISCOUNT_LIST") as ArrayList<Pair<String, Discount>>,
                mServicePairList = intent.getSerializableExtra("services") as ArrayList<Pair<String, Service>>,
                mPrepaidList = intent.getSerializableExtra("INTENT_PREPAID_MENUS") as ArrayList<Prepaid>?,
                mTicketServiceTicketList = intent.getSerializableExtra("INTENT_TICKET_TICKET_SERVICE_PAIRLIST") as ArrayList<Pair<String, TicketServiceTicketPair>>?,
                mSaleTypeKeys = intent.getSerializableExtra("INTENT_SALE_TYPE_KEYS") as HashMap<String, Boolean>?,
                mTicketMenus = intent.getSerializableExtra("INTENT_TICKET_MENUS") as HashMap<String, TicketMenu>?,
                mPrepaidMenus = intent.getSerializableExtra("INTENT_PREPAID_MENUS_HASH") as HashMap<String,PrepaidMenu>?,
                mProducts = intent.getSerializableExtra("INTENT_PRODUCTS") as HashMap<String, Product>?,
                mPaidPrepaidPrices = intent.getSerializableExtra("INTENT_PAID_PREPAID_PRICES") as HashMap<String,Double>?,
                mTotalServicePrice = intent.getSerializableExtra("INTENT_TOTAL_SERVICE_PRICE") as Double?,
                mTotalDiscountPrice = intent.getSerializableExtra("INTENT_TOTAL_DISCOUNT_PRICE") as Double?,
                mEventCheckoutReq = intent.getSerializableExtra("EVENT_CHECKOUT_REQ") as eventCheckoutReq,
                mEvent = intent.getSerializableExtra("EVENT_MODEL") as Event?,
                mCustomer = intent.getSerializableExtra("CUSTOMER_MODEL") as Customer

                )
        }
    }
}
