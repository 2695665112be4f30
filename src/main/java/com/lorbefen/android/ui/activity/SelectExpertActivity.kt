/*
 * Shows the system's expert list and lets the user toggle which experts are selected, then returns
 * the selection to the caller. The starting selection arrives in intent extras, and the system
 * experts come from a Firebase query ordered by "index". A value listener keeps systemExperts and
 * systemExpertKeys in step with that node. Clicks from ExpertListAdapter add to or remove from the
 * two selected lists, and each change refreshes the Next button. The listener is attached in
 * onCreate and removed in onDestroy.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.ViewUtils.animateStatusBarColor
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.adapter.ExpertListAdapter
import com.lorbefen.android.adapter.ExpertListAdapter.ExpertItemClickListener
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Expert
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import java.util.Locale

class SelectExpertActivity : BaseActivity(), ExpertItemClickListener {
    /**
     * Kept as fields so detachIndexListener can remove the same listener from the same query.
     */
    private var indexQuery: Query? = null
    private var indexListener: ValueEventListener? = null

    /**
     * Parallel lists: the key at each position belongs to the expert at that position, and
     * onDataChange refills both together.
     */
    var systemExperts: ArrayList<Expert> = ArrayList<Expert>()
    var systemExpertKeys: ArrayList<String> = ArrayList<String>()

    /**
     * Also parallel; replaced from intent extras in onCreate, changed by onExpertClick and sent
     * back by the Next button.
     */
    private var selectedExperts: ArrayList<Expert> = ArrayList<Expert>()
    private var selectedExpertKeys: ArrayList<String> = ArrayList<String>()

    private var expertsRef: DatabaseReference? = null

    lateinit var adapter: ExpertListAdapter

    private var callerType: Int = 0

    var salon: Salon = Salon()
    var salonKey: String = ""

    private var language: String = "ko"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_expert)

        // Status bar color
        val statusBarColor = resources.getString(0 + R.color.bornPurple)
        animateStatusBarColor(window, null, Color.parseColor(statusBarColor), 300)

        val toolbar = findViewById<TextView>(R.id.toolbarTitle)
        ViewUtils.setNavigationBarLightIcons(toolbar)
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.GONE


        salon = App.currentSalonPair.salon
        salonKey = App.currentSalonPair.key

        val mLocale = Locale.getDefault()
        language = mLocale.language

        LogUtils.log("SelectExpertActivity : current language Code : " + language)

        // The caller must supply all three extras with these types, or the casts fail. callerType
        // is only written to the log in this class.
        callerType = intent.getSerializableExtra("EXPERT_CALLER_TYPE") as Int

        selectedExperts = intent.getSerializableExtra("EXPERT_LIST") as ArrayList<Expert>
        selectedExpertKeys = intent.getSerializableExtra("EXPERT_KEY_LIST") as ArrayList<String>

        LogUtils.log(
            "SelectExpertActivity : onCreate() : MODE : " + callerType
                    + " : " + selectedExperts.size + "/" + selectedExpertKeys.size
        )


        // views
        findViewById<View>(R.id.settingBtn).visibility = View.GONE
        findViewById<View>(R.id.backBtn).also { backButton ->
            ViewUtils.expandTouchArea(backButton, 400)
            backButton.setSafeOnClickListener { v -> finish() }
        }

        // Opens the services and discounts screen for the current salon with request code 1.
        findViewById<View>(R.id.settingTextBtnContainer).setSafeOnClickListener {
            val intent = Intent(this, ServicesDiscountsActivity::class.java)
            intent.putExtra("SALON_MODEL", salon)
            intent.putExtra("SALON_KEY", salonKey)
            startActivityForResult(intent, 1)

        }

        // bringing up system - >Experrts;
        loadSystemExperts()

        // The four lists are handed to the adapter, and later changes to them are followed by
        // notify calls.
        adapter = ExpertListAdapter(systemExperts, selectedExperts, systemExpertKeys, selectedExpertKeys, this, language)
        val recyclerView = findViewById<RecyclerView>(R.id.expertsList)

        recyclerView.adapter = adapter

        // Select all system experts by default
        if (systemExperts.size > 0) {
            selectedExperts.clear()
            selectedExpertKeys.clear()
            selectedExperts.addAll(systemExperts)
            selectedExpertKeys.addAll(systemExpertKeys)
            LogUtils.log(
                "SelectExpertActivity : onCreate : mSelectedExperts : " + selectedExperts.size + " / "
                        + selectedExpertKeys.size
            )
            adapter.notifyDataSetChanged()
        }

        val nextButton = findViewById<TextView>(R.id.nextBtn)
        nextButton.setSafeOnClickListener {
            LogUtils.log(
                "SelectExpertActivity : Next Button Clicked: mode : " + callerType + " : " + "Number of selected Experts : "
                        + selectedExperts.size + " / " + selectedExpertKeys.size
            )
            // sendback
            val intent = Intent()
            // Both lists go back under "experts" and "expertskeys", still in matching order.
            intent.putExtra("experts", selectedExperts)
            intent.putExtra("expertskeys", selectedExpertKeys)
            setResult(RESULT_OK, intent)
            finish()
        }

        // Sets the button's starting state from the selection received in the intent.
        updateNextButton()

    }

    /**
     * With no selection the button is dimmed, made unclickable and a prompt is shown. Otherwise it
     * is re-enabled and brightened. infoText is only written in the empty case.
     */
    private fun updateNextButton() {
        if (selectedExperts.size == 0) {
            val nextButton = findViewById<TextView>(R.id.nextBtn)
            nextButton.setTextColor(Color.parseColor("#C1BCF8"))
            nextButton.isClickable = false
            findViewById<TextView>(R.id.infoText).text =
                getString(R.string.msg_select_services)
        } else {
            val nextButton = findViewById<TextView>(R.id.nextBtn)
            nextButton.isClickable = true

            nextButton.setTextColor(Color.parseColor("#fefefe"))
        }
    }

    private fun detachIndexListener() {
        // Both are null when the settings reference was missing, and then there is nothing to
        // remove.
        if (indexQuery != null && indexListener != null) {
            indexQuery!!.removeEventListener(indexListener!!)
            LogUtils.log(" SelectExpertActivity : systemExpertListener() Detached")
        }
    }

    private fun loadSystemExperts() {
        // When systemSettingRef is null, the query stays null, no listener is added and the system
        // lists stay empty.
        expertsRef = DataService().systemSettingRef?.child("experts")
        indexQuery = expertsRef?.orderByChild("index")

        LogUtils.log("getSystemSalonExperts : Start")

        if (indexQuery != null) {
                val systemExpertQuery = indexQuery!!

                indexListener = object : ValueEventListener {
                override fun onCancelled(p0: DatabaseError) {
                    LogUtils.log("getSystemSalonExperts : onCancelled")
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A value listener delivers the whole node on each change, so the lists are
                    // rebuilt rather than appended to.
                    systemExperts.clear()
                    systemExpertKeys.clear()

                    for (snapshot in dataSnapshot.children) {
                        var mExpert = Expert()
                        var mExpertKey = ""

                        // If conversion or the key lookup throws, a blank Expert and/or an empty
                        // key is still added. This keeps both lists the same length: with three
                        // children where the second fails, both lists hold three entries and index
                        // 1 is blank.
                        try {
                            mExpert = FireModelConverter.convert(snapshot, Expert::class.java)!!
                            mExpertKey = snapshot.key!!
                        } catch (e: Exception) {
                            LogUtils.log("SelectExpertActivity : systemExpertQuery : exception : " + e.localizedMessage)
                        }

                        LogUtils.log("getSystemSalonExperts : mExpert : " + mExpert.name + "-->" + mExpertKey)
                        systemExperts.add(mExpert)
                        systemExpertKeys.add(mExpertKey)
                    }

                    // Only the system lists are refreshed here; the selected lists are untouched.
                    adapter.notifyDataSetChanged()
                    LogUtils.log("getSystemSalonExperts : mSystemExperts : " + systemExperts.size)
                }
            }

            systemExpertQuery.addValueEventListener(indexListener!!)
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops Firebase from calling onDataChange, and so the adapter, after the
        // activity is gone.
        detachIndexListener()
    }

    override fun onExpertClick(v: View, position: Int, expert: Expert, expertKey: String, isSelected: Boolean) {
        // isSelected is the item's state before the click, so true means deselect. Experts are
        // matched by name and keys by value, and every match is removed from each list.
        if (isSelected) {
            val expertsIterator = selectedExperts.iterator()
            while (expertsIterator.hasNext()) {
                val mTmpExpert = expertsIterator.next()
                if (mTmpExpert.name == expert.name) {
                    expertsIterator.remove()
                }
            }

            val expertKeysIterator = selectedExpertKeys.iterator()
            while (expertKeysIterator.hasNext()) {
                val mTmpExpertKey = expertKeysIterator.next()
                if (mTmpExpertKey == expertKey) {
                    expertKeysIterator.remove()
                }
            }
        } else {
            // Appends to the end, so the selection keeps the order in which experts were clicked.
            selectedExperts.add(expert)
            selectedExpertKeys.add(expertKey)
            LogUtils.log(
                "SelectExpertActivity : " + selectedExperts.size + " : " + expert.name + " --> " + expertKey
            )
        }

        // Only the clicked row is redrawn, then the button state is recomputed from the new
        // selection size.
        adapter.notifyItemChanged(position)
        updateNextButton()
    }
}
