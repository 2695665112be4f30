/*
 * onCreate builds the list with its scroll and button listeners and the search watcher, then
 * reveals the screen and attaches a live query of the salon's customers ordered by name. Each
 * answer rebuilds the customers list and reapplies the current search, which hands the matching
 * subset to the adapter. Every tap goes through onItemClick, which routes by select type, and the
 * saving flag blocks taps while a save is running. Results from the service screen and the
 * customer editor come back through onActivityResult, and onDestroy removes the live query.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.ui.adapter.CustomerSelectAdapter2
import com.lorbefen.android.ui.customerdetail.CustomerCreateActivity
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.utils.CustomerCreateArgs
import com.lorbefen.android.utils.CustomerEventsArgs
import com.lorbefen.android.utils.CustomerSelectActivityArgs
import com.lorbefen.android.utils.KoreanStringComparator
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SelectServiceActivityArgs
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import java.util.Locale
import kotlin.math.hypot

/**
 * Picks a customer of the salon from `salon_customers/{salon}`, searched by name or phone.
 * The select type says where the pick goes, since the callers read no result extras:
 * - 880 changes the customer of the args' event and 881 enters one into an event that has none;
 *   both save the event through saveEvent2 and close with RESULT_OK.
 * - 887 starts a booking: the customer (or none, from the skip row) goes onto the new event, and
 *   the services are chosen next (ServiceListReorderActivity); its RESULT_OK closes this too.
 * - 879 only browses: a tap opens the customer's history (CustomerEventsActivity).
 * - 885, 886 and the other types put the pick into CheckoutSectionFragment.defaultCustomer and
 *   close with RESULT_OK.
 * Removed customers cannot be given an event. The add button creates a customer, who is then
 * picked.
 */
class CustomerSelectActivity : BaseActivity(), CustomerSelectAdapter2.OnItemClickListener {

    enum class PanelState {
        COLLAPSED, EXPANDED, SHRINKED
    }

    companion object {
        const val REQ_SELECT_SERVICE = 230
        const val REQ_CUSTOMER_CREATE = 884

        @JvmStatic
        fun onKeyboardHidden(activity: CustomerSelectActivity) {
            // Clearing focus when the keyboard hides takes the cursor out of the search field.
            activity.findViewById<EditText>(R.id.search_customer).clearFocus()
        }

        @JvmStatic
        fun onBackClicked(activity: CustomerSelectActivity) {
            activity.onBackPressed()
        }

        @JvmStatic
        fun onActionClicked(activity: CustomerSelectActivity) {
            activity.openCustomerCreate()
        }
    }

    /**
     * Read lazily from the launching intent on first use, which is in onCreate.
     */
    private val args: CustomerSelectActivityArgs by lazy { CustomerSelectActivityArgs.fromIntent(intent) }
    private lateinit var adapter: CustomerSelectAdapter2
    private val customers = ArrayList<CustomerPair>()
    private var customersQuery: Query? = null
    private var customersListener: ValueEventListener? = null
    /**
     * True from the start of saveCustomerOnEvent until its callback; taps are ignored meanwhile so
     * the event is not saved twice.
     */
    private var saving = false
    var panelState = PanelState.EXPANDED

