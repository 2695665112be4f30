/*
 * Draws a read-only receipt once, in onCreate, from ReceiptArgs: the employee, the date, the
 * service and discount lists, the sold items and the paid amounts. Where the checkout lacks
 * services or discounts, the event's are used. The customer's name is read from the database
 * afterwards; when found, it replaces the title and fills the share-name field that
 * ReceiptShareNameWatcher, built with this activity, watches. Sharing asks for storage write
 * access first and then passes the receipt layout to PermissionCallback.
 */
package com.lorbefen.android.ui.activity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Checkout
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.ui.adapter.ReceiptAdapter
import com.lorbefen.android.ui.adapter.ReceiptItemAdapter
import com.lorbefen.android.utils.ChargeType
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PermissionCallback
import com.lorbefen.android.utils.ReceiptArgs
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.setSafeOnClickListener
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * The receipt of a saved checkout: its items, discounts, used points, prepaids and tickets, the
 * payment types and the total.
 */
class ReceiptActivity : BaseActivity() {

    enum class PanelState { COLLAPSED, EXPANDED, SHRINKED }

    /**
     * Built lazily because an activity's intent is available only after it is attached, so this
     * runs on first use in onCreate.
     */
    private val args by lazy { ReceiptArgs.fromIntent(intent) }

    companion object {
        /** Shows the name typed for sharing between the two fixed texts. */
        fun refreshNameText(activity: ReceiptActivity, name: String, first: String, second: String) {
            // For example, first "To ", name "A" and second "!" set the title to "To A!".
            activity.findViewById<TextView>(R.id.receipt_title).text = first + name + second
        }
    }

    fun showPermissionDeniedMessage() {
        Toast.makeText(this, getString(R.string.permission_deny_desc), Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt)

        val checkout = args.checkout
        val event = args.event
        val sale = args.sale

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener { finish() }
        findViewById<TextView>(R.id.receipt_employee).text = args.employee.name
        // Uses the event's begin_at, else the checkout's sale_at, else its created_at.
        val checkoutAt = event?.begin_at ?: checkout.sale_at ?: checkout.created_at
        findViewById<TextView>(R.id.receipt_date).text = DateFormatter2().formatTimestamp(checkoutAt, "yyyy/MM/dd HH:mm")
        // The sale's annotation is only the first title; loadCustomer may replace it with the
        // customer's name.
        findViewById<TextView>(R.id.receipt_title).text = sale?.annotation ?: ""
        // The customer is read asynchronously, so the rest of the screen is drawn without waiting
        // for it.
        loadCustomer(checkout)

        // Services and ticket services of the event, with the discounts below them; the discount
        // list keeps the services (not drawn) to take a rate discount of their total.
        val services = ArrayList<Any>()
        (checkout.event_services ?: event?.services)?.values?.let { services.addAll(it) }
        // Ticket services come only from the event, never from the checkout.
        event?.ticket_service_list?.let { services.addAll(it) }
        // A separate list that starts with the services; as with services, the checkout's
        // discounts are used when present, else the event's.
        val discounts = ArrayList<Any>(services)
        (checkout.event_discounts ?: event?.discounts)?.values?.let { discounts.addAll(it) }
        bindList(R.id.receipt_service_list, ReceiptAdapter(services, this, ChargeType.SERVICE, true))
        bindList(R.id.receipt_discount_list, ReceiptAdapter(discounts, this, ChargeType.DISCOUNT, true))
        // Without an event an empty Event is passed; the customer given to the adapter is always
        // an empty Customer.
        bindList(R.id.receipt_item_list, ReceiptItemAdapter(saleItems(sale), event ?: Event(), Customer(), this))

        // Missing amounts show as zero rather than blank.
        findViewById<TextView>(R.id.receipt_fund_value).text = formatCurrency(checkout.paid_fund ?: 0.0)
        // Prepaid prices are kept as negative amounts; the receipt shows what was taken.
        findViewById<TextView>(R.id.receipt_prepaid_value).text =
            formatCurrency(-(checkout.paid_prepaid_prices?.values?.sum() ?: 0.0))
        // Ticket counts are summed across tickets, so counts 2 and 3 show as 5 in the
        // value_times_s text.
        findViewById<TextView>(R.id.receipt_ticket_value).text =
            String.format(getString(R.string.value_times_s), (checkout.paid_ticket_counts?.values?.sum() ?: 0).toString())
        // One line per payment type, its name and then its amount; with no payment types the field
        // is empty.
        findViewById<TextView>(R.id.receipt_paid_types_value).text = checkout.paid_types?.values
            ?.joinToString("\n") { it.name + " " + formatCurrency(it.price) } ?: ""
        findViewById<TextView>(R.id.receipt_tip_value).text = formatCurrency(checkout.tip ?: 0.0)
        findViewById<TextView>(R.id.receipt_total_value).text = formatCurrency(checkout.price)

        val nameInput = findViewById<TextInputEditText>(R.id.input_name_for_share)
        // The watcher starts with empty texts on both sides of the name.
        nameInput.addTextChangedListener(ReceiptShareNameWatcher(nameInput, this, "", ""))

        // The receipt is shared as a picture: PermissionCallback saves it as a PNG and opens the share sheet.
        findViewById<View>(R.id.receipt_share_btn).setSafeOnClickListener {
            // The block runs only when access is granted: PermissionCallback is built with
            // "receipt_" plus the checkout key and "Receipts", then called with the result
            // straight away.
            askPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) { result ->
                PermissionCallback("receipt_" + checkout.key, "Receipts", findViewById(R.id.receipt_layout), null, object : ResultCallback {
                    override fun onResult(success: Boolean, obj: Any?) = LogUtils.log("ReceiptActivity : shared : $success")
                }, this)(result)
            }.onDeclined { showPermissionDeniedMessage() }
        }
    }

    /** The ticket, prepaid and product menus of a sale, each with its price. */
    private fun saleItems(sale: Sale?): ArrayList<Pair<String, Double>> {
        val items = ArrayList<Pair<String, Double>>()
        sale?.ticket_menus?.values?.forEach { items.add(Pair(it.name, it.price)) }
        sale?.prepaid_menus?.values?.forEach { items.add(Pair(it.name, it.price)) }
        sale?.products?.values?.forEach { items.add(Pair(it.name, it.price)) }
        return items
    }

    /**
     * Each list gets its own LinearLayoutManager, since one layout manager cannot serve two
     * RecyclerViews.
     */
    private fun bindList(id: Int, adapter: RecyclerView.Adapter<*>) {
        val list = findViewById<RecyclerView>(id)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    private fun loadCustomer(checkout: Checkout) {
        // Without a customer key there is nobody to look up, and the title stays as the
        // annotation.
        if (checkout.customer_key.isEmpty()) return
        DataService().salonCustomerRef(checkout.salon_key, checkout.customer_key)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    LogUtils.log("ReceiptActivity : customer : ${error.message}")
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing or unconvertible customer leaves the title and the share field
                    // unchanged.
                    if (!snapshot.exists()) return
                    val customer = FireModelConverter.fromSnapshot(snapshot, Customer::class.java) ?: return
                    findViewById<TextView>(R.id.receipt_title).text = customer.name
                    // Setting this text also fires the field's text watcher, just as typing would.
                    findViewById<TextInputEditText>(R.id.input_name_for_share).setText(customer.name)
                }
            })
    }
}
