/*
 * Gets the user into one salon's main screen. With the registration extras, it opens that salon
 * directly. Otherwise it takes the uid from the intent or from the signed-in Firebase user, reads
 * the memberships, reads each member salon, and lists the salons that are not removed, sorted by
 * name. A tap looks up the user's employee key for that salon in employeeKeys; openSalon then
 * reads the salon and the employee record in turn, and checkAnnouncement chooses between
 * SalonMainActivity and the announcement sheet. Every read is single-shot, and each chain keeps
 * the progress bar on until one of its exits hides it.
 */
package com.lorbefen.android.ui.salons

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.LoginSalonEmployee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.SalonListAdapter2
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.utils.ChannelType
import com.lorbefen.android.utils.EntrySource
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.UpcomingArgs
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Lists the salons the signed-in user works in, read from user_employee_memberships/{uid}, and
 * opens the chosen one. Started with "UID" after a sign-in, or with "SALON_KEY" and "EMPLOYEE_KEY"
 * right after a salon was registered. A user without any salon goes on to SalonNewJoinActivity.
 */
class SalonListActivity : BaseActivity(), SalonListAdapter2.OnSalonClickListener {

    /**
     * Forwarded by openSalonNewJoin. It stays empty when neither the intent nor FirebaseAuth
     * provides one.
     */
    private var uid: String = ""

    /**
     * Parallel lists: salonKeyList[i] is the key of salonList[i]. showSalons rebuilds both in the
     * same order.
     */
    private val salonList = ArrayList<Salon>()
    private val salonKeyList = ArrayList<String>()

    // The user's own employee key in each listed salon, by salon key.
    private val employeeKeys = HashMap<String, String>()

    /**
     * Replaced by a new adapter each time showSalons runs.
     */
    private var salonAdapter: SalonListAdapter2? = null

    companion object {
        /**
         * The one extra that tells IntroActivity to sign out. KEY_INTRO_LAUNCH_FLAG and
         * getSignOutExtraKey() name the same string.
         */
        const val LOGOUT_KEY = "isLogout"
        const val KEY_INTRO_LAUNCH_FLAG = LOGOUT_KEY

        /**
         * Set in onCreate. onDestroy clears it only if it still points at the activity being
         * destroyed, so a newer list is not lost when an older one is destroyed after it.
         */
        private var currentInstance: SalonListActivity? = null

        // The live list screen, or null once it is destroyed.
        val instance: SalonListActivity?
            @JvmName("liveInstance") get() = currentInstance

        fun getInstance(): SalonListActivity? {
            return currentInstance
        }

        fun getActivityToFinish(): SalonListActivity? {
            return currentInstance
        }

        fun getSignOutExtraKey(): String {
            return LOGOUT_KEY
        }
    }

    /**
     * currentInstance is set before any read starts. The first adapter wraps the still-empty lists
     * and is replaced once the salons arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salon_select)
        currentInstance = this

        salonAdapter = SalonListAdapter2(this, salonList, salonKeyList, Glide.with(this), this)
        val recyclerView = findViewById<RecyclerView>(R.id.salon_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = salonAdapter

        findViewById<View>(R.id.add_salon_button).setSafeOnClickListener {
            openSalonNewJoin()
        }

        findViewById<TextView>(R.id.logout_text).setSafeOnClickListener {
            signOut()
        }

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }

        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // CLEAR_TOP|SINGLE_TOP launches arrive here with a new uid.
        if (intent != null) {
            // setIntent makes getIntent return the new launch, so later reads of the intent see
            // its extras.
            setIntent(intent)
            handleIntent(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from a salon or the announcement, the buttons are in place again.
        showBottomButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (currentInstance === this) {
            currentInstance = null
        }
    }

    /**
     * The registration extras take priority, and both must be present. Both must hold Strings,
     * because the casts throw otherwise.
     */
    private fun handleIntent(intent: Intent) {
        if (intent.hasExtra("SALON_KEY") && intent.hasExtra("EMPLOYEE_KEY")) {
            // A salon was just registered: open it without showing the list.
            val salonKey = intent.getSerializableExtra("SALON_KEY") as String
            val employeeKey = intent.getSerializableExtra("EMPLOYEE_KEY") as String
            LogUtils.log("SalonListActivity : new salon : $salonKey -> $employeeKey")
            openSalon(salonKey, employeeKey, EntrySource.FROM_ONBOARDING)
            return
        }

        // An explicit UID extra wins over the signed-in user. With neither, uid is empty and the
        // memberships read still goes ahead with it.
        uid = if (intent.hasExtra(IntroActivity.UID_KEY)) {
            intent.getSerializableExtra(IntroActivity.UID_KEY) as String
        } else {
            FirebaseAuth.getInstance().currentUser?.uid ?: ""
        }
        LogUtils.log("SalonListActivity : uid : $uid")
        loadSalons(uid)
    }

