/*
 * Shows a list of notification alarm types, each paired with the current salon's alarm entry, and
 * keeps both in step with Firebase Realtime Database while the screen is in the foreground.
 * Loading runs in two stages. onResume listens to the alarm setting types, ordered by "index".
 * Once at least one type has been read, getSalonAlarms switches to listening on the current
 * salon's alarms. Both listeners clear and refill the list and map the adapter was built with, and
 * the adapter is notified only in the second stage; onPause and onDestroy remove the listeners, so
 * each onResume starts the chain again.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.AlarmSettingType
import com.lorbefen.android.model.SalonAlarm
import com.lorbefen.android.ui.adapter.AlarmSettingAdapter
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.Logger
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.expandTouchArea
import com.lorbefen.android.utils.openAuthWebLink
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

/**
 * Passes itself to the adapter as the row click listener, so taps on rows arrive in onItemClick.
 */
class NotificationSettingActivity : BaseActivity(), AlarmSettingAdapter.ItemClickListener {

    /**
     * Created in onCreate and used only from the salon alarm listener, which is attached after
     * onResume, so it is set by then.
     */
    lateinit var mAdapter: AlarmSettingAdapter
    /**
     * Shared by reference with the adapter; the type listener clears and refills this same list in
     * the query's ascending "index" order.
     */
    var alarmSettingTypeList: java.util.ArrayList<AlarmSettingType> = arrayListOf()
    /**
     * Current salon's alarms keyed by SalonAlarm.key, shared with the adapter in the same way as
     * the type list.
     */
    var salonAlarmHashmap: HashMap<String, SalonAlarm> = HashMap()

    /**
     * Each reference or query is kept together with its listener so detachListeners can remove
     * exactly that pair.
     */
    private var salonAlarmDBRef: DatabaseReference? = null
    private var salonAlarmListener: ValueEventListener? = null

