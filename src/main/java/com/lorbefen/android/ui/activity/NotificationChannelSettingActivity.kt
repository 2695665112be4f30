/*
 * Shows the alarm profile setting types from Firebase Realtime Database together with their
 * profile thumbs, and opens a type's auth web link when it is tapped. onResume attaches a listener
 * on the setting types, ordered by index. When that listener gets a non-empty result, it fills
 * settingTypes and hands over to a thumb listener. The thumb listener rebuilds thumbMap and gives
 * it to the adapter. The listener references are kept in fields, so onPause and onDestroy can
 * remove them. Missing data and cancelled reads both end in showEmptyState.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.AlarmProfileSettingType
import com.lorbefen.android.model.AlarmProfileThumb
import com.lorbefen.android.ui.adapter.NotificationChannelAdapter
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class NotificationChannelSettingActivity : BaseActivity(), NotificationChannelAdapter.NotificationChannelClickListener {

    /**
     * Refilled in query order by the setting-type listener. This same list object was passed to
     * the adapter in onCreate.
     */
    var settingTypes: ArrayList<AlarmProfileSettingType> = arrayListOf()
    /**
     * Thumbs keyed by their key. It is rebuilt by the thumb listener and assigned to the adapter's
     * salonAlarmProfileThumbHash.
     */
    var thumbMap: HashMap<String, AlarmProfileThumb> = hashMapOf()

    lateinit var mAdapter: NotificationChannelAdapter

    /**
     * These references and listeners are what detachListeners removes. They are not reset to null
     * after removal.
     */
    private var rootRef: DatabaseReference? = null
    private var indexRef: Query? = null
    private var indexListener: ValueEventListener? = null
    private var thumbRef: DatabaseReference? = null
    private var thumbListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_channel_setting)


        with(findViewById<TextView>(R.id.title_extended_title)) {
            text = "\uc54c\ub9bc \uacc4\uc815 \uc124\uc815"
        }

        with(findViewById<TextView>(R.id.title_extended_desc)) {
            text = "\uc54c\ub9bc \ucc44\ub110\ubcc4\ub85c \uacc4\uc815\uc744 \uc5f0\uacb0\ud558\uc2dc\uba74\n\uc5f0\uacb0\ub41c \uacc4\uc815\uc73c\ub85c \uc54c\ub9bc\uc774 \ubc1c\uc1a1\ub429\ub2c8\ub2e4."
        }

        // TextStyler is built only for what its constructor does to the view, and the instance is
        // discarded.
        with(findViewById<TextView>(R.id.title_extended_title)) {
            TextStyler(null, FontWeight.TITLE, this)
        }
        with(findViewById<TextView>(R.id.title_extended_desc)) {
            TextStyler(null, FontWeight.TITLE, this)
        }

        with(findViewById<RelativeLayout>(R.id.recoverBtnContainer)) {
            visibility = View.GONE
        }

        with(findViewById<ImageView>(R.id.settingBtn)) {
            visibility = View.GONE
        }


        with(findViewById<ImageView>(R.id.backBtn)) {
            ViewUtils.expandTouchArea(this, 400)
        }

        with(findViewById<ImageView>(R.id.backBtn)) {
            setSafeOnClickListener {
                finish()
            }
        }

        /* Adapter Setup */

        mAdapter = NotificationChannelAdapter(this, settingTypes, thumbMap, this)
        // The adapter is attached before any data exists. Rows appear once the listeners started
        // in onResume deliver snapshots.
        with(findViewById<RecyclerView>(R.id.addList)) {
            this.adapter = this@NotificationChannelSettingActivity.mAdapter
        }

    }

    /**
     * Listeners exist only between onResume and onPause, so snapshot callbacks do not run while
     * the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        detachListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This repeats the detach. detachListeners checks only that the fields are non-null, so
        // the same listeners are passed to removeEventListener again.
        detachListeners()
    }

    override fun onResume() {
        super.onResume()
        attachSettingTypeListener()
    }

    /**
     * Removes each of the two listeners whose query or reference and listener are both set.
     */
    private fun detachListeners() {
        if (indexListener != null && indexRef != null) {
            indexRef!!.removeEventListener(indexListener!!)
            LogUtils.Logger.log("NotificationChannelSettingActivity : detachListeners() alarmSettingTypeListener Detached")
        }
        if (thumbListener != null && thumbRef != null) {
            thumbRef!!.removeEventListener(thumbListener!!)
            LogUtils.Logger.log("NotificationChannelSettingActivity : detachListeners() alarmSettingTypeListener Detached")
        }
        LogUtils.Logger.log("NotificationChannelSettingActivity : detachListeners() ALL Detached")
    }


    // Loads the alarm profile setting types, then their thumbs
    private fun attachSettingTypeListener() {

        // Clearing the earlier registration first keeps repeated onResume calls from stacking
        // listeners on the same query.
        detachListeners()

        val progressBar = findViewById<ProgressBar>(R.id.Progress)
        // Called with true when loading starts, and called again with false on every result path.
        ViewUtils.setViewVisibilityAnimated(progressBar, true, false)

        rootRef = DataService().alarmProfileSettingTypesGetter()
        // Ordering by the index child makes snapshot.children arrive sorted by index, so
        // settingTypes keeps that order.
        indexRef = rootRef?.orderByChild("index")
        // keepSynced keeps the local copy of this query current even while no listener is
        // attached. Nothing here turns it off.
        indexRef?.keepSynced(true)
        LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmProfileSettingTypes() : " + rootRef)

        // addValueEventListener calls onDataChange once with the current value and again after
        // every change, until the listener is removed.
        indexListener = indexRef?.let { ref ->
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        // There is data
                        findViewById<ProgressBar>(R.id.Progress).let { pb ->
                            ViewUtils.setViewVisibilityAnimated(pb, false, false)
                        }

                        findViewById<ConstraintLayout>(R.id.empty_container)?.visibility = View.GONE

                        settingTypes?.clear()
                        // A child that fails to convert still adds a default
                        // AlarmProfileSettingType. For example, 3 children with 1 bad one yield 3
                        // entries.
                        snapshot.children.map { _snapshot ->
                            val alarmSettingType: AlarmProfileSettingType = try {
                                FireModelConverter.fromSnapshot(_snapshot, AlarmProfileSettingType::class.java) as AlarmProfileSettingType
                            } catch (e: Exception) {
                                LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmSettingTypes() : Exception : " + e.localizedMessage)
                                AlarmProfileSettingType()
                            }
                            LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmSettingTypes() : alarmSettingType : " + alarmSettingType.index + " -> " + alarmSettingType.name)
                            if (settingTypes == null) {
                                settingTypes = arrayListOf()
                            }
                            settingTypes?.add(alarmSettingType)
                        }
                        LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmProfileSettingTypes() : mAlarmSettingTypeList.size : " + settingTypes?.size!!)


                        // Only a non-empty list moves on to the thumbs. An existing node with no
                        // children falls through to the empty state. This listener never refreshes
                        // the adapter itself; the thumb listener does that.
                        if (settingTypes?.size!! != 0) {
                            // Setting types found, now load the profile thumbs
                            attachThumbListener()
                            return
                        }
                    }
                    // There is NO DATA
                    showEmptyState()
                }

                override fun onCancelled(e: DatabaseError) {
                    // ERROR
                    showEmptyState()
                }

            }
            ref.addValueEventListener(listener)
            listener
        }
    }

    private fun attachThumbListener() {

        // This also removes the setting-type listener. After this point, setting-type changes are
        // not seen until the next onResume attaches it again.
        detachListeners()

        val progressBar = findViewById<ProgressBar>(R.id.Progress)
        ViewUtils.setViewVisibilityAnimated(progressBar, true, false)

        thumbRef = DataService().integratedProfileThumbsRootRef()
        // Same caching as the index query: the thumbs root stays synced locally after detach.
        thumbRef?.keepSynced(true)
        LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmProfileSettingTypes() : " + rootRef)

        thumbListener = thumbRef?.let { ref ->
            val listener = object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.exists()) {
                        // There is data
                        findViewById<ProgressBar>(R.id.Progress).let { pb ->
                            ViewUtils.setViewVisibilityAnimated(pb, false, false)
                        }
                        // The map is cleared only when thumbs exist. If the snapshot is absent,
                        // the previous entries stay.
                        thumbMap?.clear()
                        snapshot.children.map { _snapshot ->
                            val alarmSettingType: AlarmProfileThumb = try {
                                FireModelConverter.fromSnapshot(_snapshot, AlarmProfileThumb::class.java) as AlarmProfileThumb
                            } catch (e: Exception) {
                                LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmProfileThumb() : Exception : " + e.localizedMessage)
                                AlarmProfileThumb()
                            }
                            LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmProfileThumb() : alarmSettingType : " + alarmSettingType.profile_type + " -> " + alarmSettingType.status)
                            // A thumb with a null key is skipped; entries with equal keys
                            // overwrite each other.
                            alarmSettingType.key?.let { thumbMap?.put(it, alarmSettingType) }
                        }
                        LogUtils.Logger.log("NotificationChannelSettingActivity : getAlarmProfileThumb() : mAlarmSettingTypeList.size : " + settingTypes?.size!!)
                        // Assigns this activity's map to the adapter, then redraws it.
                        mAdapter.apply { salonAlarmProfileThumbHash = thumbMap; notifyDataSetChanged() }

                    } else {
                        // There are no thumbs
                        findViewById<ProgressBar>(R.id.Progress).let { pb ->
                            ViewUtils.setViewVisibilityAnimated(pb, false, false)
                        }
                    }
                    // Runs on both branches, so the list also redraws when there are no thumbs.
                    mAdapter.notifyDataSetChanged()
                }

                override fun onCancelled(e: DatabaseError) {
                    // ERROR
                    findViewById<ProgressBar>(R.id.Progress).let { pb ->
                        ViewUtils.setViewVisibilityAnimated(pb, false, false)
                    }
                    // A failed thumb read shows the empty container even though settingTypes may
                    // already hold entries.
                    showEmptyState()
                }

            }
            ref.addValueEventListener(listener)
            listener
        }
    }

    /**
     * Hides the progress bar and shows empty_container, but leaves empty_text GONE, so only the
     * rest of the container becomes visible.
     */
    private fun showEmptyState() {
        findViewById<ProgressBar>(R.id.Progress).let {
            ViewUtils.setViewVisibilityAnimated(
                it,
                false,
                false
            )
        }

        findViewById<ConstraintLayout>(R.id.empty_container)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty_text).let { tv ->
            tv.visibility = View.GONE
            TextStyler(null, null, tv)
        }
    }

    /**
     * Only types with an auth_web_link respond: the link and this activity go to
     * ViewUtils.openAuthWebLink. A type without a link only logs the tap.
     */
    override fun onChannelClick(
        v: View,
        position: Int,
        alarmProfileSettingType: AlarmProfileSettingType
    ) {
        LogUtils.Logger.log("NotificationSettingActivity : onItemSelectedListener : " + position + " " + "\t -> alarmProfileSettingType: " + alarmProfileSettingType.name)
        alarmProfileSettingType.auth_web_link?.let {
            LogUtils.Logger.log("NotificationSettingActivity : url : " + it.path)
            ViewUtils.openAuthWebLink(this, it)
        }
    }


    /**
     * Only logs the result; no request code is acted on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.Logger.log("NotificationSettingActivity : " + requestCode + " " + "\t " + resultCode + "\t")
    }
}
