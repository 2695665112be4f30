/*
 * Shows a salon's services in a RecyclerView by chaining three Firebase realtime listeners:
 * experts, then service types, then the current salon's services. Each stage clears and refills
 * its map when data arrives and then re-attaches the next stage, so any upstream change rebuilds
 * everything below it. The last stage fills categoryTitles, expertTypes and serviceItems in step
 * and tells the ServiceAdapter, which holds those same list instances, to redraw. A RESULT_OK
 * reply from an opened detail screen restarts the chain, and onDestroy removes the listeners.
 */
package com.lorbefen.android.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Expert
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.ServiceType
import com.lorbefen.android.ui.adapter.ServiceAdapter
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ServiceDetailArgs
import com.lorbefen.android.utils.ViewUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.util.Locale

/**
 * A simple [Fragment] subclass.
 */

class ServicesFragment : Fragment() , ServiceAdapter.ServiceItemListener {
  private var serviceTypeRef: Query? = null
  private var serviceTypeListener: ValueEventListener? = null
  /**
   * Request code used when opening a service's details; a RESULT_OK reply carrying it reloads the
   * whole chain.
   */
  private var expertRequestCode = 200
  lateinit var mAdapter: ServiceAdapter

  /**
   * categoryTitles, expertTypes and serviceItems are index-aligned: entry i of each describes the
   * same salon service.
   */
  var categoryTitles = ArrayList<String>()
  var expertTypes =ArrayList<String>()
  private var reloadRequestCode = 543
  var serviceItems = ArrayList<Pair<String, Service>>()
  private var discountItems = ArrayList<Pair<String, Service>>()

  //database
  var salonServices = HashMap<String, Service>()
  /**
   * Keyed by Firebase child key; loadSalonServices looks service types up here, so this map must
   * be filled before that stage runs.
   */
  var systemServiceTypes = HashMap<String, ServiceType>()
  /**
   * Experts by key, used to turn a service type's required_experts keys into display names.
   */
  var systemExperts = HashMap<String, Expert>()


  /**
   * Each stage keeps its DatabaseReference (used by detachListeners), its ordered Query (used to
   * drop the old listener on reload) and the listener itself.
   */
  private var systemExpertQuery: DatabaseReference? = null
  private var systemExpertRef: Query? = null
  private var systemExpertListener: ValueEventListener? = null

  private var salonServiceQuery: DatabaseReference? = null
  private var salonServiceTypeRef: Query? = null
  private var salonServiceListener: ValueEventListener? = null

  private var systemServiceQuery: DatabaseReference? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val view = inflater.inflate(R.layout.fragment_services_discounts, container, false)

    val appDB = DataService()
    val rootRef = appDB.rootRefGetter()

    // Salon and key are read from App.currentSalonPair each time the view is created; salonKey
    // later feeds loadSalonServices.
    salon = App.currentSalonPair.salon
    salonKey = App.currentSalonPair.key



    //setLocale
    val locale = ViewUtils.getLocaleFromString(salon.language_code + "_" + salon.country_code)

    // The adapter receives the fragment's list objects themselves, and the loaders clear and
    // refill them in place, so these fields must not be reassigned after this point.
    mAdapter = ServiceAdapter(
      activity as AppCompatActivity,
      serviceItems,
      discountItems,
      categoryTitles,
      expertTypes,
      this
    )
    view.findViewById<RecyclerView>(R.id.servicesAndDiscountsList).adapter = mAdapter

    // Starts the chain; the later stages are triggered only from its callbacks.
    loadSystemExperts()

