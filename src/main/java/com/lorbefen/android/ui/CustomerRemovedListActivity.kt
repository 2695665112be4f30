/*
 * Lists the current salon's customers flagged as removed and lets the user recover one or delete
 * it for good. On each resume, loadCustomers attaches a Firebase value listener to the salon's
 * customer node ordered by name. Each snapshot rebuilds the shared customerPairs list from removed
 * entries only, then refreshes the adapter, the toolbar count and the empty view. Tapping a row
 * opens a bottom sheet: recover writes is_removed=false, while remove forever first checks
 * customer_events and deletes storage images and the customer node only when no events exist. The
 * listener is detached in onPause and onDestroy, and search filters the same shared list by name.
 */
package com.lorbefen.android.ui

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.adapter.CustomerAdapter
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.WrapContentLinearLayoutManager
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.showToast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import kotlinx.android.synthetic.main.fragment_customer_list.*
import java.util.ArrayList
import java.util.HashMap
import java.util.Comparator

class CustomerRemovedListActivity : BaseActivity(), CustomerAdapter.OnItemClickListener,
    SearchView.OnQueryTextListener {

  /**
   * Built in onCreate and dereferenced with !! inside the snapshot callback, so the listener must
   * not be attached before onCreate has run; onResume satisfies that.
   */
  private var adapter: CustomerAdapter? = null
  private var salonKey = ""
  /**
   * Kept together with nameListener so removeNameListener can detach exactly the listener that was
   * attached to this query.
   */
  private var nameRef: Query? = null
  private var nameListener: ValueEventListener? = null
  private var salonRef: DatabaseReference? = null
  private val mHandler = Handler()
  /**
   * Master list shared by reference with the adapter; every snapshot clears and refills it, and
   * search filters from it rather than from what the adapter currently shows.
   */
  private val customerPairs = ArrayList<CustomerPair>()
  /**
   * Passed to the adapter for ordering; String.compareTo is case-sensitive, so "Zoe" sorts before
   * "adam".
   */
  private val comparator = CustomerPairComparator()
  lateinit var mGlideRequestManager: RequestManager
  private var currentSalon = Salon()
  private var loggedEmployee = Employee()
  private var loggedEmployeeKey: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.fragment_customer_list)

    toolbarTitleCustomer.setText(R.string.title_Removed_customer)
    TextStyler(null, FontWeight.TITLE, toolbarTitleCustomer)

    backBtn.visibility = View.VISIBLE
    searchBtn.visibility = View.GONE
    fab_customer.visibility = View.GONE
    add_customer_layout.visibility = View.GONE

    text_empty_title.text = getString(R.string.title_Removed_customer)
    text_empty_body.text = getString(R.string.desc_Removed_customer_no_book)

    // Animates the list to the top of its parent over 100 ms.
    com.github.florent37.kotlin.pleaseanimate.please(100L, AccelerateDecelerateInterpolator()) {
      animate(customers_recyclerView).toBe{
        topOfItsParent(0.0f)
      }
    }.start()

    mGlideRequestManager = Glide.with(this)

    initClickListener()

    // An empty salonKey here makes every later updateCustomer call return without writing.
    salonKey = App.currentSalonPair.key
    currentSalon = App.currentSalonPair.salon
    loggedEmployeeKey = App.loggedEmployeePair.key
    loggedEmployee = App.loggedEmployeePair.employee

    // View.setOnScrollChangeListener needs API 23, so on older devices the toolbar's selected
    // state never changes. The toolbar is selected whenever the list can still scroll up, meaning
    // it is scrolled away from the top.
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      customers_recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
        if (!(customers_recyclerView.canScrollVertically(-1))) {
          toolBar_customer.isSelected = false
        } else {
          toolBar_customer.isSelected = true
        }
      }
    }

    adapter = CustomerAdapter(this, customerPairs, comparator, mGlideRequestManager, this)
    // Stable ids let RecyclerView match rows across the full notifyDataSetChanged calls made after
    // each snapshot and each query change.
    adapter!!.setHasStableIds(true)

    customers_recyclerView.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    customers_recyclerView.adapter = adapter

    TextStyler(null, null, text_empty_title)
    TextStyler(null, null, text_empty_body)
  }

  private fun initClickListener() {
    // Set back button listener
    backBtn.setSafeOnClickListener {
      finish()
    }
  }

  private fun loadCustomers() {
    if (loaderLayout != null) {
      showLoader(loaderLayout)
    }

    // Detaches any earlier listener first, so repeated onResume calls do not stack several
    // listeners on the same query.
    removeNameListener()
    val ref = DataService().customersRef()
    salonRef = ref?.child(salonKey)
    // Children of the snapshot then arrive ordered by their name field.
    nameRef = salonRef?.orderByChild("name")

    nameListener = nameRef?.let {
      val listener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
          hideLoader(loaderLayout)
          // A value listener delivers the whole node each time, so the list is rebuilt from
          // scratch rather than patched.
          getCustomers().clear()
          for (customerSnapshot in dataSnapshot.children) {
            var customer = Customer()
            var key: String? = null
            // If conversion yields null, the !! throws and the catch builds a placeholder with uid
            // and key "error", titled with the removed-customers string; it is still added only
            // when its is_removed is true.
            try {
              customer = FireModelConverter.fromSnapshot(customerSnapshot, Customer::class.java)!!
              // From Firebase document path to customer key string type
              key = customerSnapshot.key!!
            } catch (e: Exception) {
              customer = Customer().apply {
                this.uid = "error"
                this.name = getString(R.string.title_Removed_customer)
              }
              key = "error"
            }

            val customerPair = CustomerPair(key!!, customer)
            // Customers not flagged as removed in the same node are skipped.
            if (customer.is_removed) {
              getCustomers().add(customerPair)
            }
          }

          // An empty query shows the full list, so every new snapshot resets any active search
          // filter.
          adapter!!.replaceAll(getCustomers(), "")
          adapter!!.notifyDataSetChanged()

          // Update toolbar count
          updateToolbarCount()

          if (adapter!!.itemCount == 0) {
            empty_customer?.visibility = View.VISIBLE
          } else {
            empty_customer?.visibility = View.GONE
          }
        }

        // On cancellation only the loader is hidden; the list keeps its last contents.
        override fun onCancelled(p0: DatabaseError) {
          if (loaderLayout != null) {
            hideLoader(loaderLayout)
          }
        }
      }

      it.addValueEventListener(listener)
      listener
    }
  }

  /**
   * isPermanentRemove picks the path: false restores the customer, true attempts deletion. It
   * returns early when the customer key is null or empty or salonKey is empty. Both paths write
   * under salon_customers/salonKey/customerKey.
   */
  private fun updateCustomer(customerKey: String?, customer: Customer, isPermanentRemove: Boolean) {
    LogUtils.log("updateUser : " + customerKey + " \n " + customer.toString() + "")

    if (customerKey.isNullOrEmpty() || salonKey.isEmpty()) {
      LogUtils.log("updateUser () : customerKey is absent")
      return
    }

    val mRef = DataService().rootRefGetter()!!

    val scheduleRef: DatabaseReference = mRef.child("salon_customers").child(salonKey)

    if (isPermanentRemove) {
      // A single read is done here; any data under this customer's events blocks deletion and
      // shows a notice instead.
      val customerRef: DatabaseReference = mRef.child("customer_events").child(customerKey)
      customerRef.also {
        it.addListenerForSingleValueEvent(object : ValueEventListener {
          override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.exists()) {
              // Cannot permanently remove this customer :(
              MaterialDialog(this@CustomerRemovedListActivity, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                setTheme(R.style.AppTheme_Custom)
                cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                title(R.string.title_Notice)
                message(R.string.msg_Cannot_remove_client_has_schedule)
                positiveButton(R.string.btn_Close) { dialog -> dialog.dismiss() }
                lifecycleOwner(this@CustomerRemovedListActivity)
                show()
              }
            } else {
              // Proceed
              // => Remove all image file from Firebase Storage
              if (customer.image_url != null && !customer.image_url?.full.isNullOrEmpty()) {
                val storageRefFull = FirebaseStorage.getInstance().getReferenceFromUrl(customer.image_url!!.full)
                deleteProfileImage(storageRefFull, customer)
              }
              if (customer.image_url != null && !customer.image_url?.thumb.isNullOrEmpty()) {
                val storageRefThumb = FirebaseStorage.getInstance().getReferenceFromUrl(customer.image_url!!.thumb)
                deleteProfileImage(storageRefThumb, customer)
              }

              // Deleting the node causes the live name listener to deliver a new snapshot without
              // this customer.
              scheduleRef.child(customerKey)
                  .removeValue()
                  ?.addOnSuccessListener(object : OnSuccessListener<Void> {
                    override fun onSuccess(avoid: Void?) {
                      showToast(getString(R.string.btn_Update_succeed))
                    }
                  })
                  ?.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                      showToast(getString(R.string.btn_Update_failed))
                    }
                  })
            }
          }

          // A failed read does nothing: no dialog, no deletion, no toast.
          override fun onCancelled(p0: DatabaseError) {

          }
        })
      }

    } else {
      // updateChildren changes only is_removed and leaves the other fields alone. The next
      // snapshot then drops the customer from this list, because only removed entries are kept.
      val updates = HashMap<String, Any>()
      updates["is_removed"] = false
      customer.is_removed = false

      scheduleRef.child(customerKey)
          .updateChildren(updates)
          ?.addOnSuccessListener(object : OnSuccessListener<Void> {
            override fun onSuccess(avoid: Void?) {
              showToast(getString(R.string.btn_Update_succeed))
            }
          })
          ?.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
              showToast(getString(R.string.btn_Update_failed))
            }
          })

    }
  }

  /**
   * The outcome is only logged. Callers pass both the full and the thumb reference through this
   * same method.
   */
  private fun deleteProfileImage(storageRefFull: StorageReference, customer: Customer) {
    storageRefFull.delete()
        .addOnSuccessListener(object : OnSuccessListener<Void> {
          override fun onSuccess(avoid: Void?) {
            // File deleted successfully
            LogUtils.log("updateUser() : Profile image is DELETED :D " + customer.name + " ")
          }
        })
        .addOnFailureListener(object : OnFailureListener {
          override fun onFailure(p0: Exception) {
            // Uh-oh, an error occurred!
            LogUtils.log("updateUser() : Profile image is DELETED FAILED :( " + customer.name + " : " +
                p0.localizedMessage)
          }
        })
  }

  override fun onStart() {
    super.onStart()
  }

  override fun onResume() {
    super.onResume()
    // Together with onPause, this means live updates arrive only while the screen is in the
    // foreground.
    loadCustomers()
  }

  override fun onPause() {
    super.onPause()
    removeNameListener()
  }

  override fun onStop() {
    super.onStop()
  }

  override fun onDestroy() {
    super.onDestroy()
    // After onPause this detaches the same listener a second time.
    removeNameListener()
  }

  fun showLoader(view: View) {
    view.visibility = View.VISIBLE
  }

  fun hideLoader(view: View) {
    view.visibility = View.GONE
  }

  /**
   * Acts only when both the query and its listener exist.
   */
  fun removeNameListener() {
    if (nameRef != null && nameListener != null) {
      nameRef?.removeEventListener(nameListener!!)
    }
  }

  /**
   * Case-insensitive substring match with spaces removed from both sides. For example, the query
   * "An Na" becomes "anna", which matches "Joanna Lee" via "joannalee". An empty query matches
   * every entry. toLowerCase uses the default locale.
   */
  fun filterCustomers(models: List<CustomerPair>, query: String): List<CustomerPair> {
    val lowerCaseQuery = query.replace(" ", "").toLowerCase()
    val filteredModelList = ArrayList<CustomerPair>()
    for (model in models) {
      val text = model.customer.name.toLowerCase().replace(" ", "")
      if (text.contains(lowerCaseQuery)) {
        filteredModelList.add(model)
        LogUtils.log("filter [" + filteredModelList.size + "]: " + model.customer.name)
      }
    }

    LogUtils.log("filter : END : " + filteredModelList.size)
    return filteredModelList
  }

  override fun onQueryTextSubmit(query: String): Boolean {
    return false
  }

  /**
   * Filters the master list rather than the adapter's current contents, so deleting characters
   * widens the results again. Clearing the recycled view pool drops cached row views before the
   * full refresh, and returning true marks the change as handled.
   */
  override fun onQueryTextChange(query: String): Boolean {
    val filteredModelList = filterCustomers(customerPairs, query)
    LogUtils.log("onQueryTextChange : " + filteredModelList.size + "")
    if (adapter != null) {
      adapter!!.replaceAll(filteredModelList, query)
      customers_recyclerView.recycledViewPool.clear()
      adapter!!.notifyDataSetChanged()
    }

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      else -> super.onOptionsItemSelected(item)
    }
  }

  fun getCustomers(): ArrayList<CustomerPair> {
    return customerPairs
  }

  fun showToast(event: String) {
    showToast(this, event)
  }

  fun updateToolbarCount() {
    // The synthetic view may be null, for example once the layout is gone; then the method only
    // logs and returns.
    val version2p = toolbarTitle_Num
        ?: return LogUtils.log("TOOLBAR NOT UPDATED")

    // A count of 0 hides the number; otherwise, for three removed customers, the text becomes "3".
    if (adapter!!.itemCount == 0) {
      version2p.visibility = View.GONE
    } else {
      if (version2p.text != null) {
        version2p.text = "${adapter!!.itemCount}"
        LogUtils.log("TOOLBAR UPDATED : " + adapter!!.itemCount)
      }
    }
  }

  /**
   * Flips the clicked item's in-memory flag before the sheet opens; rows here are all removed, so
   * the flag becomes false. Recover sends updateCustomer with false, and Remove forever dismisses
   * the sheet and then calls it with true.
   */
  override fun onCustomerClick(item: Customer, customerKey: String, customerImage: ImageView, position: Int, v: View) {
    LogUtils.log("Clicked ${item.name} : $position -> $customerKey")

    val remove = item.is_removed
    val newState = !remove

    item.is_removed = newState

    MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
      setTheme(R.style.AppTheme_Custom)
      cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
      title(R.string.btn_Recover)

      positiveButton(R.string.btn_Recover) { dialog ->

        updateCustomer(
            customerKey,
            item,
            false
        )

      }
      negativeButton(R.string.btn_Remove_forever) { dialog ->
        dialog.dismiss()
        updateCustomer(
            customerKey,
            item,
            true
        )
      }
      lifecycleOwner(this@CustomerRemovedListActivity)
      show()
    }

  }

  /**
   * Orders rows by customer name using plain String.compareTo.
   */
  class CustomerPairComparator : Comparator<CustomerPair> {
    override fun compare(a: CustomerPair, b: CustomerPair): Int {
      return a.customer.name.compareTo(b.customer.name)
    }
  }
}
