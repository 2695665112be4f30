/*
 * Shows and edits an employee's online menu board (named sections, each listing salon services by
 * key) in an expandable list fragment backed by a retained data provider fragment. Loading runs as
 * a chain of persistent Firebase value listeners: the board, then all system service types, then
 * the salon's services. After that, sectionList is rebuilt, pushed into the provider and the
 * fragment, and read back into menuBoard. A second chain starts from the salon's service orders,
 * builds the sections by service type instead, and saves that layout as the board. Removing from
 * the popup, saving a reorder and the OK results of the screens started here end in rebuilding,
 * saving or reloading the board, and the static currentMode decides what a click on a row does.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeeMenuBoard
import com.lorbefen.android.model.EmployeeMenuSection
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonServiceOrders
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.ServiceType
import com.lorbefen.android.model.ServiceViewModel
import com.lorbefen.android.onlineservice.ExampleExpandableDataProvider
import com.lorbefen.android.onlineservice.ExpandableDataProvider
import com.lorbefen.android.onlineservice.OnlineServiceFragment
import com.lorbefen.android.onlineservice.RetainedFragment
import com.lorbefen.android.utils.EventPopup
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PopupWindowCallback
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SelectServiceArgs
import com.lorbefen.android.utils.ServiceDetailArgs
import com.lorbefen.android.utils.ServiceEditType
import com.lorbefen.android.utils.ServiceSelectMode
import com.lorbefen.android.utils.ServiceTypeCreateActivityArgs
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.getLocaleCode
import com.lorbefen.android.utils.getScreenBounds
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.lorbefen.android.utils.showToast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_select_service_online.*
import kotlinx.android.synthetic.main.popup_service.view.*
import java.util.LinkedList
import java.util.Locale

class ServiceListOnlineActivity : BaseActivity() {
    private var systemExpertRef: DatabaseReference? = null
    private var systemExpertListener: ValueEventListener? = null

    /* listen salon services */
    private var salonServicesRef: DatabaseReference? = null
    /**
     * Query over salonServicesRef ordered by service_type_key; the salon services listener is
     * attached to and removed from this query, not the ref, so the query and its listener must be
     * kept in step.
     */
    private var salonServicesQuery: Query? = null
    private var salonServiceListener: ValueEventListener? = null

    /* listen service types */
    private var serviceTypesRef: DatabaseReference? = null
    /**
     * Query over the service types ordered by index; serviceTypeListener is attached here, so this
     * query is what removeListeners and both type loaders detach it from.
     */
    private var serviceTypesQuery: Query? = null
    private var serviceTypeListener: ValueEventListener? = null

    /* listen the employee menu board */
    private var employeeMenuBoardRef: DatabaseReference? = null
    /**
     * Persistent listener on employee_menu_boards/<employee key>; while it is attached, every
     * write from saveEmployeeMenuBoards to that path fires it again and reloads the types and
     * services.
     */
    private var employeeMenuBoardListener: ValueEventListener? = null

    /* get database root */
    private var databaseRoot: DatabaseReference? = null
    /**
     * The retained data provider fragment and the list fragment are both found by these tags, so
     * they must match the tags used when onCreate adds them.
     */
    private val dataProviderTag: String = "data provider"
    private val listViewTag: String = "list view"

    /**
     * Key of the current salon, set in onCreate; used as the child key under salon_services and
     * salon_service_orders and stored in each built board.
     */
    var salonKey = ""
        private set

    /**
     * Services the user has ticked, keyed by service key; toggled in onChildItemClicked and handed
     * to the data provider on every refresh.
     */
    private val mSelectedServices = HashMap<String, ServiceViewModel>()
    /**
     * View models of the salon's services keyed by service key; filled by loadSalonServices and
     * read by removeItemAndUpdate2, which needs an entry for every key still on the board.
     */
    val mServiceViewModels = HashMap<String, ServiceViewModel>()
    /**
     * Flat list of service view models; the grouped loader clears it, fills it, sorts it by index
     * and groups it into sections.
     */
    val mServiceViewModelList = ArrayList<ServiceViewModel>()
    /**
     * Services keyed by service key; loadSalonServices refills it, and buildMenuBoard writes back
     * each service it places, with its type key updated to its section's.
     */
    val mServicesHash = HashMap<String, Service>()
    /**
     * System service types keyed by their snapshot key; a type that fails to parse is stored under
     * one shared fallback key, so one such failure replaces another.
     */
    val mSystemServices = HashMap<String, ServiceType>()
    private val salonServiceHash = HashMap<String, DataSnapshot>()

    /* get current salon */
    private var currentSalon: Salon? = Salon()
    private var employee: Employee? = Employee()
    var employeeKey = ""
        private set
    /**
     * Filled by the grouped loader with one localized type name per loaded service, so a name
     * repeats for every service of its type.
     */
    val mServiceNames = ArrayList<String>()
    /**
     * Sections as pairs of a group item and its children; the loaders rebuild it, then
     * buildMenuBoard replaces it with the data provider's groups.
     */
    var sectionList: MutableList<Pair<ExpandableDataProvider.GroupItem, List<ExpandableDataProvider.ChildItem>>> = LinkedList()
        private set
    /**
     * Last board loaded from the server or built from the list; its section_list drives the layout
     * in loadSalonServices and removeItemAndUpdate2, and its created_at is carried into every
     * rebuilt board.
     */
    var menuBoard = EmployeeMenuBoard()

    private val mCurrentLocale = Locale("ko", "KR")

    /* mode restored after the reordered board is saved */
    val prevMode = ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE

    /* get salon order of services and service Type */
    var salonServiceOrders: SalonServiceOrders? = null

    /**
     * Starts the board chain: progress is shown, all listeners are detached, then a persistent
     * listener reads the board. An existing board is parsed into menuBoard and the types and
     * services are reloaded; on a parse error this is only logged and the previous board is kept.
     * A missing board or a cancelled read only refreshes the list with the current sections.
     */
    private fun loadEmployeeMenuBoard(employeeKey: String) {
        Progress.setViewVisibilityAnimated(true, false)
        employeeMenuBoardRef = databaseRoot?.child("employee_menu_boards")?.child(employeeKey)
        employeeMenuBoardRef?.keepSynced(true)
        // Detaching here keeps listeners from earlier loads from firing into the lists this load
        // rebuilds; it runs before the new board listener is stored.
        removeListeners()
        employeeMenuBoardListener = employeeMenuBoardRef?.addValueEventListener(object : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.log("getEmployeeMenuBoards :dont exist")
                refreshFragmentsAndBoard()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        menuBoard = FireModelConverter.fromSnapshot(dataSnapshot, EmployeeMenuBoard::class.java)!!
                        LogUtils.log("getEmployeeMenuBoards : mEmployeeMenuBoard : ${menuBoard?.section_list?.size}")
                    } catch (e: Exception) {
                        LogUtils.log("getEmployeeMenuBoards : exception : ${e.localizedMessage}")
                    }
                    // Types are loaded before services, since each service looks up its type and
                    // order in mSystemServices.
                    loadSystemServicesThenSalon()
                } else {
                    LogUtils.log("getEmployeeMenuBoards : mSalonServiceOrders : dont exist")
                    refreshFragmentsAndBoard()
                }
            }
        })
    }

    /**
     * Reads the data provider's current groups, as ordered in the list, back into a board for
     * saving. Each group becomes a section named by its text, or "error" when that is missing, and
     * tied to the group's service type key. Each Service child adds its itemKey to the section's
     * key list in list order. The provider and its groups must be non-null or the call throws.
     */
    private fun buildMenuBoard(): EmployeeMenuBoard {
        // Adopting the provider's groups keeps sectionList in step with what the list shows after
        // a drag or removal.
        this.sectionList = getDataProvider()?.groups!!
        val employeeMenuBoard = EmployeeMenuBoard().apply {
            employee_key = App.currentEmployee.key
            created_at = menuBoard.created_at
            // Whole seconds as a Double: 12345678 ms gives 12345.0, since the Long division drops
            // the remainder before conversion.
            updated_at = (System.currentTimeMillis() / 1000).toDouble()
            salon_key = salonKey
        }
        val mSectionList = ArrayList<EmployeeMenuSection>()

        sectionList.forEachIndexed { index, groupChild ->
            val employeeMenuSection = EmployeeMenuSection().apply {
                name = groupChild?.first?.text ?: "error"
                related_service_type_key = groupChild?.first?.serviceType?.key
            }
            LogUtils.log("getReorderedList() section.name : #$index ${employeeMenuSection.name} -> related_service_type_key : ${employeeMenuSection.related_service_type_key}")
            val serviceKeyList = ArrayList<String>()
            groupChild?.second?.forEachIndexed { itemIndex, child ->
                val serviceKey = child?.viewModel?.itemKey ?: "fail"

                // Children whose item is not a Service are left out of the saved section.
                if (child?.viewModel?.item is Service) {
                    val service = child?.viewModel?.item as Service
                    // Moving a service into another section retypes it in place: in a section with
                    // related type key "b", a service of type "a" becomes type "b"; a section with
                    // no type key leaves it unchanged.
                    service.service_type_key = employeeMenuSection.related_service_type_key ?: service.service_type_key
                    // Writing back keeps mServicesHash current for later rebuilds, including after
                    // the grouped load, which does not fill it.
                    mServicesHash[service.key!!] = service
                    serviceKeyList.add(serviceKey)
                    LogUtils.log("getReorderedList()     CHILD : #$itemIndex ${service.name} -> serviceKey : $serviceKey")
                }
            }
            employeeMenuSection.service_key_list = serviceKeyList
            mSectionList.add(employeeMenuSection)
        }

        employeeMenuBoard.section_list = mSectionList

        return employeeMenuBoard
    }

    /**
     * Rebuilds sectionList from menuBoard without the chosen service, or without the section at
     * headerIndex when a header was clicked. It then pushes the result to the list and saves the
     * resulting board, with a toast for the outcome. On a header click childData is null, so the
     * key comparison keeps every service and only the section is dropped.
     */
    fun removeItemAndUpdate2(childData: ExpandableDataProvider.ChildItem?, isHeaderClicked: Boolean, headerIndex: Int?) {
        LogUtils.log("removeItemAndUpdate : childData.key : ${childData?.viewModel?.key}")

        this.sectionList.clear()

        // Each service of the board gets an id of its own: the adapter has stable ids.
        var childId = 0L
        // Group ids are the section indexes in board order.
        menuBoard.section_list?.forEachIndexed { sectionIndex, section ->
            val createdAt = sectionIndex.toLong()
            val serviceName = section.name
            // A section whose type key is unknown gets an empty ServiceType.
            val sectionServiceType = mSystemServices[section.related_service_type_key] ?: ServiceType()
            val groupItem = ExampleExpandableDataProvider.ExampleGroupItem(createdAt, serviceName ?: " ", sectionServiceType)
            LogUtils.log("removeItemAndUpdate() : mServicesHash.size ${mServicesHash.size}")
            LogUtils.log("removeItemAndUpdate() : $serviceName -> serviceType : ${sectionServiceType.name} -> ${section.service_key_list?.size}")
            val childItemList: MutableList<ExpandableDataProvider.ChildItem> = ArrayList()
            section.service_key_list?.forEach { serviceKey ->
                val itemService = mServiceViewModels[serviceKey]
                val service = mServicesHash[serviceKey]
                val itemName: String = service?.name ?: ""
                LogUtils.log("removeItemAndUpdate() : $serviceName -> $itemName :: service.key : ${service?.key}")

                // Only the clicked service is skipped: with sections holding keys [a, b] and [c],
                // removing b leaves children a and c with ids 0 and 1.
                if (serviceKey != childData?.viewModel?.key) {
                    childItemList.add(ExampleExpandableDataProvider.ExampleChildItem(
                            childId++,
                            itemName,
                            itemService!!,
                            false))
                }
            }

            sectionList.add(Pair(groupItem, childItemList))
        }

        // The section is removed after the rebuild, so headerIndex counts sections in board order.
        if (isHeaderClicked && headerIndex != null) {
            sectionList.removeAt(headerIndex)
        }
        // The refresh already rebuilds menuBoard from the provider; the board built next is the
        // one written to the server.
        refreshFragmentsAndBoard()
        val employeeMenuBoard = buildMenuBoard()
        saveEmployeeMenuBoards(employeeKey, employeeMenuBoard, object : ResultCallback {
            override fun onResult(isSuccess: Boolean, data: Any?) {
                val msg = if (isSuccess) getString(R.string.btn_Update_succeed) else getString(R.string.btn_Update_failed)
                showToast(msg, this@ServiceListOnlineActivity)
            }
        })
    }

    /**
     * Writes the board to employee_menu_boards/<employeeKey>, replacing whatever is there, and
     * reports through b. Progress is hidden when the write completes, and a synchronous exception
     * reports failure at once. With no database root nothing is written and b is never called.
     */
    private fun saveEmployeeMenuBoards(
            employeeKey: String,
            employeeMenuBoards: EmployeeMenuBoard,
            b: ResultCallback
    ) {
        Progress.setViewVisibilityAnimated(true, false)
        employeeMenuBoards.section_list?.forEach { section ->
            LogUtils.log("saveEmployeeMenuBoards : $employeeKey -> ${section.name} -> ${section.service_key_list}")
            section.service_key_list?.forEach {
                LogUtils.log("saveEmployeeMenuBoards : $it")
            }
        }

        employeeMenuBoardRef = databaseRoot?.child("employee_menu_boards")?.child(employeeKey)

        // The write also fires the board listener from loadEmployeeMenuBoard when it is attached
        // to this path, which reloads the types and services.
        employeeMenuBoardRef?.let {
            try {
                // overwrites the whole board node
                it.setValue(FireModelConverter.toMap(employeeMenuBoards))?.addOnCompleteListener { task ->
                    Progress.setViewVisibilityAnimated(false, false)
                    b.onResult(task.isSuccessful, null)
                }
            } catch (e: Exception) {
                b.onResult(false, null)
            }
        }
    }

    /**
     * Pushes the sections and selection into the provider, redraws one row of the list, then
     * rebuilds menuBoard from the provider's groups without saving.
     */
    private fun ServiceListOnlineActivity.refreshFragmentAt(groupPosition: Int, childPosition: Int) {
        getDataProvider()?.updateData(sectionList, mSelectedServices, menuBoard)

        val fragment = supportFragmentManager.findFragmentByTag(listViewTag) as OnlineServiceFragment
        fragment?.notifyChildChanged(groupPosition, childPosition)
        menuBoard = buildMenuBoard()
    }

    /**
     * Hides progress, pushes the sections, selection and board into the provider, reapplies
     * currentMode to the list fragment, hides its tab container and redraws all rows, then
     * rebuilds menuBoard from the provider. The list fragment must be attached under listViewTag.
     */
    private fun ServiceListOnlineActivity.refreshFragmentsAndBoard() {
        Progress.setViewVisibilityAnimated(false, false)

        getDataProvider()?.updateData(sectionList, mSelectedServices, menuBoard)
        val fragment = supportFragmentManager.findFragmentByTag(listViewTag) as OnlineServiceFragment
        fragment?.setViewMode(currentMode)
        fragment.hideTabContainer(true)
        fragment.refreshAll()
        menuBoard = buildMenuBoard()
    }

    /**
     * Opens a popup over sourceView for a section header or a service, titled with the section
     * text or the service name. Done only dismisses it. Remove, after the dismiss, deletes the
     * service or the section through removeItemAndUpdate2. Edit opens the section editor with
     * request 240 for a header, or the service detail screen with request 231 for a service; an OK
     * result from either reloads the board.
     */
    private fun showServicePopup(groupPosition: Int, groupData: ExpandableDataProvider.GroupItem?, childData: ExpandableDataProvider.ChildItem?, isHeaderClicked: Boolean, sourceView: View) {
        val dataProvider = getDataProvider()
        val group = dataProvider?.getGroup(groupPosition)

        // The provider's group at groupPosition names the category; the child's text is used only
        // when there is no such group.
        val mCategoryName: String? = group?.text ?: childData?.text
        val mCategoryKey: String = mCategoryName ?: ""

        val glide = Glide.with(applicationContext)
        val view: View = LayoutInflater
                .from(this)
                .inflate(R.layout.popup_service, null)

        // The popup is centred on the source view's bounds on screen.
        val topRect: Rect = sourceView.getScreenBounds()
        val titleText = view.popupTitleText
        val editBtn = view.popupEditBtn
        val removeBtn = view.popupRemoveBtn
        val doneBtn = view.popupDoneBtn

        if (isHeaderClicked) {
            titleText.text = group?.text ?: ""
        } else {
            // For a service row the item must be a Service, as the cast requires.
            titleText.text = (childData?.viewModel?.item as Service).name ?: ""
        }

        TextStyler(null, null, titleText)
        TextStyler(null, null, editBtn)
        TextStyler(null, null, removeBtn)

        val eventPopupWindow = EventPopup(
                this,
                view,
                glide).showPopupFromView(
                sourceView.getScreenBounds(),
                topRect.exactCenterX(),
                topRect.exactCenterY(),
                sourceView,
                object : PopupWindowCallback {}
        )

        doneBtn.setSafeOnClickListener {
            EventPopup(
                    this@ServiceListOnlineActivity,
                    view,
                    glide).setupSwipeDismiss(eventPopupWindow, object : PopupWindowCallback {
                override fun onDismiss2() {
                }
            })
        }

        removeBtn.setSafeOnClickListener {
            EventPopup(
                    this@ServiceListOnlineActivity,
                    view,
                    glide).setupSwipeDismiss(eventPopupWindow, object : PopupWindowCallback {
                override fun onDismiss2() {
                    // groupPosition doubles as headerIndex; removeItemAndUpdate2 uses it only when
                    // isHeaderClicked is true.
                    removeItemAndUpdate2(childData, isHeaderClicked, groupPosition)
                }
            })
        }

        editBtn.setSafeOnClickListener {
            EventPopup(
                    this@ServiceListOnlineActivity,
                    view,
                    glide).setupSwipeDismiss(eventPopupWindow, object : PopupWindowCallback {
                override fun onDismiss2() {
                    if (isHeaderClicked) {
                        // A header's edit renames its section (request 240 reloads the board).
                        ServiceTypeCreateActivityArgs(menuBoard.section_list?.get(groupPosition), groupPosition, ServiceEditType.EDIT_SERVICE_TYPE)
                                .startForResult(this@ServiceListOnlineActivity, 240)
                    } else {
                        ServiceDetailArgs(childData?.viewModel?.item as Service, mCategoryKey, false)
                                .startForResult(this@ServiceListOnlineActivity, 231)
                    }
                }
            })
        }
    }

    /**
     * Starts the grouped chain: reads the current employee's board once through FirebaseInterface,
     * keeps it only on success, and loads the salon's service orders either way.
     */
    fun loadMenuBoardFromServer() {
        val adminInterface = FirebaseInterface(this)
        adminInterface.getEmployeeMenuBoards(this, Progress, App.currentEmployee.key, object : ResultCallback {
            override fun onResult(success: Boolean, data: Any?) {

                if (success) {
                    menuBoard = data as EmployeeMenuBoard
                }
                loadSalonServiceOrders(salonKey)
            }
        })
    }

    /**
     * Reads salon_service_orders/<salonKey> with a persistent listener that is not held in a
     * field. Each change of the node, a missing node or a cancelled read goes on to
     * loadSystemServicesThenGrouped.
     */
    fun loadSalonServiceOrders(salonKey: String) {
        Progress.setViewVisibilityAnimated(true, false)
        val salonServiceOrdersRef: Query? = databaseRoot?.child("salon_service_orders")?.child(salonKey)
        salonServiceOrdersRef?.keepSynced(true)
        salonServiceOrdersRef?.addValueEventListener(object : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.log("getSalonServiceOrder : mSalonServiceOrders : dont exist")
                loadSystemServicesThenGrouped()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        // On a parse error the previous salonServiceOrders, possibly null, stays
                        // in use.
                        salonServiceOrders = FireModelConverter.fromSnapshot(dataSnapshot, SalonServiceOrders::class.java)!!
                        LogUtils.log("getSalonServiceOrder : mSalonServiceOrders : ${salonServiceOrders?.service_type_key_orders?.size}")
                    } catch (e: Exception) {
                        LogUtils.log("getSalonServiceOrder : exception : ${e.localizedMessage}")
                    }
                } else {
                    LogUtils.log("getSalonServiceOrder : mSalonServiceOrders : dont exist")
                }
                loadSystemServicesThenGrouped()
            }
        })
    }

    /**
     * Loads the salon's services under a persistent listener and lays them out by the saved board.
     * On each change the maps and sectionList are cleared, every named service becomes a view
     * model, and then each board section lists its services by key. The list is then refreshed and
     * menuBoard rebuilt, without saving.
     */
    fun loadSalonServices(salonKey: String) {
        // The previous services listener is detached first, as this runs again on each board or type change.
        salonServiceListener?.let { salonServicesQuery?.removeEventListener(it) }
        salonServicesRef = databaseRoot?.child("salon_services")?.child(salonKey)
        salonServicesRef?.keepSynced(true)
        salonServicesQuery = salonServicesRef?.orderByChild("service_type_key")
        val employeeServicesMap = ArrayList<ServiceViewModel>()

        LogUtils.log("getSalonService : Start : $salonKey")
        salonServiceListener = salonServicesQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.log("getSalonService : onCancelled")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mServiceViewModels.clear()
                mServicesHash.clear()
                sectionList.clear()

                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEach {
                        var service = Service()
                        try {
                            service = FireModelConverter.fromSnapshot(it, Service::class.java)!!
                            LogUtils.log("getServiceType : mServiceEntity : ${service.name} -> ${service.key}")
                        } catch (e: Exception) {
                            LogUtils.log("getServiceType : mServiceEntity : ${e.localizedMessage}")
                        }
                        // Services without a name are skipped, so they get no view model and no
                        // map entry.
                        if (service.name.isNullOrEmpty()) return@forEach
                        val serviceType = mSystemServices[service.service_type_key] ?: ServiceType()
                        var order: Int
                        // With type order 2 and service order 5 the index is 2005; a missing type,
                        // order entry or service entry throws and is caught, giving 0.
                        try {
                            // salon order of the type * 1000 + order of the service in its type
                            order = if (salonServiceOrders != null) {
                                (salonServiceOrders?.service_type_key_orders?.get(service.service_type_key)!!.toInt()) * 1000 + (salonServiceOrders?.typed_service_key_orders?.get(service.service_type_key)!![service.key]!!).toInt()
                            } else {
                                // Without salon orders every service of a type shares the type's
                                // index.
                                mSystemServices[service.service_type_key]!!.index
                            }
                        } catch (e: Exception) {
                            LogUtils.log("getServiceType : getOrder Exception : ${e.localizedMessage}")
                            order = 0
                        }

                        // The type's name for the current locale code, or its plain name when that
                        // locale has none.
                        val serviceTypeName = serviceType.localized_name[getLocaleCode()] as String? ?: serviceType.name
                        val child = ServiceViewModel()
                        child.index = order
                        child.serviceType = serviceType
                        child.item = service
                        child.itemKey = service.key ?: "loadingFail"
                        child.categoryNames = serviceTypeName
                        child.key = service.key
                        child.count_using = service.count ?: 0
                        mServiceViewModelList.add(child)
                        // Both maps are keyed by the parsed service's own key, which must be
                        // non-null here.
                        mServiceViewModels[service.key!!] = child
                        mServicesHash[service.key!!] = service
                        LogUtils.log("getServiceType : serviceTypeName : $serviceTypeName : $order")
                    }

                    // The sections come from the employee's saved board, not from service types.
                    // Each section keeps its position as its group id; each service gets an id of its own.
                    var childId = 0L
                    // Only sections on the saved board are shown, so a loaded service not listed
                    // in any section gets no row.
                    menuBoard.section_list?.forEachIndexed { sectionIndex, section ->
                        val createdAt = sectionIndex.toLong()
                        val serviceName = section.name
                        val sectionServiceType = mSystemServices[section.related_service_type_key] ?: ServiceType()
                        val groupItem = ExampleExpandableDataProvider.ExampleGroupItem(createdAt, serviceName ?: " ", sectionServiceType)
                        val childItemList: MutableList<ExpandableDataProvider.ChildItem> = ArrayList()
                        section.service_key_list?.forEachIndexed { serviceIndex, serviceKey ->
                            val service = mServicesHash[serviceKey] ?: Service()
                            val itemName = service.name ?: ""
                            val categoryName = sectionServiceType.localized_name[getLocaleCode()] as String? ?: sectionServiceType.name
                            val childViewModel = ServiceViewModel()
                            // Here index is the position within the section, not the salon order
                            // computed above.
                            childViewModel.index = serviceIndex
                            childViewModel.serviceType = sectionServiceType
                            childViewModel.item = service
                            childViewModel.itemKey = service.key ?: "employeeBoardFail"
                            childViewModel.categoryNames = categoryName
                            childViewModel.key = service.key
                            childViewModel.count_using = service.count ?: 0

                            // Only services with a non-empty name get a row and use up a child id.
                            if (itemName != "") {
                                childItemList.add(ExampleExpandableDataProvider.ExampleChildItem(
                                        childId++, itemName, childViewModel, false))
                            }
                        }

                        sectionList.add(Pair(groupItem, childItemList))
                    }
                }

                // The refresh pushes the board-ordered sections and rebuilds menuBoard from them.
                refreshFragmentsAndBoard()

                Progress.setViewVisibilityAnimated(false, false)
            }
        })
    }

    /**
     * Loads the salon's services under a persistent listener and builds one section per localized
     * type name, ordered by the salon orders, without using the saved board's layout. After each
     * change, saveMenuBoardAndRefresh builds a board from the provider's groups and saves it.
     */
    fun loadSalonServicesGrouped(salonKey: String) {
        // The previous services listener is detached first, as this runs again on each board or type change.
        salonServiceListener?.let { salonServicesQuery?.removeEventListener(it) }
        salonServicesRef = databaseRoot?.child("salon_services")?.child(salonKey)
        salonServicesRef?.keepSynced(true)
        salonServicesQuery = salonServicesRef?.orderByChild("service_type_key")
        val employeeServicesMap = ArrayList<ServiceViewModel>()

        LogUtils.log("getSalonService : Start : $salonKey")
        salonServiceListener = salonServicesQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.log("getSalonService : onCancelled")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mServiceViewModels.clear()
                mServiceNames.clear()
                mServiceViewModelList.clear()
                sectionList.clear()

                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEach {
                        var service = Service()
                        var serviceKey = ""
                        try {
                            service = FireModelConverter.fromSnapshot(it, Service::class.java)!!
                            // The node key is set on the service, so ordering and itemKey use it
                            // even if the stored data lacks a key.
                            serviceKey = it.key!!
                            service.key = serviceKey
                            LogUtils.log("getServiceType : mServiceEntity : ${service.name} -> $serviceKey")
                        } catch (e: Exception) {
                            LogUtils.log("getServiceType : mServiceEntity : ${e.localizedMessage}")
                        }
                        val serviceType = mSystemServices[service.service_type_key] ?: ServiceType()
                        var order: Int
                        // Same order rule as loadSalonServices, but the service's entry is looked
                        // up by its node key.
                        try {
                            // salon order of the type * 1000 + order of the service in its type
                            order = if (salonServiceOrders != null) {
                                (salonServiceOrders?.service_type_key_orders?.get(service.service_type_key)!!.toInt()) * 1000 + ((salonServiceOrders?.typed_service_key_orders?.get(service.service_type_key)!![serviceKey]!!).toInt())
                            } else {
                                mSystemServices[service.service_type_key]!!.index
                            }
                        } catch (e: Exception) {
                            LogUtils.log("getServiceType : getOrder Exception : ${e.localizedMessage}")
                            order = 0
                        }

                        val serviceTypeName = serviceType.localized_name[getLocaleCode()] as String? ?: serviceType.name
                        mServiceNames.add(serviceTypeName)
                        val serviceViewModel = ServiceViewModel()
                        serviceViewModel.index = order
                        serviceViewModel.serviceType = serviceType
                        serviceViewModel.item = service
                        serviceViewModel.itemKey = service.key ?: "error"
                        mServiceViewModelList.add(serviceViewModel)

                        LogUtils.log("getServiceType : serviceTypeName : $serviceTypeName : $order : ${serviceViewModel.itemKey}")
                    }

                    // sortWith is stable, so services with equal index keep their snapshot order,
                    // which is by service_type_key.
                    mServiceViewModelList.sortWith(compareBy<ServiceViewModel> { it.index })
                    // groupBy keeps groups in order of first appearance, so after the sort each
                    // section sits where its lowest-indexed service falls: indexes 2003, 1001 and
                    // 1002 sort to types with order 1, then 2. Types with the same localized name
                    // share a section, and types with no name for the locale fall in one group
                    // keyed null, titled with a blank.
                    val groupedServices = mServiceViewModelList.groupBy {
                        it.serviceType.localized_name[getLocaleCode()] as String?
                    }
                    var groupIndex = 0
                    var childId = 0L
                    for ((sectionKey, sectionServices) in groupedServices.toMap()) {
                        // The section's type is taken from its last service, which is the last
                        // type when several types share a name.
                        val sectionServiceType = sectionServices.lastOrNull()?.serviceType ?: ServiceType()
                        val groupItem = ExampleExpandableDataProvider.ExampleGroupItem(groupIndex.toLong(), sectionKey
                                ?: " ", sectionServiceType)
                        val childItemList: MutableList<ExpandableDataProvider.ChildItem> = ArrayList()
                        for (serviceViewModel in sectionServices) {
                            val item = serviceViewModel.item as Service

                            childItemList.add(ExampleExpandableDataProvider.ExampleChildItem(
                                    childId++,
                                    item.name,
                                    serviceViewModel, false))
                        }

                        sectionList.add(Pair(groupItem, childItemList))
                        groupIndex++
                    }
                }

                // The grouped layout is saved, not only shown; on success the screen returns to
                // prevMode.
                saveMenuBoardAndRefresh()

                Progress.setViewVisibilityAnimated(false, false)
            }
        })
    }

    /**
     * Replaces its own previous type listener, then keeps mSystemServices in sync with all system
     * service types ordered by index; each change reloads the salon's services in board layout.
     * This and loadSystemServicesThenGrouped share one type listener field, so only the one called
     * last keeps running.
     */
    fun loadSystemServicesThenSalon() {
        serviceTypeListener?.let { serviceTypesQuery?.removeEventListener(it) }
        serviceTypesRef = DataService().allServiceTypesGetter()
        serviceTypesRef?.keepSynced(true)
        serviceTypesQuery = serviceTypesRef?.orderByChild("index")
        LogUtils.log("getAllServiceType : Start")
        serviceTypeListener = serviceTypesQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.log("getSystemSalonExperts : onCancelled")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The map is cleared on every change, so removed types disappear rather than
                // linger.
                mSystemServices.clear()
                dataSnapshot.children.forEach {
                    var serviceType = ServiceType()
                    var serviceTypeKey: String
                    try {
                        serviceType = FireModelConverter.fromSnapshot(it, ServiceType::class.java)!!
                        serviceTypeKey = it.key!!
                    } catch (e: Exception) {
                        serviceTypeKey = ""
                    }
                    mSystemServices[serviceTypeKey] = serviceType
                }

                // Services are loaded only once the types are in the map, since each service's
                // type and order come from it.
                loadSalonServices(salonKey)

                LogUtils.log("getSystemSalonExperts : mSystemServices : ${mSystemServices.size}")
            }
        })
    }

    /**
     * Same as loadSystemServicesThenSalon, but each change of the types rebuilds the sections by
     * type through loadSalonServicesGrouped.
     */
    fun loadSystemServicesThenGrouped() {
        serviceTypeListener?.let { serviceTypesQuery?.removeEventListener(it) }
        serviceTypesRef = DataService().allServiceTypesGetter()
        serviceTypesRef?.keepSynced(true)
        serviceTypesQuery = serviceTypesRef?.orderByChild("index")
        LogUtils.log("getAllServiceType : Start")
        serviceTypeListener = serviceTypesQuery?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                LogUtils.log("getSystemSalonExperts : onCancelled")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                mSystemServices.clear()
                dataSnapshot.children.forEach {
                    var serviceType = ServiceType()
                    var serviceTypeKey: String
                    try {
                        serviceType = FireModelConverter.fromSnapshot(it, ServiceType::class.java)!!
                        serviceTypeKey = it.key!!
                    } catch (e: Exception) {
                        serviceTypeKey = ""
                    }
                    mSystemServices[serviceTypeKey] = serviceType
                }

                loadSalonServicesGrouped(salonKey)

                LogUtils.log("getSystemSalonExperts : mSystemServices : ${mSystemServices.size}")
            }
        })
    }

    /**
     * Builds a board from the provider's groups and saves it. On success it returns to prevMode,
     * shows the settings and add buttons, hides the save row and refreshes the list. On failure
     * only a toast is shown and the mode stays as it is.
     */
    fun saveMenuBoardAndRefresh() {
        val employeeMenuBoard = buildMenuBoard()
        saveEmployeeMenuBoards(employeeKey, employeeMenuBoard, object : ResultCallback {
            override fun onResult(isSuccess: Boolean, data: Any?) {
                if (isSuccess) {
                    showToast(getString(R.string.btn_Update_succeed), this@ServiceListOnlineActivity)
                    currentMode = prevMode
                    val fragment = supportFragmentManager.findFragmentByTag(listViewTag) as OnlineServiceFragment
                    fragment?.setViewMode(currentMode)
                    settingBtn.visibility = View.VISIBLE
                    settingTextBtnContainer.visibility = View.GONE
                    fab_service.show()

                    refreshFragmentsAndBoard()
                } else {
                    showToast(getString(R.string.btn_Update_failed), this@ServiceListOnlineActivity)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the persistent listeners held in fields so they stop calling back into this
        // activity after it is destroyed.
        removeListeners()
    }

    /**
     * Each listener is removed only when both it and the ref or query it was added to are set.
     */
    private fun removeListeners() {
        if (systemExpertListener != null) {
            systemExpertRef?.let {
                it.removeEventListener(systemExpertListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSystemExpertListener Detached")
            }
        }
        if (salonServiceListener != null) {
            salonServicesQuery?.let {
                it.removeEventListener(salonServiceListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSalonServiceListener Detached")
            }
        }
        if (serviceTypeListener != null) {
            serviceTypesQuery?.let {
                it.removeEventListener(serviceTypeListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSystemServiceListener Detached")
            }
        }
        if (employeeMenuBoardListener != null) {
            employeeMenuBoardRef?.let {
                it.removeEventListener(employeeMenuBoardListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSalonServiceOrderListener Detached")
            }
        }
        LogUtils.log("ServicesFragment : detachListeners() ALL Detached")
    }

    /**
     * A pinned header is unpinned and redrawn first; the popup opens only in
     * SELECT_SERVICE_FOR_ONLINE mode with a source view. groupPosition must be non-null and the
     * provider present, as both are forced with !!.
     */
    fun onGroupHeaderClicked(sourceView: View?, data: Any?, groupPosition: Int?, childPosition: Int?) {
        LogUtils.log("onGroupItemClicked : position : $groupPosition")
        val fragment = supportFragmentManager.findFragmentByTag(listViewTag)
        val groupItem = getDataProvider()!!.getGroup(groupPosition!!)
        if (groupItem != null) {
            if (groupItem.isPinned) {
                groupItem.isPinned = false
                (fragment as OnlineServiceFragment?)!!.notifyGroupChanged(groupPosition)
            }

            if (currentMode == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE && sourceView != null) {
                showServicePopup(groupPosition, groupItem, null, true, sourceView)
            }
        }
    }

    /**
     * Opens the service picker for the board's section at groupPosition, passing the section and
     * its position; an OK result for request 240 reloads the board. Nothing opens when the
     * provider has no group at that position.
     */
    fun onGroupItemAddClicked(sourceView: View?, data: Any?, groupPosition: Int?, childPosition: Int?) {
        LogUtils.log("onGroupItemClicked : position : $groupPosition")

        supportFragmentManager.findFragmentByTag(listViewTag)
        val dataProvider = getDataProvider()!!
        if (dataProvider.getGroup(groupPosition!!) != null) {
            val employeeMenuSection = menuBoard.section_list?.get(groupPosition)

            LogUtils.log("onGroupItemAddClicked : employeeMenuSection.service_key_list #$groupPosition -> ${employeeMenuSection?.service_key_list?.size} ")

            SelectServiceArgs(
                    ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE,
                    null,
                    App.currentEmployee.employee ?: Employee(),
                    null,
                    null,
                    employeeMenuSection,
                    groupPosition
            ).startForResult(this@ServiceListOnlineActivity, 240)
        }
    }

    /**
     * Acts by currentMode. EDIT_SERVICE opens the service detail with request 231, and
     * SELECT_SERVICE_FOR_ONLINE opens the popup. The two reorder modes do nothing beyond the
     * refresh, and any other mode toggles the service in mSelectedServices. For any child the
     * provider finds, the row is then redrawn through refreshFragmentAt.
     */
    fun onChildItemClicked(sourceView: View, groupPosition: Int, childPosition: Int, data: Any?, isSelected: Boolean?) {
        LogUtils.log("onChildItemClicked : position : $groupPosition / $childPosition -> isSelected : $isSelected")
        val fragment = supportFragmentManager.findFragmentByTag(listViewTag)

        val childItem = getDataProvider()!!.getChild(groupPosition, childPosition)

        if (childItem != null) {
            if (childItem.isPinned) {
                childItem.isPinned = false
                (fragment as OnlineServiceFragment?)!!.notifyChildChanged(groupPosition, childPosition)
            }
            if (currentMode == ServiceSelectMode.EDIT_SERVICE) {
                val group = getDataProvider()?.getGroup(groupPosition)

                val mCategoryName: String? = group?.text ?: childItem.text
                val mCategoryKey: CharSequence = mCategoryName ?: ""
                val service = childItem.viewModel.item as Service
                ServiceDetailArgs(service, mCategoryKey.toString(), false)
                        .startForResult(this@ServiceListOnlineActivity, 231)
            } else if (currentMode == ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE) {
                showServicePopup(groupPosition, null, childItem, false, sourceView)
            } else if (currentMode != ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER && currentMode != ServiceSelectMode.EDIT_SERVICE_REORDER) {
                // The toggle reads the row's state before this click: a checked row's service is
                // removed from the selection and an unchecked one added, keyed by service key; a
                // null key changes nothing.
                if (childItem.isChecked) {
                    if (childItem.viewModel.item is Service) {
                        LogUtils.log("ServiceListActivity : onItemSelectedListener() -> ${(childItem.viewModel.item as Service).key}")
                        val key = (childItem.viewModel.item as Service).key
                        if (key != null) {
                            mSelectedServices.remove(key)
                        }
                    }
                    LogUtils.log("ServiceListActivity : onItemSelectedListener() -> not selected : mSelectedServicesPair.size : ${mSelectedServices.size}")
                } else {
                    if (childItem.viewModel.item is Service) {
                        val key = (childItem.viewModel.item as Service).key
                        if (key != null) {
                            LogUtils.log("ServiceListActivity : onItemSelectedListener() -> ${(childItem.viewModel.item as Service).key}")
                            mSelectedServices[key] = childItem.viewModel
                        }
                    }
                    LogUtils.log("ServiceListActivity : onItemSelectedListener() -> selected : mSelectedServicesPair.size : ${mSelectedServices.size} ::service : ${childItem.viewModel.categoryNames}")
                }
            }

            refreshFragmentAt(groupPosition, childPosition)
        }
    }

    /**
     * Only OK results act: 231 and 240, the request codes of the screens started here, reload the
     * board and everything after it, and any other request code closes this screen with OK.
     * Results that are not OK change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("SelectServiceActivity : $requestCode \t $resultCode\t")

        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                231, 240 -> {
                    loadEmployeeMenuBoard(App.currentEmployee.key)
                }
                else -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Sets up fragments, titles, session state and buttons, then starts the board chain. The
     * fragments are added only on a first start; after recreation the fragment manager restores
     * them under the same tags. databaseRoot and employeeKey must be set before
     * loadEmployeeMenuBoard, which reads both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_service_online)

        if (savedInstanceState == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(RetainedFragment(), dataProviderTag)
            ft.commit()

            val tran = supportFragmentManager.beginTransaction()
            tran.add(R.id.addList, OnlineServiceFragment(), listViewTag)
            tran.commit()
        }

        title_extended_title.text = getString(R.string.title_Online) + " " + getString(R.string.title_Menuboard)
        toolbarTitle.text = getString(R.string.title_Online) + " " + getString(R.string.title_Menuboard)
        TextStyler(null, FontWeight.TITLE, toolbarTitle)
        TextStyler(null, FontWeight.TITLE, title_extended_title)
        TextStyler(null, null, title_extended_desc)
        databaseRoot = DataService().rootRefGetter()!!
        currentSalon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key
        employee = App.currentEmployee.employee
        employeeKey = employee?.key ?: ""
        // currentMode is static and outlives this activity, so it is reset on each creation.
        currentMode = ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The toolbar is marked selected whenever the content can still scroll up, that is,
            // when it is not at its top.
            contentContainer.setOnScrollChangeListener { _, _, _, _, _ ->
                toolbar_layout.isSelected = contentContainer.canScrollVertically(-1)
            }
        }

        LogUtils.log("SelectServiceActivity : MODE : $currentMode")

        recoverBtnContainer.visibility = View.GONE

        // Entering reorder mode hides the settings and add buttons and shows the save row; clicks
        // on rows then only redraw them.
        settingBtn.setSafeOnClickListener {
            currentMode = ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE_REORDER
            val fragment = supportFragmentManager.findFragmentByTag(listViewTag) as OnlineServiceFragment
            fragment?.setViewMode(currentMode)
            settingBtn.visibility = View.GONE
            recoverBtnContainer.visibility = View.GONE
            settingTextBtnContainer.visibility = View.VISIBLE
            fab_service.hide()
        }

        // Saves the reorder: the board built from the provider's current groups is written, and
        // the screen leaves reorder mode only on success.
        settingTextBtn.setSafeOnClickListener {
            val employeeMenuBoard = buildMenuBoard()
            saveEmployeeMenuBoards(employeeKey, employeeMenuBoard, object : ResultCallback {
                override fun onResult(isSuccess: Boolean, data: Any?) {
                    if (isSuccess) {
                        showToast(getString(R.string.btn_Update_succeed), this@ServiceListOnlineActivity)
                        currentMode = prevMode
                        val fragment = supportFragmentManager.findFragmentByTag(listViewTag) as OnlineServiceFragment
                        fragment?.setViewMode(currentMode)
                        settingBtn.visibility = View.VISIBLE
                        settingTextBtnContainer.visibility = View.GONE
                        fab_service.show()

                        refreshFragmentsAndBoard()
                    } else {
                        showToast(getString(R.string.btn_Update_failed), this@ServiceListOnlineActivity)
                    }
                }
            })
        }

        // Creating a section type uses request 240, so an OK result reloads the board.
        fab_service.setSafeOnClickListener {
            ServiceTypeCreateActivityArgs(
                    null,
                    null,
                    ServiceEditType.CREATE_SERVICE_TYPE
            ).startForResult(this@ServiceListOnlineActivity, 240)
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        backBtn.setSafeOnClickListener {
            finish()
        }

        loadEmployeeMenuBoard(employeeKey)
    }

    override fun onResume() {
        super.onResume()
        App.startFirePageTrack(ScreenName.booking_setting_list, this, App.currentSalonPair.key)
    }

    /**
     * Must only be called once the fragment tagged dataProviderTag is in the fragment manager;
     * until then the !! throws.
     */
    fun getDataProvider(): ExpandableDataProvider? {
        return (supportFragmentManager.findFragmentByTag(dataProviderTag) as RetainedFragment?)!!.getDataProvider()
    }

    companion object {
        /* selection mode shared by the list fragment */
        @get:JvmName("getMode") var currentMode = ServiceSelectMode.SELECT_SERVICE_FOR_ONLINE
    }
}