    return view
  }
  


  override fun onServiceItemClick(
    v: View,
    position: Int,
    service: Pair<String, Service>,
    isSelected: Boolean
  ) {

    // position indexes categoryTitles, so it must match the adapter's index into serviceItems.
    var selectedService = ServiceDetailArgs(service.second, categoryTitles[position] , false )
    selectedService.startForResult((activity as AppCompatActivity), expertRequestCode)

  }

  override fun onServiceCountClick(v: View, position:Int, textView: TextView, data: Pair<String, out Any>) {
  }
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    super.onActivityResult(requestCode, resultCode, data)

    LogUtils.logger.log("ServicesFragment : onActivityResult: requestCode= " + requestCode + " \t resultCode=" + resultCode)
    // Only RESULT_OK replies reload; both known request codes restart from the experts stage and
    // any other code is ignored.
    when (resultCode) {

      Activity.RESULT_OK -> when (requestCode) {
        expertRequestCode -> loadSystemExperts()
        reloadRequestCode -> loadSystemExperts()
      }
    }
  }
  override fun onDestroy() {
    super.onDestroy()
    // Listeners are removed only here, not in onDestroyView, so callbacks can still fire while the
    // view is gone; the onDataChange progress updates check view for null.
    detachListeners()

  }
  override fun onDestroyView() {
    super.onDestroyView()
  }

  private var salon = Salon()
  var salonKey: String? = ""

  /**
   * Runs before onCreateView, so the adapter is handed the lists created here.
   */
  init {
    salonServices = HashMap()
    categoryTitles = ArrayList()
    expertTypes = ArrayList()

    //Initialize Locale
    Locale("ko", "KR")
  }
  /**
   * Removes each listener from its stored DatabaseReference when both exist; a stage that never
   * started is skipped.
   */
  private fun detachListeners() {
    if (systemExpertListener != null) {
      systemExpertQuery?.let {
        it.removeEventListener(systemExpertListener!!)
        LogUtils.logger.log("ServicesFragment : detachListeners() mSystemExpertListener Detached")
      }
    }

    if (salonServiceListener != null) {
      salonServiceQuery?.let {
        it.removeEventListener(salonServiceListener!!)
        LogUtils.logger.log("ServicesFragment : detachListeners() mSalonServiceListener Detached")
      }
    }
    if (serviceTypeListener != null) {
      systemServiceQuery?.let {
        it.removeEventListener(serviceTypeListener!!)
        LogUtils.logger.log("ServicesFragment : detachListeners() mSystemServiceListener Detached")
      }
    }


    LogUtils.logger.log("ServicesFragment : detachListeners() ALL Detached")

  }
  /**
   * Load System Experts.
   */
  private fun loadSystemExperts() {
    // On the first call from onCreateView, getView still returns null, so the spinner is only
    // shown on reloads.
    if (view?.findViewById<ProgressBar>(R.id.Progress) != null) {
      ViewUtils.setViewVisibilityAnimated(this.view!!.findViewById<ProgressBar>(R.id.Progress), true, false)
    }
    val dbService = DataService()

    // Drops the listener from a previous call so repeated reloads don't stack listeners.
    systemExpertListener?.let { systemExpertRef?.removeEventListener(it) }
    systemExpertQuery = dbService.expertsRef()
    // keepSynced(true) makes the Firebase client keep this location cached and up to date.
    systemExpertQuery!!.keepSynced(true)
    systemExpertRef = systemExpertQuery!!.orderByChild("index")

    var experts = ArrayList<Expert>()

    LogUtils.logger.log("getSystemSalonExperts : Start")
    systemExpertListener = systemExpertRef!!.addValueEventListener(object : ValueEventListener {
      override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (view?.findViewById<ProgressBar>(R.id.Progress) != null) {
          ViewUtils.setViewVisibilityAnimated(view!!.findViewById<ProgressBar>(R.id.Progress), false, false)
        }
        // Cleared on each update so experts deleted remotely also disappear from the map.
        systemExperts.clear()
        dataSnapshot.children
            .forEach {
              var childSnapshot = it
              var expert = Expert()
              // If conversion throws, the blank Expert is stored under the empty key; several
              // failures all land on that key and only the last remains.
              var mErxpertKey = ""

              try {
                expert = FireModelConverter.convert(childSnapshot, Expert::class.java) as Expert
                //system experts
                mErxpertKey = childSnapshot.key!!
              } catch (ex: Exception) {
                LogUtils.logger.log("getSystemSalonExperts : Exception : " + ex.localizedMessage)
              }
              LogUtils.logger.log("getSystemSalonExperts : mExpert : " + expert.name + "-->" + mErxpertKey)
              systemExperts[mErxpertKey] = expert
            }

        // Every expert update re-runs loadServiceTypes, which re-attaches its listener and in turn
        // reloads the salon services.
        loadServiceTypes()
        LogUtils.logger.log("getSystemSalonExperts : mSystemExperts : " + systemExperts.size)
      }

      override fun onCancelled(databaseError: DatabaseError) {
        LogUtils.logger.log("getSystemSalonExperts : onCancelled")
        ViewUtils.setViewVisibilityAnimated(view!!.findViewById<ProgressBar>(R.id.Progress), false, true)
      }
    })

  }

  fun loadServiceTypes() {
    val dbService = DataService()
    serviceTypeListener?.let { serviceTypeRef?.removeEventListener(it) }
    systemServiceQuery = dbService.allServiceTypesGetter()
    systemServiceQuery!!.keepSynced(true)
    serviceTypeRef = systemServiceQuery!!.orderByChild("index")

    LogUtils.logger.log("getAllServiceType : Start")

    serviceTypeListener = serviceTypeRef!!.addValueEventListener(object : ValueEventListener {
      override fun onDataChange(dataSnapshot: DataSnapshot) {
        systemServiceTypes.clear()
        dataSnapshot.children
            .forEach {
              var childSnapshot = it
              var key = ""
              var serviceItem = ServiceType()

              try {
                serviceItem = FireModelConverter.convert(childSnapshot, ServiceType::class.java) as ServiceType
                key = childSnapshot.key!!
              } catch (ex: Exception) {
                LogUtils.logger.log("getAllServiceType() : Exception : " + ex.localizedMessage)
                // On failure the default ServiceType is stored under the empty key.
                key = ""
              }

              systemServiceTypes[key] = serviceItem

            }
        LogUtils.logger.log("getSystemSalonExperts : mSystemServices : " + systemServiceTypes.size)
        // salonKey!! throws if App.currentSalonPair had no key; each service-type update rebuilds
        // the salon service lists.
        loadSalonServices(salonKey!!)
      }

      override fun onCancelled(databaseError: DatabaseError) {
        LogUtils.logger.log("getSystemSalonExperts : onCancelled")
      }
    })
  }

  fun loadSalonServices(salonKey: String){
    // Same replace-the-old-listener pattern as the other stages; if salonServiceNameRef yields
    // null, the safe calls attach nothing and salonServiceListener becomes null.
    salonServiceListener?.let { salonServiceTypeRef?.removeEventListener(it) }
    salonServiceQuery = DataService().salonServiceNameRef(salonKey)

    salonServiceQuery?.let { it.keepSynced(true) }
    salonServiceTypeRef = salonServiceQuery?.orderByChild("service_type_key")


    var experts = ArrayList<Expert>()
    LogUtils.logger.log("getSalonService : Start : " + salonKey)

    salonServiceListener = salonServiceTypeRef?.let {
      it.addValueEventListener(object : ValueEventListener {
        override fun onCancelled(p0: DatabaseError) {
          LogUtils.logger.log("getSalonService : onCancelled")
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {

          // If the salon has no services node, the lists keep their previous contents and the
          // adapter is not notified.
          if(dataSnapshot.exists()) {
            salonServices.clear()
            categoryTitles.clear()
            expertTypes.clear()
            serviceItems.clear()

            dataSnapshot.children
              .forEach {
                //Gets all Services for Salon
                var childSnapshot = it
                var key = ""
                var serviceCategory = ""
                var expertsType = ""

                var serviceItem = Service()
                var mSystemExpert = Expert()
                try {
                  serviceItem = FireModelConverter.convert(childSnapshot, Service::class.java) as Service
                  key = childSnapshot.key!!
                  LogUtils.logger.log("getServiceType : mServiceEntity : " + serviceItem.name)
                  salonServices[key] = serviceItem
                } catch (ex: Exception) {
                  LogUtils.logger.log(ex.localizedMessage)
                  // A child that fails to convert adds nothing to any list, which keeps the three
                  // lists aligned.
                  return@forEach // continue loop
                }
                //Assign Service to Category
                var serviceType = systemServiceTypes[serviceItem.service_type_key] ?: ServiceType() //Gets from Hash-Array ServiceTypes
                //Put Services to its Category
                serviceCategory = serviceType.localized_name[ViewUtils.getLocaleCode()] ?: "" //Localized name of the service type
                //Add Service category title
                categoryTitles.add(serviceCategory)
                LogUtils.logger.log("getServiceType : serviceType : " + serviceType.name)

                // if this value is null or empty, no expert names are listed
                when  {
                  // serviceType is a blank default when its key is missing from
                  // systemServiceTypes, and the category title falls back to an empty string when
                  // the current locale code has no entry.
                  serviceType.required_experts.isNullOrEmpty() ->  {
                    expertsType = ""
                  }
                 else ->  {
                   // Each name is prefixed with ", ". For experts A and B this builds ", A, B",
                   // and removePrefix then strips the leading ", " to give "A, B".
                   serviceType.required_experts!!.forEach{
                    var expertKey = it.key
                    // Required experts not present in systemExperts are skipped without adding a
                    // separator.
                    var systemExpert = systemExperts[expertKey] ?: return@forEach //Gets from Hash-Array SystemExperts
                    //Add Expert
                    expertsType = expertsType  +  ", " +  systemExpert.localized_name!![ViewUtils.getLocaleCode()]
                  }
                   // drop the leading ", "
                   expertsType = expertsType.removePrefix(", ")
                  }//when else
                }//when

                // One entry per converted child in each list: three valid services give three
                // titles, three expert strings and three items.
                expertTypes.add(expertsType)
                //Add Services for Category
                serviceItems.add(Pair(key, serviceItem))

              } // Forech children
            LogUtils.logger.log("serviceCategoryTitleArrayList : " + categoryTitles.size +  " \t expertTypeArrayList: " +expertTypes.size+ "\t services: " + serviceItems.size)
            // The adapter redraws from the refilled shared lists.
            mAdapter.notifyDataSetChanged() // update view
          }
        }
      })
    }
  }
}
