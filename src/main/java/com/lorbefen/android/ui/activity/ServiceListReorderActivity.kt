/*
 * Lets the user choose services and tickets for an event or an online menu section, or browse
 * services to edit them. Loading is a chain: loadServiceTypes, then loadServices, then
 * loadTickets, then publishList, which is posted on the list container and fills the retained
 * fragment's data provider. The list fragment reports taps back through onGroupItemClicked,
 * onChildItemClicked and showCountPicker. These edit the provider's viewModels map, which is the
 * one record of what is chosen. The next button runs applySelection to write that map onto event,
 * then branches by mode to a time picker, a save or a result.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.ServiceType
import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketService
import com.lorbefen.android.onlineservice.ExampleExpandableDataProvider
import com.lorbefen.android.onlineservice.ExpandableDataProvider
import com.lorbefen.android.onlineservice.RetainedFragment
import com.lorbefen.android.onlineservice.ServiceListFragment
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.EventEditMode
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SelectEventTimeActivityArgs
import com.lorbefen.android.utils.SelectServiceActivityArgs
import com.lorbefen.android.utils.ServiceDetailArgs
import com.lorbefen.android.utils.ServiceEditType
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.ServiceTypeCreateActivityArgs
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * The salon's services in groups by service type (and, for a customer, the customer's tickets
 * with visits left), shown by ServiceListFragment from [dataProvider2].
 * - SELECT_SERVICE_NEXT_FOR_MAKE_EVENT: the chosen services go onto the new event and the time is
 *   chosen next (SelectEventTimeActivity); its RESULT_OK is passed back.
 * - SELECT_SERVICE_DONE: the chosen services replace the event's and the event is saved
 *   (service_changed), then RESULT_OK with EVENT_MODEL.
 * - SELECT_SERVICE_FOR_CHECKOUT: RESULT_OK with the event carrying the chosen services.
 * - EDIT_SERVICE: a tap opens the service's detail.
 * - SELECT_SERVICE_FOR_ONLINE: the chosen services go into the online menu board section passed in,
 *   which is saved to the employee's board, then RESULT_OK.
 * A chosen service is counted once; its count is changed with the count button.
 */
class ServiceListReorderActivity : BaseActivity() {