    // The skip row (empty key) stays first; the others go by name.
    private val comparator = Comparator<CustomerPair> { a, b ->
        when {
            // For example, the skip row comes first, then names in compareKorean order; two empty
            // keys tie.
            a.key.isEmpty() && b.key.isEmpty() -> 0
            a.key.isEmpty() -> -1
            b.key.isEmpty() -> 1
            else -> KoreanStringComparator.instance.compareKorean(a.customer.name.orEmpty(), b.customer.name.orEmpty())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_select)
        LogUtils.log("CustomerSelectActivity : onCreate : type ${args.mSelectType}")

        // The adapter starts empty and is filled only by filter, which sorts with comparator.
        adapter = CustomerSelectAdapter2(
            this,
            ArrayList(),
            args.mSelectedCustomerHash ?: HashMap(),
            comparator,
            Glide.with(this),
            this
        )
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(FabScrollListener(this))
        recyclerView.setOnScrollChangeListener(ScrollChangeListener(this))

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener(BackClickListener(this))
        findViewById<View>(R.id.add_customer_btn).setSafeOnClickListener(ToolbarClickListener(this))
        findViewById<FloatingActionButton>(R.id.fab_customer).setSafeOnClickListener(FabClickListener(this))
        findViewById<FloatingActionButton>(R.id.fab_scroll_top).setSafeOnClickListener(ScrollToTopListener(this))
        // The scroll-to-top button starts hidden.
        findViewById<FloatingActionButton>(R.id.fab_scroll_top).hide()
        KeyboardVisibilityEvent.setEventListener(this, KeyboardVisibilityListener(this))

        findViewById<EditText>(R.id.search_customer).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each keystroke filters the loaded list in memory, without running the query
                // again.
                filter(s?.toString().orEmpty())
            }
        })

        // The reveal runs before the customers arrive, and the loader covers the list until the
        // first answer.
        revealFromTouchPoint()
        loadCustomers()
    }

    // Opens the screen as a circle growing from the caller's touch point, when one was given.
    private fun revealFromTouchPoint() {
        val point = args.mTouchPoint ?: return
        val root = findViewById<View>(R.id.customer_select_root)
        root.visibility = View.INVISIBLE
        // The root stays hidden until the first layout pass, which gives it its size.
        root.post {
            // A root that is no longer attached cannot be animated, so it is simply shown.
            if (!root.isAttachedToWindow) {
                root.visibility = View.VISIBLE
                return@post
            }
            // The radius is the diagonal, so the circle covers the whole root from any point; a
            // 1080 by 1920 root gives about 2203.
            val radius = hypot(root.width.toDouble(), root.height.toDouble()).toFloat()
            val location = IntArray(2)
            root.getLocationOnScreen(location)
            val reveal = ViewAnimationUtils.createCircularReveal(
                root, point.first - location[0], point.second - location[1], 0f, radius
            )
            reveal.duration = 400
            root.visibility = View.VISIBLE
            reveal.start()
        }
    }

    private fun loadCustomers() {
        val salonKey = App.currentSalonPair.key
        customersQuery = DataService().salonCustomersRef(salonKey)?.orderByChild("name")
        customersListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Rebuilt in full on every change to the salon's customers.
                customers.clear()
                // A new booking may be made without a customer.
                if (args.mSelectType == 887) customers.add(CustomerPair("", Customer()))
                for (child in snapshot.children) {
                    try {
                        // Customers that fail to convert or throw are skipped, and each kept
                        // child's key is copied into its model.
                        val customer = FireModelConverter.convert(child, Customer::class.java) ?: continue
                        customer.key = child.key!!
                        customers.add(CustomerPair(child.key!!, customer))
                    } catch (e: Exception) {
                        LogUtils.log("CustomerSelectActivity : skip customer ${child.key} : ${e.localizedMessage}")
                    }
                }
                // Reapplies the current search so that live changes keep the filter.
                filter(findViewById<EditText>(R.id.search_customer).text.toString())
                findViewById<View>(R.id.loaderLayout).visibility = View.GONE
            }

            override fun onCancelled(error: DatabaseError) {
                findViewById<View>(R.id.loaderLayout).visibility = View.GONE
            }
        }
        customersQuery?.addValueEventListener(customersListener!!)
    }

    // Keeps the customers whose name or phone holds the text (any case); the skip row stays.
    private fun filter(text: String) {
        // For example, searching 5-67 finds the phone 12-345-678, because dashes are removed on
        // both sides and 567 is within 12345678. Names match case-insensitively.
        val needle = text.trim().lowercase(Locale.getDefault())
        val shown = customers.filter { pair ->
            needle.isEmpty() || pair.key.isEmpty() ||
                    pair.customer.name.orEmpty().lowercase(Locale.getDefault()).contains(needle) ||
                    pair.customer.national_phone.orEmpty().replace("-", "").contains(needle.replace("-", ""))
        }
        // The adapter also gets the trimmed search text.
        adapter.replaceAll(shown, text.trim())
        // The empty view shows when nothing matches; in type 887 the skip row always matches once
        // customers have loaded.
        findViewById<View>(R.id.empty_customer).visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(model: Customer, key: String, imageView: ImageView, position: Int, rootView: View) {
        if (saving) return
        // The skip row's empty key means no customer.
        val customer = if (key.isEmpty()) null else model
        // Only the types that put the customer on an event refuse removed customers; all other
        // types accept them.
        if (customer != null && customer.is_removed && args.mSelectType in listOf(880, 881, 887)) {
            ViewUtils.showToast(getString(R.string.msg_Removed_customers_can_not_make_reservations), this)
            return
        }
        when (args.mSelectType) {
            880, 881 -> saveCustomerOnEvent(key, model)
            887 -> openServiceSelect(customer)
            // 879 browses the customers: a tap opens the customer's history.
            879 -> CustomerEventsArgs(model, null, null).startForResult(this, 879)
            else -> {
                // The pick is handed over through a static field, not through the result intent.
                CheckoutSectionFragment.defaultCustomer = model
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    // 880 and 881: the picked customer is written onto the event.
    private fun saveCustomerOnEvent(key: String, customer: Customer) {
        // Without an event in the args, nothing is saved and the screen stays open.
        val event = args.mEvent ?: return
        val employee = args.mEmployee
        saving = true
        findViewById<View>(R.id.loaderLayout).visibility = View.VISIBLE
        // The args' event is changed in place before the save.
        event.customer_key = key
        val reason = if (args.mSelectType == 880) ReservationEvent.customer_changed else ReservationEvent.customer_enter
        FirebaseInterface(this).saveEvent2(
            object : EventPairCallback {
                override fun onResult(result: Boolean, eventPair: EventPair?) {
                    // On failure the loader hides, saving clears, and the screen stays open for
                    // another pick.
                    saving = false
                    findViewById<View>(R.id.loaderLayout).visibility = View.GONE
                    if (result) {
                        // Returns the saved event when the callback provides one, otherwise the
                        // local copy.
                        setResult(Activity.RESULT_OK, Intent().putExtra("EVENT_MODEL", eventPair?.event ?: event))
                        finish()
                    }
                }
            },
            this,
            App.currentSalonPair,
            EmployeePair(employee.key.orEmpty(), employee),
            EventPair(event.key, event),
            CustomerPair(key, customer),
            reason
        )
    }

    // 887: the new event takes the customer (or none) and the services are chosen next.
    private fun openServiceSelect(customer: Customer?) {
        // With no event in the args, a new one is built with the current salon and the employee.
        val event = args.mEvent ?: Event().apply {
            salon_key = App.currentSalonPair.key
            employee_key = args.mEmployee.key.orEmpty()
        }
        // Null for the skip row.
        event.customer_key = customer?.key
        // The service screen's result later closes this screen too, through onActivityResult.
        SelectServiceActivityArgs(
            ServiceSelectMode.SELECT_SERVICE_NEXT_FOR_MAKE_EVENT,
            event,
            args.mEmployee,
            customer,
            args.mSelectedDate,
            null,
            null
        ).startForResult(this, REQ_SELECT_SERVICE)
    }

    fun openCustomerCreate() {
        CustomerCreateArgs(
            CustomerCreateActivity.constants.CREATE_MODE,
            null,
            args.mEmployee,
            ContextCompat.getColor(this, R.color.backgroundWhite),
            null,
            null
        ).startForResult(this, REQ_CUSTOMER_CREATE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the service screen, leaves this screen open.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQ_SELECT_SERVICE -> {
                // Passes the service screen's data on to the caller unchanged.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            REQ_CUSTOMER_CREATE -> {
                // The new customer is picked as if tapped in the list.
                val created = data?.getSerializableExtra("RESULT_CUSTOMER_EDIT_OK") as? Customer ?: return
                // A created customer without a key is dropped; onItemClick does not read the view
                // and position arguments.
                onItemClick(created, created.key ?: return, findViewById(R.id.backBtn), -1, findViewById(R.id.recycler_view))
            }
        }
    }

    override fun onDestroy() {
        // The live query is removed before the views go, because its callback reads them.
        customersListener?.let { customersQuery?.removeEventListener(it) }
        super.onDestroy()
    }
}