    /**
     * Reads the user's memberships once, then each member salon once. The list is shown when the
     * last salon has been read; with no salon at all the user goes on to create or join one.
     */
    private fun loadSalons(uid: String) {
        setProgress(true)
        val membershipRef = DataService().userEmployeeMembershipRef(uid)
        if (membershipRef == null) {
            setProgress(false)
            openSalonNewJoin()
            return
        }
        // A failed read only hides the progress bar, so the list keeps whatever it showed before.
        membershipRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.log("SalonListActivity : loadSalons : onCancelled : ${error.message}")
                setProgress(false)
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val memberships = ArrayList<LoginSalonEmployee>()
                snapshot.children.forEach {
                    val membership = FireModelConverter.fromSnapshot(it, LoginSalonEmployee::class.java)
                    // Memberships missing either key are dropped, because opening a salon needs
                    // both.
                    if (membership != null && membership.salon_key.isNotEmpty() && membership.employee_key.isNotEmpty()) {
                        memberships.add(membership)
                    }
                }
                LogUtils.log("SalonListActivity : memberships : ${memberships.size}")
                loadMemberSalons(memberships)
            }
        })
    }

    /**
     * All three collections are emptied first, so employeeKeys holds only salons from this load.
     */
    private fun loadMemberSalons(memberships: ArrayList<LoginSalonEmployee>) {
        salonList.clear()
        salonKeyList.clear()
        employeeKeys.clear()

        // With no memberships, the emptied list is redrawn and the user goes to the join screen.
        if (memberships.isEmpty()) {
            setProgress(false)
            salonAdapter?.notifyDataSetChanged()
            openSalonNewJoin()
            return
        }

        // Example: with 3 memberships, one removed salon and one cancelled read, the counter still
        // reaches 3 and showSalons gets the one remaining salon. loaded fills in answer order, and
        // showSalons sorts it.
        val loaded = ArrayList<Pair<String, Salon>>()
        var answered = 0
        // Reads may answer at once or later; the list is shown once, after the last answer.
        val onAnswered = {
            answered++
            if (answered == memberships.size) {
                showSalons(loaded)
            }
        }
        memberships.forEach { membership ->
            val ref = DataService().salonRef(membership.salon_key)
            // A missing reference counts as an answer, so the counter can still reach
            // memberships.size.
            if (ref == null) {
                onAnswered()
                return@forEach
            }
            ref.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    onAnswered()
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    val salon = if (snapshot.exists()) FireModelConverter.fromSnapshot(snapshot, Salon::class.java) else null
                    // A removed salon is not offered any more.
                    if (salon != null && !salon.is_removed) {
                        // An employee key is recorded only for salons that are listed, so a tap on
                        // a listed salon always finds one.
                        employeeKeys[membership.salon_key] = membership.employee_key
                        loaded.add(Pair(membership.salon_key, salon))
                    }
                    onAnswered()
                }
            })
        }
    }

    /**
     * Answers can arrive after the activity is gone, and then nothing is drawn. Salons are ordered
     * by name, with each key kept at the same index.
     */
    private fun showSalons(loaded: List<Pair<String, Salon>>) {
        if (isDestroyed) return
        setProgress(false)
        salonList.clear()
        salonKeyList.clear()
        loaded.sortedBy { it.second.name }.forEach {
            salonKeyList.add(it.first)
            salonList.add(it.second)
        }
        // The adapter sizes its owner slots when a holder is made, so it is attached anew.
        salonAdapter = SalonListAdapter2(this, salonList, salonKeyList, Glide.with(this), this)
        findViewById<RecyclerView>(R.id.salon_recyclerView).adapter = salonAdapter

        findViewById<View>(R.id.empty_layout).visibility = if (salonList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.title_My_salons_count, salonList.size)

        // With memberships but no live salon, the empty layout shows and the join screen opens on
        // top of it.
        if (salonList.isEmpty()) {
            openSalonNewJoin()
        }
    }

    /**
     * Only salonKey is used. The employee key comes from employeeKeys, and a salon missing from
     * that map does nothing.
     */
    override fun onItemClick(view: View, position: Int, salon: Salon, owner: Employee, salonKey: String, ownerKey: String, sharedElement: ImageView) {
        LogUtils.log("SalonListActivity : onItemClick : $position ${salon.name} -> $salonKey")
        val employeeKey = employeeKeys[salonKey] ?: return
        openSalon(salonKey, employeeKey, EntrySource.FROM_SALON_LIST)
    }

    /**
     * Reads the salon and the user's employee record in it, then opens the salon, or first the
     * announcement sheet (see checkAnnouncement).
     */
    private fun openSalon(salonKey: String, employeeKey: String, source: EntrySource) {
        // Both references must exist before the progress bar turns on, so this early failure only
        // shows a message.
        val salonRef = DataService().salonRef(salonKey)
        val employeeRef = DataService().salonEmployeeRef(salonKey, employeeKey)
        if (salonRef == null || employeeRef == null) {
            showMessage(getString(R.string.msg_Salon_could_not_be_opened))
            return
        }
        setProgress(true)
        salonRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                setProgress(false)
                showMessage(getString(R.string.msg_Salon_could_not_be_opened))
            }

            // The two reads run one after the other; the employee is read only once the salon
            // exists.
            override fun onDataChange(salonSnapshot: DataSnapshot) {
                val salon = if (salonSnapshot.exists()) FireModelConverter.fromSnapshot(salonSnapshot, Salon::class.java) else null
                if (salon == null) {
                    setProgress(false)
                    showMessage(getString(R.string.msg_Salon_could_not_be_opened))
                    return
                }
                employeeRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        setProgress(false)
                        showMessage(getString(R.string.msg_Salon_could_not_be_opened))
                    }

                    override fun onDataChange(employeeSnapshot: DataSnapshot) {
                        val employee = if (employeeSnapshot.exists()) FireModelConverter.fromSnapshot(employeeSnapshot, Employee::class.java) else null
                        // A missing or removed employee record gets its own message: the user is
                        // no longer a member of the salon.
                        if (employee == null || employee.is_removed) {
                            setProgress(false)
                            showMessage(getString(R.string.msg_No_longer_member_of_salon))
                            return
                        }
                        // The keys are written onto both models here, before checkAnnouncement
                        // uses employee.key!! and openSalonMain passes salon.key and employee.key.
                        salon.key = salonKey
                        employee.key = employeeKey
                        checkAnnouncement(salon, employee, source)
                    }
                })
            }
        })
    }

    /**
     * The announcement sheet (UpcomingActivity) comes first while there is an announcement in the
     * device's language that the employee has not answered yet; otherwise the salon opens.
     */
    private fun checkAnnouncement(salon: Salon, employee: Employee, source: EntrySource) {
        // The buttons are animated away before the read, and onResume resets them if the user
        // comes back.
        hideBottomButtons()
        val messageRef = DataService().upcommingFeatureMsgRef(ViewUtils.getLocaleCode())
        if (messageRef == null) {
            setProgress(false)
            openSalonMain(salon, employee)
            return
        }
        messageRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                setProgress(false)
                openSalonMain(salon, employee)
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // Only a String value counts as an announcement. A missing node or a value of any
                // other type opens the salon directly.
                if (snapshot.value !is String) {
                    setProgress(false)
                    openSalonMain(salon, employee)
                    return
                }
                // The check is made for ChannelType.kko_alim_talk. A true result goes straight to
                // the salon; false opens the sheet and passes the entry source along.
                FirebaseInterface(this@SalonListActivity).getEmployeeExternalAlarm(
                    this@SalonListActivity, null, employee.key!!, ChannelType.kko_alim_talk,
                    object : ResultCallback {
                        override fun onResult(result: Boolean, value: Any?) {
                            setProgress(false)
                            if (result) {
                                openSalonMain(salon, employee)
                            } else {
                                // UpcomingActivity opens the salon (and closes this list) after
                                // the answer.
                                UpcomingArgs(salon, employee, null, source).launch(this@SalonListActivity)
                            }
                        }
                    })
            }
        })
    }

    private fun openSalonMain(salon: Salon, employee: Employee) {
        val intent = Intent(this, SalonMainActivity::class.java)
        intent.putExtra("SALON_MODEL", salon)
        intent.putExtra("SALON_KEY", salon.key)
        intent.putExtra("EMPLOYEE_MODEL", employee)
        intent.putExtra("EMPLOYEE_KEY", employee.key)
        // If a SalonMainActivity is already in this task, FLAG_ACTIVITY_CLEAR_TOP closes the
        // screens above it instead of stacking another one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // SalonMainActivity finishes this list through getActivityToFinish().
        startActivity(intent)
    }

    /**
     * The add and sign-out buttons leave through the bottom while the chosen salon opens.
     */
    private fun hideBottomButtons() {
        please {
            animate(findViewById(R.id.add_salon_button)) toBe { SalonInitializer.INSTANCE.configure(this) }
            animate(findViewById(R.id.logout_text)) toBe { SalonInitializer.INSTANCE.configure(this) }
        }.start()
    }

    private fun showBottomButtons() {
        // Resets the translation the hide animation leaves, whether or not the animation ran.
        findViewById<View>(R.id.add_salon_button).translationY = 0f
        findViewById<View>(R.id.logout_text).translationY = 0f
    }

    private fun openSalonNewJoin() {
        val intent = Intent(this, SalonNewJoinActivity::class.java)
        // Copies of the current lists are sent, so the join screen gets the salons known so far;
        // on the no-membership path both are empty. The uid is passed under KEY_INTRO_CALLER.
        intent.putExtra("SALON_MODEL_LIST", ArrayList(salonList))
        intent.putExtra("SALON_KEY_LIST", ArrayList(salonKeyList))
        intent.putExtra(IntroActivity.KEY_INTRO_CALLER, uid)
        startActivity(intent)
    }

    private fun signOut() {
        val intent = Intent(this, IntroActivity::class.java)
        // IntroActivity receives LOGOUT_KEY as true, CLEAR_TOP closes the screens above an
        // existing IntroActivity, and this list finishes itself.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(LOGOUT_KEY, true)
        startActivity(intent)
        finish()
    }

    private fun setProgress(isOn: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarTotal).visibility = if (isOn) View.VISIBLE else View.GONE
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
