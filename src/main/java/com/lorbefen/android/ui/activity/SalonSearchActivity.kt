/*
 * Shows a searchable list of salons and opens a detail screen for the one tapped. onCreate sets up
 * the search view, the list and the adapter, then loadSalons reads the salon name list once. For
 * each name entry it adds a placeholder entity and starts a chain of reads: fetchSalon fills the
 * salon half, then fetchSalonOwner fills the owner half and refreshes the adapter. Both nested
 * reads write into salonSearchEntities by index, so placeholders must exist before the callbacks
 * arrive. Typing a query filters those entities by name and passes the matches to the adapter.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.SalonSearch
import com.lorbefen.android.model.SalonSearchEntity
import com.lorbefen.android.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.lorbefen.android.ui.adapter.SalonListAdapter
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.functions.FirebaseFunctions
import java.util.Locale

class SalonSearchActivity : BaseActivity(), SalonListAdapter.OnItemClickListener, SearchView.OnQueryTextListener {

    /**
     * One entry per child of the name snapshot, kept parallel to salonSearchEntities so index i in
     * both refers to the same child.
     */
    val salonSearches: ArrayList<SalonSearch> = ArrayList()
    /**
     * Backing list handed to the adapter; each slot starts as empty pairs and is completed later
     * by fetchSalon and fetchSalonOwner writing at its index.
     */
    val salonSearchEntities: ArrayList<SalonSearchEntity> = ArrayList()

    private var salonRef: DatabaseReference? = null
    private var salonListRef: Query? = null
    private var salonListener: ValueEventListener? = null

    private var adapter: SalonListAdapter? = null

    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salon_list)

        val glideManager = Glide.with(this)

        FirebaseFunctions.getInstance()

        searchView = findViewById<SearchView>(R.id.simpleSearchView)
        findViewById<SearchView>(R.id.simpleSearchView).setOnQueryTextListener(this)

        //searchview start
        val simpleSearchView = findViewById<SearchView>(R.id.simpleSearchView)
        // Expands the search field at once instead of showing it as a collapsed icon.
        simpleSearchView.isIconified = false
        findViewById<SearchView>(R.id.simpleSearchView).setIconifiedByDefault(false)
        searchView.findViewById<View>(R.id.search_plate)

        //searchview end

        //region RecyclerView
        val recyclerView = findViewById<FastScrollRecyclerView>(R.id.salon_recyclerView)

        // View.setOnScrollChangeListener exists from API 23, so older devices get no header
        // highlighting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The header is marked as selected while the list is scrolled away from its top
            recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
                summon<ConstraintLayout>(R.id.headerLayout)!!.isSelected = recyclerView.canScrollVertically(-1)
            }

        }
        //endregion

        //region Back BTN
        setSafeOnClickListener(findViewById<ImageView>(R.id.backBtn)) {
            finish()
        }
        //endregion

        //region Salon Repository
        salonRef = DataService().joinSalonNamesGetter()
        // Asks the Firebase client to keep this location cached and synced locally.
        salonRef?.keepSynced(true)
        // Children are sorted by their values, here the salon names, so the list is built in name
        // order.
        salonListRef = salonRef?.orderByValue()
        //endregion

        //region SetUp Adapter
        adapter = SalonListAdapter(this, this, salonSearchEntities, salonComparator, glideManager)

        // Stable ids let RecyclerView match rows across the notifyDataSetChanged calls, provided
        // the adapter gives each item a lasting id.
        adapter!!.setHasStableIds(true)
        recyclerView.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(salonSearches.size)
        recyclerView.adapter = adapter
        //endregion

        loadSalons()
    }

    fun showLoader(view: View) { view.visibility = View.VISIBLE }
    fun hideLoader(view: View) { view.visibility = View.GONE }

    /** findViewById that reads as nullable: null when the layout has no such view. */
    private fun <T : View> summon(id: Int): T? = findViewById(id)

    /**
     * Shows the loader, then reads the ordered name list a single time and hides the loader when
     * the read succeeds or is cancelled.
     */
    private fun loadSalons() {

        //region Start loader
        if (summon<ConstraintLayout>(R.id.loaderLayout) != null) {
            val group: ConstraintLayout = summon(R.id.loaderLayout)!!
            showLoader(group)
        }
        //endregion

        //region load between salon data
        salonListRef?.addListenerForSingleValueEvent( object: ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {

                //region Stop loader
                hideLoader(summon<ConstraintLayout>(R.id.loaderLayout)!!)
                //endregion
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // Both lists are cleared together so a repeated load does not append duplicates or
                // break the index pairing.
                salonSearches.clear()
                salonSearchEntities.clear()
                var index = 0
                for (data in snapshot.children) {
                    //region Get Salon as SalonSearch model
                    var salon_search: SalonSearch
                    // If the name or key cannot be read, the entry falls back to a default
                    // SalonSearch and this key keeps its initial value, yet a placeholder and a
                    // fetch are still made so indices stay aligned.
                    var _key = ""

                    try {
                        val salonName = data.getValue(String::class.java)!!
                        _key = data.key!!
                        salon_search = SalonSearch(_key, salonName)
                    } catch (e: Exception) {
                        salon_search = SalonSearch()
                    }
                    //endregion

                    //region Add SalonSearch to list
                    salonSearches.add(salon_search)
                    // The placeholder must be added before fetchSalon runs, because its callbacks
                    // write to salonSearchEntities[position]; e.g. the third child gets index 2.
                    salonSearchEntities.add(SalonSearchEntity(SalonPair(), EmployeePair()))
                    //endregion

                    fetchSalon(_key, index)
                    LogUtils.debug("SalonSearchActivity : " + salonSearches.size + " -> " + salon_search.name)
                    index++
                }

                //region Stop progress
                hideLoader(summon<ConstraintLayout>(R.id.loaderLayout)!!)
                //endregion
            }
        })
        //endregion
    }

    /**
     * Reads one salon record once, stores it at the given position and then starts the owner read,
     * which needs salon.owner_employee_key, so the two reads must run in this order. A cancelled
     * read leaves that slot with empty pairs.
     */
    private fun fetchSalon(salonKey: String, position: Int) {

        DataService().salonChildRef(salonKey)?.addListenerForSingleValueEvent( object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {}
            override fun onDataChange(snap_shot: DataSnapshot) {
                // Replaced by the snapshot key only when conversion succeeds; on failure a salon
                // named "error" is stored and still passed on to the owner read.
                var _name = "error"
                var salon: Salon = Salon()
                //region Get Salon Object
                try {
                    salon = FireModelConverter.fromSnapshot(snap_shot, Salon::class.java) as Salon
                    _name = snap_shot.key!!
                } catch (e: Exception) {
                    salon = Salon()
                    salon.name = "error"
                }
                //endregion
                LogUtils.debug("SalonSearchActivity: getSalon : mSalon : " + position + " -> " + salon.name)
                //region Add key and salon to Main Salon list
                salonSearchEntities[position].salonPair = SalonPair(key = _name, salon = salon)
                //endregion
                fetchSalonOwner(salon, _name, position)
            }
        })
    }

    private fun fetchSalonOwner(_this: Salon,  _key: String, position: Int) {

        // The owner is looked up under the salon key together with the salon's owner_employee_key.
        val owner_ref = DataService().employeeChildValueRef(_key, _this.owner_employee_key)
        owner_ref?.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}
            override fun onDataChange(snap_shot: DataSnapshot) {
                var data: Employee
                var _name = ""
                //region Get Employee Object
                try {
                    data = FireModelConverter.fromSnapshot(snap_shot, Employee::class.java) as Employee
                    _name = snap_shot.key!!
                } catch(e: Exception) {
                    // On failure the employee is stored with the update-failed string as its name
                    // and "error" as its key, so the row still has an owner entry.
                    data = Employee()
                    data.name = getString(R.string.btn_Update_failed)
                    _name = "error"
                }

                //endregion
                //region Add key and owner to Main Employees list
                salonSearchEntities[position].employeePair = EmployeePair(key = _name, employee = data)
                //endregion
                LogUtils.debug("SalonSearchActivity: setOwnerProfile : mOwner :  " + position + " -> " + data.name)

                //region adapter notifyDataSetChanged
                if (adapter != null) {
                    // Called after each owner arrives, so the list redraws once per salon as its
                    // entity becomes complete.
                    adapter?.notifyDataSetChanged()
                }
                //endregion
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterSalonListener()

    }

    override fun onStart() {
        super.onStart()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onPause() {
        super.onPause()
        // Removal also happens on pause, and onResume does not add a listener again.
        unregisterSalonListener()
    }
    override fun onStop() {
        super.onStop()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
        }
        return super.onOptionsItemSelected(item)
    }

    fun unregisterSalonListener() {
        // Removes salonListener only when both it and salonRef are set; the single-value listeners
        // added in the load methods are not stored in these fields.
        if (salonRef != null && salonListener != null) { salonRef?.removeEventListener(salonListener!!) }
    }

    /**
     * Property initializers run at construction, so this comparator exists before onCreate passes
     * it to the adapter.
     */
    private val salonComparator = SalonSearchComparator()

    // query - function
    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit handling to SearchView's default behaviour.
        return false
    }
    override fun onQueryTextChange(query: String): Boolean {
        // Filters every entity, including ones whose salon read has not finished and still hold a
        // default Salon.
        val _list = filterSalons(salonSearchEntities, query)

        LogUtils.debug("onQueryTextChange : " + _list.size)

        if (adapter != null) {

            // A blank or whitespace-only query shows an empty list rather than all salons.
            if (query.isNotEmpty() && query.trim().isNotEmpty()) {
                adapter?.updateItems(_list, query)
            } else {
                adapter?.updateItems(ArrayList(), query)
            }

            // Drops pooled row views so none bound before the change are reused.
            findViewById<FastScrollRecyclerView>(R.id.salon_recyclerView).recycledViewPool.clear()
            adapter?.notifyDataSetChanged()

            // For a whitespace-only query _list matches every entity, so the empty message stays
            // hidden even though the list was just cleared.
            if (_list.isEmpty()) {
                if (summon<ConstraintLayout>(R.id.empty_layout) != null) {
                    summon<ConstraintLayout>(R.id.empty_layout)!!.visibility = View.VISIBLE
                    // The message is a format string that takes the raw query as its argument.
                    val message = getString(R.string.msg_Cant_fined_salon_with_s)
                    val final_message = String.format(message, query)
                    summon<TextView>(R.id.text_empty_body)!!.text = final_message
                }
            } else {
                if (summon<ConstraintLayout>(R.id.empty_layout) != null) {
                    summon<ConstraintLayout>(R.id.empty_layout)!!.visibility = View.GONE
                }
            }
        }
        return true
    }

    /**
     * Case-insensitive substring match on the salon name using the device locale, returning
     * matches in the input order.
     */
    fun filterSalons(models: List<SalonSearchEntity>, query: String): List<SalonSearchEntity> {
        var currentSearchText = query.lowercase(Locale.getDefault())
        // Spaces are removed from both the query and each name, so "hair sal" matches "HairSalon";
        // a query of only spaces becomes empty and matches every name.
        currentSearchText = currentSearchText.replace(" ", "")
        val filteredModelList: MutableList<SalonSearchEntity> = ArrayList()
        for (model in models) {
            val text_m = model.salonPair.salon.name.lowercase(Locale.getDefault()).replace(" ", "")
            if (text_m.contains(currentSearchText)) {
                filteredModelList.add(model)
                LogUtils.debug("filter [" + filteredModelList.size + "]: " + model.salonPair.salon.name)
            }
        }
        LogUtils.debug("filter : END : " + filteredModelList.size)
        return filteredModelList
    }

    /**
     * Passes the salon and owner models with their keys under four extras to
     * SalonSearchResultActivity.
     */
    override fun onItemClick(item: SalonSearchEntity, position: Int, v: View) {
        LogUtils.debug("Clicked #$position : ${item.salonPair.salon.name} -> ${item.salonPair.key} : ${item.employeePair.employee.name}")

        val intent = Intent(this, SalonSearchResultActivity::class.java)

        intent.putExtra("SALON_MODEL", item.salonPair.salon)
        intent.putExtra("SALON_KEY", item.salonPair.key)
        intent.putExtra("EMPLOYEE_MODEL", item.employeePair.employee)
        intent.putExtra("EMPLOYEE_KEY", item.employeePair.key)

        startActivity(intent)
    }
}