    private var alarmSettingTypeDBRef: DatabaseReference? = null
    private var alarmSettingTypeListener: ValueEventListener? = null
    private var alarmSettingTypeQuery: Query? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_setting)

        TextStyler(null, FontWeight.TITLE, findViewById(R.id.toolbarTitle))
        findViewById<ImageView>(R.id.backBtn).expandTouchArea(400)
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }
        TextStyler(null, null, findViewById(R.id.item_name))
        TextStyler(null, null, findViewById(R.id.serviceType))

        // Opened with startActivity, so no result comes back; onActivityResult only logs.
        findViewById<LinearLayout>(R.id.channel_item_layout).setSafeOnClickListener {
            val intent = Intent(this, NotificationChannelSettingActivity::class.java)
            startActivity(intent)
        }

        // The adapter receives the list and map objects themselves, so it sees changes only if the
        // listeners mutate these same objects in place.
        mAdapter = AlarmSettingAdapter(this, alarmSettingTypeList, salonAlarmHashmap, this)
        val recyclerView =
            findViewById<RecyclerView>(R.id.addList)
        recyclerView.setAdapter(mAdapter)

    }

    override fun onDestroy() {
        super.onDestroy()
        detachListeners()
    }

    /**
     * Loading starts here rather than in onCreate, so each return to the screen attaches new
     * listeners after onPause removed the old ones.
     */
    override fun onResume() {
        super.onResume()
        getAlarmSettingTypes()
        App.logScreen(ScreenName.customer_notice_list, this, App.getCurrentSalonPair().key)
    }

    override fun onPause() {
        super.onPause()
        detachListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        Logger.log("NotificationSettingActivity : $requestCode \t $resultCode\t")
    }

    /**
     * A row whose auth_web_link is null does nothing on tap beyond the log line.
     */
    override fun onItemClick(v: View, position: Int, alarmSettingType: AlarmSettingType) {
        Logger.log("NotificationSettingActivity : onItemSelectedListener : $position \t" + " -> alarmSettingType: ${alarmSettingType.activity_type}")
        alarmSettingType.auth_web_link?.let {
            openAuthWebLink(it)
        }
    }

    private fun getAlarmSettingTypes() {

        // Removes listeners left from an earlier run, so a repeated onResume does not stack a
        // second listener on the same query.
        detachListeners()


        val progressBar = findViewById<ProgressBar>(R.id.Progress)
        progressBar.setViewVisibilityAnimated(true, false)

        // The types come from the shared salon alarm setting types, ordered by "index", not from the current
        // salon's node.
        alarmSettingTypeDBRef = DataService().salonSettingRef()
        alarmSettingTypeQuery = alarmSettingTypeDBRef?.orderByChild("index")

        // keepSynced(true) asks the Firebase client to keep this query's data synced in its local
        // cache even when no listener is attached.
        alarmSettingTypeQuery?.keepSynced(true)
        Logger.log("NotificationSettingActivity : getAlarmSettingTypes() : alarmSettingTypeDBRef : $alarmSettingTypeDBRef")
        alarmSettingTypeListener = alarmSettingTypeQuery?.addValueEventListener(object :
            ValueEventListener {
            // A cancelled read, such as a permission error, hides the progress bar and shows the
            // empty state.
            override fun onCancelled(cancelError: DatabaseError) {
                onLoadFinishedEmpty()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.exists()) {

                    val progressBar = findViewById<ProgressBar>(R.id.Progress)
                    progressBar.setViewVisibilityAnimated(false, false)



                    val emptyLayout = findViewById<ConstraintLayout>(R.id.emptyLayout)
                    if (emptyLayout != null) {
                        emptyLayout.visibility = View.GONE
                    }

                    // Cleared before the loop, so every change replaces the whole list instead of
                    // appending to rows from an earlier snapshot.
                    alarmSettingTypeList.clear()

                    for (dataSnapshot in dataSnapshot.children) {

                        var alarmSettingType = AlarmSettingType()

                        // If conversion throws, the exception is logged and the default
                        // AlarmSettingType is still added, so a snapshot with three children gives
                        // three rows even when one cannot be read.
                        try {
                            alarmSettingType =
                                FireModelConverter.convert(dataSnapshot, AlarmSettingType::class.java)!!
                        } catch (ex: Exception) {
                            Logger.log("NotificationSettingActivity : getAlarmSettingTypes() : Exception : ${ex.localizedMessage}")
                        }


                        Logger.log("NotificationSettingActivity : getAlarmSettingTypes() : alarmSettingType : ${alarmSettingType.index} -> ${alarmSettingType.name}")
                        if (alarmSettingTypeList == null) {
                            alarmSettingTypeList = arrayListOf()
                        }
                        alarmSettingTypeList?.add(alarmSettingType)
                    }

                    Logger.log("NotificationSettingActivity : getAlarmSettingTypes() : mAlarmSettingTypeList.size : ${alarmSettingTypeList?.size}")

                    // The salon's alarms are fetched only after at least one type has been read;
                    // otherwise the empty state is shown.
                    if (alarmSettingTypeList?.size == 0) {
                        onLoadFinishedEmpty()
                    } else {
                        getSalonAlarms()
                    }

                } else {
                    onLoadFinishedEmpty()
                }

            }
        })

    }

    fun getSalonAlarms() {

        // This also removes the type listener whose onDataChange called this method, so from here
        // on only the salon's alarms are watched and type changes are picked up on the next
        // onResume.
        detachListeners()


        val progressBar = findViewById<ProgressBar>(R.id.Progress)
        progressBar.setViewVisibilityAnimated(true, false)

        // The salon key is read once, here; the listener stays on that salon's node until the
        // listeners are attached again.
        salonAlarmDBRef = DataService().salonAlarmChildRef(App.getCurrentSalonPair().key)

        salonAlarmDBRef?.keepSynced(true)
        Logger.log("NotificationSettingActivity : getSalonAlarms() : salonAlarmDBRef : $salonAlarmDBRef")
        salonAlarmListener = salonAlarmDBRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(cancelError: DatabaseError) {

                onLoadFinishedEmpty()


            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot != null && dataSnapshot.exists()) {
                    val progressBar = findViewById<ProgressBar>(R.id.Progress)
                    progressBar.setViewVisibilityAnimated(false, false)

                    val emptyLayout = findViewById<ConstraintLayout>(R.id.emptyLayout)
                    if (emptyLayout != null) {
                        emptyLayout.visibility = View.GONE
                    }

                    // Cleared and refilled in place like the type list, so alarms deleted in the
                    // database also disappear from the map.
                    salonAlarmHashmap.clear()
                    for (dataSnapshot in dataSnapshot.children) {

                        var salonAlarm = SalonAlarm()

                        // A failed conversion leaves a default SalonAlarm, which is stored only if
                        // its key is not null.
                        try {
                            salonAlarm =
                                FireModelConverter.convert(dataSnapshot, SalonAlarm::class.java)!!
                        } catch (ex: Exception) {
                            Logger.log("NotificationSettingActivity : getSalonAlarms() : Exception : ${ex.localizedMessage}")
                        }


                        Logger.log("NotificationSettingActivity : getSalonAlarms() : salonAlarm : ${salonAlarm.key} -> ${salonAlarm.activity_type}")


                        if (salonAlarmHashmap == null) {
                            salonAlarmHashmap = hashMapOf()
                        }

                        // Entries without a key are dropped. If two children share key "a", the
                        // map ends with one entry holding the later child.
                        salonAlarm.key?.let {
                            val oldValue = salonAlarmHashmap.put(it, salonAlarm)
                        }

                    }


                    Logger.log("NotificationSettingActivity : getSalonAlarm() : mSalonAlarmHashmap.size : ${salonAlarmHashmap.size}")

                } else {
                    // When the salon has no alarms node, the map keeps its previous contents and
                    // the empty layout is left as it was, so the types still show.
                    val progressBar = findViewById<ProgressBar>(R.id.Progress)
                    progressBar.setViewVisibilityAnimated(false, false)

                }
                // Runs on both branches and is the only place the adapter is notified, so rows
                // redraw with the latest types and alarms either way.
                mAdapter.notifyDataSetChanged()

            }
        })

    }



    /**
     * Each pair is removed only when both its listener and its query or reference were set. A
     * second call, as from onDestroy after onPause, removes the same listeners again.
     */
    private fun detachListeners() {
        if (alarmSettingTypeListener != null && alarmSettingTypeQuery != null) {
            alarmSettingTypeQuery?.removeEventListener(alarmSettingTypeListener!!)
            Logger.log("NotificationSettingActivity : detachListeners() alarmSettingTypeListener Detached")
        }
        if (salonAlarmListener != null && salonAlarmDBRef != null) {
            salonAlarmDBRef?.removeEventListener(salonAlarmListener!!)
            Logger.log("NotificationSettingActivity : detachListeners() salonAlarmListener Detached")
        }

        Logger.log("NotificationSettingActivity : detachListeners() ALL Detached")
    }

    /**
     * Used for a missing or cancelled read. It hides the progress bar and shows the empty layout,
     * but sets the empty_text view inside it to GONE.
     */
    private fun onLoadFinishedEmpty() {
        val progressBar = findViewById<ProgressBar>(R.id.Progress)
        progressBar.setViewVisibilityAnimated(false, false)

        val emptyLayout = findViewById<ConstraintLayout>(R.id.emptyLayout)
        if (emptyLayout != null) {
            emptyLayout.visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.empty_text).visibility = View.GONE

        TextStyler(null, null, findViewById(R.id.empty_text))
    }
}