    /**
     * A picker item that shows its given text as is.
     */
    class HourItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String = text
    }

    /**
     * A picker item that shows its given text as is.
     */
    class MinuteItem(private val text: String) : PickerView.PickerItem {
        override fun getText(): String = text
    }

    companion object {
        /**
         * These request codes are matched in onActivityResult. Time selection passes its result
         * back; detail and create reload the services.
         */
        private const val REQ_SELECT_TIME = 230
        private const val REQ_SERVICE_DETAIL = 231
        private const val REQ_SERVICE_CREATE = 240
        /**
         * Both fragments are found again by these tags, including after the activity is recreated.
         */
        private const val DATA_PROVIDER_TAG = "data provider"
        private const val LIST_VIEW_TAG = "list view"

        /* the mode the list fragment and its adapter read */
        @JvmStatic
        var serviceSelectMode: ServiceSelectMode = ServiceSelectMode.SELECT_SERVICE_DONE

        /**
         * serviceSelectMode lives in the companion, so it holds the mode set by the most recent
         * onCreate of any instance of this activity.
         */
        @JvmStatic
        fun getMode(): ServiceSelectMode = serviceSelectMode

        /**
         * Builds the list once the customer's tickets (if any) are known.
         */
        @JvmStatic
        fun loadTicketMenusStatic(activity: ServiceListReorderActivity, tag: String) {
            // The tag only labels the log line.
            LogUtils.log("ServiceListReorderActivity : loadTicketMenus : $tag : ${activity.tickets.size}")
            // Posted, so the list fragment has its view when the data is handed over.
            activity.findViewById<View>(R.id.service_list_container).post { activity.publishList() }
        }
    }

    /**
     * The args are parsed from the intent on first use, which is in onCreate.
     */
    private val args: SelectServiceActivityArgs by lazy { SelectServiceActivityArgs.fromIntent(intent) }
    /**
     * This is the working copy: applySelection overwrites its services, tickets and end time
     * before any result or save.
     */
    private var event: Event = Event()
    /**
     * The list is rebuilt on every loadServices, including reloads after the detail or create
     * screens.
     */
    private val services = ArrayList<ServiceViewModel>()
    /**
     * The types are keyed by service type key and filled before the services, so each service can
     * find its type.
     */
    private val serviceTypes = HashMap<String, ServiceType>()
    /**
     * Only tickets with visits left are kept. The field is public so the companion's
     * loadTicketMenusStatic can read it.
     */
    val tickets = ArrayList<Ticket>()
    private var servicesListener: ValueEventListener? = null

    /**
     * The provider is looked up on every access. It is null while no RetainedFragment with the tag
     * exists.
     */
    val dataProvider2: ExpandableDataProvider?
        get() = (supportFragmentManager.findFragmentByTag(DATA_PROVIDER_TAG) as RetainedFragment?)?.getDataProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_list_reorder)
        // The mode is set before the fragments are added, so they read this screen's mode.
        serviceSelectMode = args.mSelectType
        event = args.mEvent ?: Event()

        // The fragments are only added on first creation; after recreation the fragment manager
        // restores them under the same tags. commitNow makes them findable at once.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(RetainedFragment(), DATA_PROVIDER_TAG).commitNow()
            supportFragmentManager.beginTransaction()
                .add(R.id.service_list_container, ServiceListFragment(), LIST_VIEW_TAG).commitNow()
        }

        val next = findViewById<TextView>(R.id.nextBtn)
        // In EDIT_SERVICE mode the button is hidden, because taps open service details instead of
        // choosing services.
        next.visibility = if (serviceSelectMode == ServiceSelectMode.EDIT_SERVICE) View.GONE else View.VISIBLE
        next.text = getString(
            if (serviceSelectMode == ServiceSelectMode.SELECT_SERVICE_NEXT_FOR_MAKE_EVENT) R.string.btn_Next else R.string.btn_Done
        )
        next.setSafeOnClickListener { onNextClicked() }
        findViewById<View>(R.id.backBtn).setSafeOnClickListener { onBackPressed() }

        // This starts the load chain; the list is published at its end.
        loadServiceTypes()
    }

    private fun listFragment(): ServiceListFragment? =
        supportFragmentManager.findFragmentByTag(LIST_VIEW_TAG) as ServiceListFragment?

    private fun loadServiceTypes() {
        // The progress bar stays visible until publishList hides it, or until a cancelled read in
        // the chain does.
        findViewById<View>(R.id.Progress).visibility = View.VISIBLE
        DataService().allServiceTypesGetter()?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                for (child in snapshot.children) {
                    try {
                        // A child whose key is null or whose conversion fails is logged and
                        // skipped, and the rest still load.
                        serviceTypes[child.key!!] = FireModelConverter.convert(child, ServiceType::class.java)!!
                    } catch (e: Exception) {
                        LogUtils.log("ServiceListReorderActivity : service type ${child.key} : ${e.localizedMessage}")
                    }
                }
                loadServices()
            }

            override fun onCancelled(error: DatabaseError) {
                // Services still load on cancellation. With an empty type map, every service falls
                // under a blank ServiceType.
                loadServices()
            }
        })
    }

    private fun loadServices() {
        val salonKey = App.currentSalonPair.key
        // The services of the current salon are read, ordered by their type key.
        val query = DataService().rootRefGetter()?.child("salon_services")?.child(salonKey)?.orderByChild("service_type_key")
        servicesListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The list is cleared so that a reload replaces the services instead of appending
                // to them.
                services.clear()
                for (child in snapshot.children) {
                    try {
                        val service = FireModelConverter.convert(child, Service::class.java)!!
                        service.key = child.key
                        services.add(ServiceViewModel().apply {
                            key = child.key
                            itemKey = child.key!!
                            item = service
                            // A service whose type key is unknown gets a blank ServiceType, whose
                            // name and index then decide its group and its sort position.
                            serviceType = serviceTypes[service.service_type_key] ?: ServiceType()
                            index = serviceType.index
                        })
                    } catch (e: Exception) {
                        LogUtils.log("ServiceListReorderActivity : service ${child.key} : ${e.localizedMessage}")
                    }
                }
                // Tickets are loaded next on every successful read, so the list is published only
                // after them.
                loadTickets()
            }

            override fun onCancelled(error: DatabaseError) {
                // On cancellation the spinner is hidden and the list is never published.
                findViewById<View>(R.id.Progress).visibility = View.GONE
            }
        }
        query?.addListenerForSingleValueEvent(servicesListener!!)
    }

    // The customer's tickets with visits left can be used for the event too.
    private fun loadTickets() {
        // The customer comes from the args first, and otherwise from the event being edited.
        val customerKey = args.mCustomer?.key ?: event.customer_key
        // With no customer, or in EDIT_SERVICE mode, no tickets are read and the list is published
        // straight away.
        val ref = if (customerKey.isNullOrEmpty() || serviceSelectMode == ServiceSelectMode.EDIT_SERVICE) null
        else DataService().salonCustomerTicketRef(customerKey)
        if (ref == null) {
            loadTicketMenusStatic(this, "no customer")
            return
        }
        // The callback gets true with the kept tickets, or false with null when the read is
        // cancelled.
        val callback = TicketLoadCallback("tickets", this)
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                tickets.clear()
                for (child in snapshot.children) {
                    try {
                        val ticket = FireModelConverter.convert(child, Ticket::class.java)!!
                        ticket.key = child.key
                        // A ticket with no visits left is skipped, so it never shows in the ticket
                        // group.
                        if (CheckoutHelper().getRemainingTicketCount(ticket) > 0) tickets.add(ticket)
                    } catch (e: Exception) {
                        LogUtils.log("ServiceListReorderActivity : ticket ${child.key} : ${e.localizedMessage}")
                    }
                }
                callback.onResult(true, tickets)
            }

            override fun onCancelled(error: DatabaseError) {
                callback.onResult(false, null)
            }
        })
    }

    /**
     * Groups the services by type (in the types' order) with the tickets as a last group, marks
     * the event's services and tickets as chosen, and hands it all to the list.
     */
    fun publishList() {
        // Nothing is published until the retained data provider exists.
        val provider = dataProvider2 ?: return
        // These are the items that start chosen, keyed by itemKey. The map is handed to updateData
        // along with the groups.
        val selected = HashMap<String, ServiceViewModel>()
        val groups = ArrayList<Pair<ExpandableDataProvider.GroupItem, List<ExpandableDataProvider.ChildItem>>>()
        // childId is never reset between groups, so child ids are unique across the whole list.
        var groupId = 0L
        var childId = 0L
        // groupBy keeps first-seen order, so groups follow the type index. For example, types A
        // (index 2) and B (index 1) list B first. Types that share a name share one group.
        services.sortedBy { it.index }.groupBy { it.serviceType.name }.forEach { (typeName, models) ->
            val group = ExampleExpandableDataProvider.ExampleGroupItem(groupId++, typeName, models.first().serviceType)
            val children = models.map { model ->
                val service = model.item as Service
                // A service already on the event starts chosen, with the event's count, or 1 when
                // that count is null.
                event.services?.get(model.itemKey)?.let {
                    model.count_using = it.count ?: 1
                    selected[model.itemKey] = model
                }
                // A menu board section's own services start chosen.
                if (args.mEmployeeMenuSection?.service_key_list?.contains(model.itemKey) == true) selected[model.itemKey] = model
                // The checked flag comes from the selected map, whether an item was chosen by the
                // event or by the menu section.
                ExampleExpandableDataProvider.ExampleChildItem(childId++, service.name, model, selected.containsKey(model.itemKey))
            }
            groups.add(Pair(group, children))
        }
        // The ticket group always comes last; its id equals the number of service groups.
        if (tickets.isNotEmpty()) {
            val ticketType = ServiceType().apply { name = getString(R.string.title_ticket) }
            val group = ExampleExpandableDataProvider.ExampleGroupItem(groupId, ticketType.name, ticketType)
            val children = tickets.map { ticket ->
                val model = ServiceViewModel().apply {
                    key = ticket.key
                    itemKey = ticket.key.orEmpty()
                    item = ticket
                    serviceType = ticketType
                }
                // An event ticket line is matched to a ticket by ticket_key, and its count becomes
                // the model's count.
                event.ticket_service_list?.firstOrNull { it.ticket_key == ticket.key }?.let {
                    model.count_using = it.count ?: 1
                    selected[model.itemKey] = model
                }
                ExampleExpandableDataProvider.ExampleChildItem(childId++, ticket.name, model, selected.containsKey(model.itemKey))
            }
            groups.add(Pair(group, children))
        }
        provider.updateData(groups, selected, null)
        // The view mode and tabs are refreshed on every publish, including reloads.
        listFragment()?.setViewMode(serviceSelectMode)
        listFragment()?.refreshTabs()
        findViewById<View>(R.id.Progress).visibility = View.GONE
    }

    fun onGroupItemClicked(group: Int) {
        LogUtils.log("ServiceListReorderActivity : onGroupItemClicked : $group")
        val item = dataProvider2?.getGroup(group) ?: return
        // The tap toggles the group's expansion; the fragment then redraws only that group.
        item.isExpanded = !item.isExpanded
        listFragment()?.notifyGroupChanged(group)
    }

    fun onChildItemClicked(group: Int, child: Int, data: Any?, isSelected: Boolean?) {
        val provider = dataProvider2 ?: return
        val childItem = provider.getChild(group, child) ?: return
        val model = childItem.viewModel
        // In EDIT_SERVICE mode a tap opens the service's detail. Ticket items are ignored, and
        // nothing is chosen.
        if (serviceSelectMode == ServiceSelectMode.EDIT_SERVICE) {
            val service = model.item as? Service ?: return
            ServiceDetailArgs(service, provider.getGroup(group)?.text, false).startForResult(this, REQ_SERVICE_DETAIL)
            return
        }
        // A tap toggles the item's membership in viewModels. count_using stays on the model when
        // it is removed, so re-choosing an item with count 3 keeps 3. Only a count of 0 becomes 1.
        if (provider.viewModels.containsKey(model.itemKey)) {
            provider.viewModels.remove(model.itemKey)
            childItem.isChecked = false
        } else {
            if (model.count_using == 0) model.count_using = 1
            provider.viewModels[model.itemKey] = model
            childItem.isChecked = true
        }
        listFragment()?.notifyChildChanged(group, child)
    }

    /**
     * The "add service" button of the empty list: a new service type and its services.
     */
    fun openServicePicker() {
        // When this returns RESULT_OK, onActivityResult reloads the services.
        ServiceTypeCreateActivityArgs(null, null, ServiceEditType.CREATE_SERVICE_TYPE)
            .startForResult(this, REQ_SERVICE_CREATE)
    }

    /**
     * Picks how many times a chosen service is done (a ticket: at most its visits left).
     */
    fun showCountPicker(anchor: View, textView: TextView, data: ServiceViewModel?, count: Int?) {
        val model = data ?: return
        // The count is capped at the given count, or at 10 when none is given, and is never below
        // 1. For example, null gives choices 1 to 10, and 0 gives just 1.
        val max = (count ?: 10).coerceAtLeast(1)
        val items = (1..max).map { it.toString() }
        MaterialDialog(this).show {
            listItems(items = items) { _, index, _ ->
                model.count_using = index + 1
                textView.text = (index + 1).toString()
                // Putting the model here also marks it chosen, even if it was not chosen before.
                dataProvider2?.viewModels?.put(model.itemKey, model)
            }
        }
    }

    // The chosen services and tickets, with their counts, and the event's new length.
    private fun applySelection() {
        val chosen = dataProvider2?.viewModels?.values ?: emptyList<ServiceViewModel>()
        val newServices = HashMap<String, Service>()
        val newTickets = ArrayList<TicketService>()
        var seconds = 0.0
        for (model in chosen) {
            // Every chosen item counts at least once, even if its count_using is 0.
            val count = model.count_using.coerceAtLeast(1)
            when (val item = model.item) {
                is Service -> {
                    item.count = count
                    newServices[model.itemKey] = item
                    // The new length is the sum of duration times count. For example, services of
                    // 1800 times 2 and 600 times 1 add up to 4200.
                    seconds += item.duration * count
                }
                is Ticket -> {
                    newTickets.add(TicketService().apply {
                        menu_key = item.menu_key
                        name = item.name
                        duration = item.service_duration
                        ticket_key = item.key
                        this.count = count
                    })
                    seconds += item.service_duration * count
                }
            }
        }
        // The event's services are replaced entirely, even by an empty map when nothing is chosen.
        event.services = newServices
        // An empty ticket list is stored as null, not as an empty list.
        event.ticket_service_list = if (newTickets.isEmpty()) null else newTickets
        // end_at moves only when something with a length is chosen. For example, begin_at 1000
        // with a sum of 4200 gives 5200; with nothing chosen, the old end stays.
        if (seconds > 0) event.end_at = event.begin_at + seconds
    }

    private fun onNextClicked() {
        // The selection is written onto event first in every mode, so each branch sees the chosen
        // services.
        applySelection()
        when (serviceSelectMode) {
            ServiceSelectMode.SELECT_SERVICE_NEXT_FOR_MAKE_EVENT -> {
                SelectEventTimeActivityArgs(
                    EventEditMode.MAKE_NEW_EVENT,
                    event,
                    args.mEmployee ?: App.currentEmployee.employee,
                    args.mCustomer,
                    args.mSelectedDate
                ).startForResult(this, REQ_SELECT_TIME)
            }
            ServiceSelectMode.SELECT_SERVICE_DONE -> saveServices()
            ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE -> saveMenuSection()
            else -> {
                // The other modes return the updated event, its services map and its ticket lines
                // as separate extras.
                setResult(Activity.RESULT_OK, Intent().putExtra("EVENT_MODEL", event).putExtra("services", event.services)
                    .putExtra("INTENT_TICKET_SERVICES", ArrayList(event.ticket_service_list.orEmpty())))
                finish()
            }
        }
    }

    /**
     * The online menu board section (args) with the chosen services: the ones it had keep their
     * order, new ones follow in list order. It replaces the section at its index, or is added after
     * the others when it has none; then RESULT_OK.
     */
    private fun saveMenuSection() {
        // Without a section in the args there is nothing to save, and the screen stays open.
        val section = args.mEmployeeMenuSection ?: return
        val chosen = dataProvider2?.viewModels?.keys ?: emptySet<String>()
        val shown = dataProvider2?.groups?.flatMap { it.second }?.map { it.viewModel.itemKey } ?: emptyList()
        // Kept keys stay in their old order, new keys follow in list order, and unchosen keys are
        // dropped. For example, old [b, a], shown [a, c, d] and chosen {a, c} give [a, c].
        section.service_key_list = ArrayList((section.service_key_list.orEmpty() + shown).distinct().filter { it in chosen })
        val sectionsRef = DataService().rootRefGetter()!!.child("employee_menu_boards").child(App.currentEmployee.key).child("section_list")
        findViewById<View>(R.id.Progress).visibility = View.VISIBLE
        sectionsRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // With no index in the args, the section is written at key childrenCount. For 3
                // sections that key is "3", which follows the others when their keys are 0 to 2.
                val index = args.mEmployeeMenuSectionIndex ?: snapshot.childrenCount.toInt()
                sectionsRef.child(index.toString()).setValue(FireModelConverter.convert(section)).addOnCompleteListener {
                    findViewById<View>(R.id.Progress).visibility = View.GONE
                    // If the write fails, the spinner is hidden and the screen stays open without
                    // a message.
                    if (it.isSuccessful) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                findViewById<View>(R.id.Progress).visibility = View.GONE
            }
        })
    }

    private fun saveServices() {
        // The event is saved for the employee from the args, or for the current employee
        // otherwise.
        val employee = args.mEmployee ?: App.currentEmployee.employee
        findViewById<View>(R.id.Progress).visibility = View.VISIBLE
        // The event is saved under the service_changed reservation event. The result carries the
        // saved event, or the local copy when the callback has none.
        FirebaseInterface(this).saveEvent2(
            object : EventPairCallback {
                override fun onResult(result: Boolean, eventPair: EventPair?) {
                    findViewById<View>(R.id.Progress).visibility = View.GONE
                    if (result) {
                        setResult(Activity.RESULT_OK, Intent().putExtra("EVENT_MODEL", eventPair?.event ?: event))
                        finish()
                    }
                }
            },
            this,
            App.currentSalonPair,
            EmployeePair(employee.key.orEmpty(), employee),
            EventPair(event.key, event),
            args.mCustomer?.let { CustomerPair(it.key.orEmpty(), it) },
            ReservationEvent.service_changed
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens leave this one unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQ_SELECT_TIME -> {
                // The time screen's result is forwarded as is, and this screen closes with it.
                setResult(Activity.RESULT_OK, data)
                finish()
            }
            // Reloading the services runs the rest of the chain again, through tickets to a new
            // publishList.
            REQ_SERVICE_DETAIL, REQ_SERVICE_CREATE -> loadServices()
        }
    }
}
