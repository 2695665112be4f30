/*
 * Lets the user pick a service type for the current salon, either to start creating a new service
 * or to change the type of an existing one. onCreate reads the mode and optional Service from the
 * intent, binds the adapter to the shared serviceTypes and selectedExpertKeys lists, then calls
 * loadSystemExperts. Its Firebase listener fills expertsByKey and then calls loadServiceTypes,
 * which rebuilds the list and one label per type before refreshing the adapter. A tap either opens
 * the detail screen for a result or returns the edited service at once, and onDestroy removes the
 * registered listeners.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.adapter.ServiceTypeListAdapter
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Expert
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.ServiceType
import com.lorbefen.android.utils.LanguagePickerItem
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.SERVICE_TYPE_MODE
import com.lorbefen.android.utils.ServiceDetailArgs
import com.lorbefen.android.utils.deviceLanguageCode2
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.getLorbefenLanguageCode
import com.lorbefen.android.utils.getLocaleFromString
import com.lorbefen.android.utils.setNavigationBarLightIcons
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class AddNewServiceTypeActivity : BaseActivity(), ServiceTypeListAdapter.ServiceTypeClickListener {

    private var systemServiceListener: ValueEventListener? = null
    private var serviceModel: Service? = null

    lateinit var mAdapter: ServiceTypeListAdapter

    private var systemExpertRef: DatabaseReference? = null
    private var systemExpertIndexRef: Query? = null
    private var systemExpertListener: ValueEventListener? = null

    private var salonServiceRef: DatabaseReference? = null
    private var salonServiceListener: ValueEventListener? = null

    private var systemServiceRef: DatabaseReference? = null
    private var systemServiceIndexRef: Query? = null

    /**
     * Request code used when starting the service detail screen; onActivityResult does not compare
     * against it.
     */
    private val requestCode = 100

    /**
     * Default only; onCreate always replaces it with the value from the intent.
     */
    private var serviceTypeMode: SERVICE_TYPE_MODE = SERVICE_TYPE_MODE.CREATE_SERVICE_TYPE

    /**
     * A successful detail screen also ends this screen with RESULT_OK, so success passes straight
     * back to whoever opened the type picker. Cancelled results leave this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Return OK to the parent activity
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_service_type)

        val titleTxt = findViewById<TextView>(R.id.toolbarTitle)
        setNavigationBarLightIcons(titleTxt)

        DataService().rootRefGetter()

        titleTxt.text = getString(R.string.title_Service_type)

        salon = App.currentSalonPair.salon
        App.currentSalonPair.key

        // The extra is required: if it is missing, the null is cast to a non-null type and this
        // throws.
        serviceTypeMode = intent.getSerializableExtra("SERVICE_TYPE_MODE") as SERVICE_TYPE_MODE

        if (intent.hasExtra("SERVICE_MODEL")) {
            // Only present in edit mode; in create mode serviceModel stays null and a fresh
            // Service is built on click.
            serviceModel = intent.getSerializableExtra("SERVICE_MODEL") as Service
        }

        localeCode = salon.language_code + "_" + salon.country_code
        localeCode.getLocaleFromString()

        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.expandTouchArea(400)
        backBtn.setSafeOnClickListener {
            finish()
        }

        val settingBtn = findViewById<ImageView>(R.id.settingBtn)
        settingBtn.visibility = View.GONE

        // The adapter holds these same list instances, so the in-place clear and add in
        // loadServiceTypes become visible once notifyDataSetChanged is called.
        mAdapter = ServiceTypeListAdapter(this, serviceTypes, selectedExpertKeys, this, deviceLanguageCode2)

        val listView = findViewById<RecyclerView>(R.id.serviceTypeList)
        listView.adapter = mAdapter
        // Keys of the experts this salon has; loadServiceTypes keeps a type with required experts
        // only if one of these keys appears among them.
        expertKeys.addAll(salon.experts.keys)

        loadSystemExperts()
    }

    val serviceTypes = arrayListOf<ServiceType>()
    val serviceKeys = arrayListOf<String>()
    val expertKeys = arrayListOf<String>()
    private var localeCode: String = ""

    private var salon: Salon = Salon()

    /**
     * All experts in the system, by key.
     */
    val expertsByKey = hashMapOf<String, Expert>()
    /**
     * Registers a persistent listener on all experts ordered by their index child, so the code
     * runs on the first load and again on every change. keepSynced asks the Firebase client to
     * keep this data cached locally.
     */
    private fun loadSystemExperts() {
        systemExpertRef = DataService().expertsRef
        systemExpertRef!!.keepSynced(true)
        systemExpertIndexRef = systemExpertRef!!.orderByChild("index")

        LogUtils.log("getSystemSalonExperts : Start")
        systemExpertListener = systemExpertIndexRef!!.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.log("getSystemSalonExperts : onCancelled")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Rebuilt from scratch on each snapshot so deleted experts do not linger.
                expertsByKey.clear()
                dataSnapshot.children.forEach { child ->
                    var mExpert = Expert()
                    var mExpertKey: String = ""
                    try {
                        // If conversion fails, the exception is swallowed and a default Expert is
                        // stored under an empty key instead.
                        mExpert = FireModelConverter.fromSnapshot(child, Expert::class.java)!!
                        mExpertKey = child.key!!
                    } catch (e: Exception) {

                    }
                    LogUtils.log("getSystemSalonExperts : mExpert : ${mExpert.name}-->$mExpertKey")
                    expertsByKey[mExpertKey] = mExpert
                }
                LogUtils.log("getSystemSalonExperts : mSystemExperts : ${expertsByKey.size}")

                // Service types are loaded only after experts are known, because their labels are
                // built from expertsByKey.
                loadServiceTypes()
            }

        })
    }

    /**
     * position indexes serviceTypes directly, which is the list the adapter shows.
     */
    override fun onServiceTypeClick(view: View, position: Int, serviceType: ServiceType) {
        val lorbefenLanguageList = LanguagePickerItem.loadLanguages(this@AddNewServiceTypeActivity)
        var lorbefenLanguageCode = getLorbefenLanguageCode()
        // The device language falls back to English when it is not one of the database language
        // codes; if the language list cannot be loaded, no fallback happens.
        if (lorbefenLanguageList != null && !lorbefenLanguageList.map { it.dbCode }.contains(lorbefenLanguageCode)) {
            LogUtils.log("AddNewServiceTypeActivity : getLorbefenLanguageCode() : ${getLorbefenLanguageCode()} lorbefenLanguageList?.contains(lorbefenLanguageCode) == false")
            lorbefenLanguageCode = "en"
        }

        if (serviceTypeMode == SERVICE_TYPE_MODE.CREATE_SERVICE_TYPE) {
            val service = Service()
            // The type's key must be non-null or this throws.
            service.service_type_key = serviceTypes[position].key!!
            val serviceTypeString = serviceTypes[position].localized_name[lorbefenLanguageCode]
            if (serviceTypeString != null) {
                // Opens the detail screen only when the type has a name in the chosen language;
                // otherwise the tap does nothing.
                ServiceDetailArgs(service, serviceTypeString, true)
                    .startForResult(this, this.requestCode)
            }
        } else if (serviceTypeMode == SERVICE_TYPE_MODE.EDIT_SERVICE_TYPE) {
            if (serviceModel != null) {
                // Changes the passed-in service in place and sends it back with the localized type
                // name, so the caller gets both without another lookup.
                serviceModel?.apply {
                    service_type_key = serviceTypes[position].key!!
                }

                val serviceTypeString = serviceTypes[position].localized_name[lorbefenLanguageCode]
                if (serviceTypeString != null) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("SERVICE_MODEL", serviceModel)
                    returnIntent.putExtra("SERVICE_TYPE_STRING", serviceTypeString)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        detachListeners7()
    }

    /**
     * Calls removeEventListener for each listener whose field and reference are both set; fields
     * that were never assigned are skipped.
     */
    private fun detachListeners7() {
        if (systemExpertListener != null) {
            systemExpertRef?.let {
                it.removeEventListener(systemExpertListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSystemExpertListener Detached")
            }
        }
        if (salonServiceListener != null) {
            salonServiceRef?.let {
                it.removeEventListener(salonServiceListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSalonServiceListener Detached")
            }
        }
        if (systemServiceListener != null) {
            systemServiceRef?.let {
                it.removeEventListener(systemServiceListener!!)
                LogUtils.log("ServicesFragment : detachListeners() mSystemServiceListener Detached")
            }
        }
        LogUtils.log("ServicesFragment : detachListeners() ALL Detached")
    }

    /**
     * Despite the name, holds one display label per entry of serviceTypes at the same index, not
     * expert keys.
     */
    val selectedExpertKeys = arrayListOf<String>()
    /**
     * Registers a persistent listener on all service types ordered by index and rebuilds
     * serviceTypes, serviceKeys and their labels each time data changes.
     */
    fun loadServiceTypes(){
        systemServiceRef =  DataService().getAllServiceTypesRootRef()
        systemServiceRef?.keepSynced(true)
        systemServiceIndexRef = systemServiceRef?.orderByChild("index")

        LogUtils.log("getServiceType : Start")
        systemServiceListener = systemServiceIndexRef!!.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.log("getSalonService : onCancelled")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val salonServiceCount = dataSnapshot.childrenCount
                serviceTypes.clear()
                serviceKeys.clear()
                // All three lists are cleared together so their indexes stay aligned.
                selectedExpertKeys.clear()
                dataSnapshot.children.forEachIndexed { index, child ->
                    var mServiceEntity = ServiceType()
                    var mServiceEntityKey: String = ""
                    try {
                        // A failed conversion leaves a default ServiceType with an empty key,
                        // which is still considered below.
                        mServiceEntity = FireModelConverter.fromSnapshot(child, ServiceType::class.java)!!
                        mServiceEntityKey = child.key!!
                    } catch (e: Exception) {
                    }


                    if (mServiceEntity.required_experts != null) {
                        // A type is added when any salon expert key is among its required experts.
                        // After the first match, the last list entry has the same name, so later
                        // matches for the same type are skipped. Example: salon experts [e1, e2]
                        // and a type requiring {e1, e2} gives one entry. This check also drops a
                        // type whose name equals the previously added type.
                        expertKeys.forEachIndexed { index, requiredExpertKey ->
                            if (mServiceEntity.required_experts!!.containsKey(requiredExpertKey)) {
                                LogUtils.log("getServiceType : mServiceEntity $index -> ${mServiceEntity.localized_name["ko"]}")
                                when {
                                    serviceTypes.size < 1 -> {
                                        serviceKeys.add(mServiceEntityKey)
                                        serviceTypes.add(mServiceEntity)
                                        LogUtils.log("getServiceType : mServiceEntity : Added ${serviceTypes.size} : ${mServiceEntity.localized_name["ko"]}")
                                    }
                                    serviceTypes.size >= 1 && serviceTypes[serviceTypes.size - 1].name != mServiceEntity.name -> {
                                        serviceKeys.add(mServiceEntityKey)
                                        serviceTypes.add(mServiceEntity)
                                        LogUtils.log("getServiceType : mServiceEntity : Added ${serviceTypes.size} : ${mServiceEntity.localized_name["ko"]}")
                                    }
                                }
                            }
                        }

                    } else {
                        // Types with no required_experts map are kept for every salon, without
                        // filtering.
                        serviceKeys.add(mServiceEntityKey)
                        serviceTypes.add(mServiceEntity)
                        LogUtils.log("getServiceType : mServiceEntity : ${mServiceEntity.localized_name["ko"]}")
                    }
                }

                val languageList = LanguagePickerItem.loadLanguages(this@AddNewServiceTypeActivity)
                var lorbefenLanguageCode = getLorbefenLanguageCode()
                val lorbefenLanguageList = arrayListOf<String?>()
                languageList?.forEach {
                    LogUtils.log("getServiceType : andCode: ${it.andCode} -> dbCode: ${it.dbCode}")
                    lorbefenLanguageList.add(it.dbCode)
                }
                // Same English fallback as on click, but here a missing language list also leads
                // to "en", since the list is simply empty.
                if (!lorbefenLanguageList.contains(lorbefenLanguageCode)) {
                    lorbefenLanguageCode = "en"
                }

                serviceTypes.forEachIndexed { index, serviceType ->
                    LogUtils.log("getServiceType : serviceType : ${serviceType.name} --> required_experts : ${serviceType.required_experts?.size}")
                    // Types with no required experts, or an empty map, get the shared Common
                    // label.
                    val categoryShopNames = if (serviceType.required_experts == null ||
                        serviceType.required_experts.isNullOrEmpty()) {
                        getString(com.lorbefen.android.R.string.title_Common)
                    } else {
                        var cat = ""
                        serviceType.required_experts!!.toList().forEachIndexed { index, p ->
                            LogUtils.log("getServiceType : getLorbefenLanguageCode() : $lorbefenLanguageCode : serviceType : #${index} -> ${p.first} : ${expertsByKey.get(p.first)?.name} ::: ${expertsByKey.get(p.first)?.localized_name?.get(lorbefenLanguageCode)}  :::::   ${expertsByKey.get(p.first)?.name}")
                            // Prefers the expert's name in the chosen language, then its plain
                            // name. An expert key missing from expertsByKey adds the text of a
                            // null value.
                            cat += ", " + (expertsByKey.get(p.first)?.localized_name?.get(lorbefenLanguageCode) ?: expertsByKey.get(p.first)?.name)
                        }
                        // Drops the leading ", " and becomes the value of the if expression.
                        // Example: experts Hair and Nail build ", Hair, Nail", which becomes
                        // "Hair, Nail".
                        cat.removeRange(0..1)
                    }
                    LogUtils.log("getServiceType : categoryShopNames : $index --> $categoryShopNames")
                    // Appended in the same order as serviceTypes, so label i describes type i.
                    selectedExpertKeys.add(categoryShopNames)
                }

                // A single refresh after both lists are fully rebuilt.
                mAdapter.notifyDataSetChanged()
            }

        })

    }
}
