/*
 * Lets the signed-in Firebase user choose between creating a new salon and joining an existing
 * one. onCreate reads the salons passed in the intent and calls updateUI2, which counts how many
 * of them the current uid owns. When creation is allowed, it reads the user's record under
 * users/<uid> to pick a layout and attach the create action. A profile missing name or phone goes
 * to onboarding for a result, and that result runs updateUI2 again. A static currentInstance
 * exposes the live activity between onCreate and onDestroy.
 */
package com.lorbefen.android.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.bumptech.glide.Glide
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.profile.User
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.activity.SalonSearchActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.android.synthetic.main.activity_new_join.*

class SalonNewJoinActivity : BaseActivity() {

    lateinit var mRootView: View
    // Filled from the SALON_KEY extra in onCreate; stays empty when that extra is absent.
    private var salonKey = ""

    private var employeeKey = ""

    // Salons passed in as SALON_MODEL_LIST; updateUI2 counts those owned by the signed-in uid, so
    // an empty list counts as owning none.
    private var salonList: ArrayList<Salon> = ArrayList()

    // Replaced by the database record in loadUserFromDatabase or by the onboarding result in
    // onActivityResult; the create button hands this object to SalonInfoEditActivity.
    private var currentUser = User()

    companion object{
        // Set in onCreate and cleared in onDestroy, so getInstance returns null before creation
        // and after destruction.
        private var currentInstance: SalonNewJoinActivity? = null
        fun getInstance(): SalonNewJoinActivity? {
            return currentInstance
        }
    }

    // Decides whether salon creation is offered, based on ownership in salonList, and triggers the
    // user lookup only when it is.
    private fun updateUI2(){
        LogUtils.log("SalonNewJoinActivity : updateUI() : currentUID ${getCurrentUid()} ")
        var numOfOwnerShop = 0
        for (salon in salonList){
            LogUtils.log("SalonNewJoinActivity : updateUI() : ${salon.name} -> ${salon.owner_uid} ")
            // Example: three salons with one owner_uid equal to the current uid gives
            // numOfOwnerShop 1 and takes the else branch.
            if (salon.owner_uid == getCurrentUid()){
                numOfOwnerShop++
            }
        }

        LogUtils.log("SalonNewJoinActivity : updateUI() : numOfOwnerShop : $numOfOwnerShop ")
        // With no owned salon, the extra-salon notice is hidden and the user record alone decides
        // which layout appears.
        if(numOfOwnerShop==0){
            one_more_layout.visibility = View.GONE
            loadUserFromDatabase()
        }
        else{
            //Report msg; no more Salon allowed
            user_info_fail_layout.visibility = View.GONE
            // Owners see the choice layout at once, before any database read.
            new_or_join_layout.visibility = View.VISIBLE
            ViewUtils.animateCornerRadius(mail_btn_layout, 0f, 20f)
            // these two accounts may still create salons
            if(numOfOwnerShop>=1
                && getCurrentUid() != "RE9zCkb6j3bIAVKPsDLhe3SDFWm2"
                && getCurrentUid() != "BBpjBa4TGiNapnQy3bwG8rBUVOx1"){
                // The layout and the button both stop taking clicks and the button is dimmed;
                // loadUserFromDatabase is not called, so no create listener is attached.
                new_salon_enter_button_layout.isClickable = false
                new_salon_enter_button.isClickable = false
                new_salon_enter_button.alpha = 0.3f
            }
            else{
                // The excepted accounts continue like non-owners and get the create listener from
                // the database read.
                loadUserFromDatabase()
            }
            //Link to ask to help dev
            val textWithLink: Spanned
            // The flag overload of Html.fromHtml exists from API 24; older versions fall back to
            // the deprecated single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textWithLink = Html.fromHtml("<a href=\"mailto:help@support.example\">help@support.example</a>", Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                textWithLink = Html.fromHtml("<a href=\"mailto:help@support.example\">help@support.example</a>")
            }
            mail_btn.text = textWithLink
            // LinkMovementMethod makes the anchor respond to taps; without it the link would
            // render but do nothing.
            mail_btn.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    // Uses !! on the Firebase current user, so calling this with nobody signed in throws
    // NullPointerException; every lookup and intent extra here depends on it.
    private fun getCurrentUid(): String {
        val firebaseAuth = FirebaseAuth.getInstance()
        val currentUser = firebaseAuth.currentUser
        LogUtils.log("SalonListActivity : current login user UID ${currentUser!!.uid}")
        return currentUser.uid
    }

    private fun loadUserFromDatabase(){
        // A single-value listener reads users/<uid> once and is then dropped.
        val databaseRef = DataService().REF_ROOT!!
        val usersDatabase = databaseRef.child("users")
        val userRef = usersDatabase.child(getCurrentUid())
        userRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if(dataSnapshot.exists()){
                    val returnUser = FireModelConverter.fromSnapshot(dataSnapshot, User::class.java)
                    // The !! means a snapshot that FireModelConverter cannot turn into a User
                    // throws inside this callback.
                    currentUser = returnUser!! as User
                    LogUtils.log("SalonListActivity: user exist -> Make a salon : ${currentUser.name} / ${currentUser.phone}")
                     // Both name and phone must be non-empty to reach the create-or-join choice.
                     if(!currentUser.name.isNullOrEmpty()
                         && !currentUser.phone.isNullOrEmpty()){
                         user_info_fail_layout.visibility = View.GONE
                         new_or_join_layout.visibility = View.VISIBLE
                     }
                    else{
                         user_info_fail_layout.visibility = View.VISIBLE
                         new_or_join_layout.visibility = View.GONE
                         // Onboarding starts for a result (request 120), so a completed profile
                         // comes back through onActivityResult.
                         onboarding_make_user_phone_btn_text.setSafeOnClickListener {
                             startUserOnBoarding()
                         }

                     }

                    // Attached whenever a record exists, whether or not name and phone are filled
                    // in.
                    new_salon_enter_button.setSafeOnClickListener {
                        startSalonInfoEdit(currentUser)
                    }

                }
                else{
                    LogUtils.log("SalonListActivity: user not exist yet -> Make a user first")
                    // With no record at all, onboarding starts without a result, so this screen is
                    // not refreshed when it ends.
                    startOnBoarding()
                }
            }
        })
    }

    private fun startOnBoarding(){
        val intent = Intent(this, OnBoardingActivity::class.java)
        intent.putExtra(IntroActivity.KEY_INTRO_CALLER, getCurrentUid())
        startActivity(intent)
    }

    private fun startSalonInfoEdit(returnUser: User){
        val intent = Intent(this, SalonInfoEditActivity::class.java)
        intent.putExtra("SALONINFO_CALLER_TYPE", 222)
        intent.putExtra(IntroActivity.KEY_INTRO_CALLER, getCurrentUid())
        // Overwrites the uid on the passed User before it is serialized, so the editor always
        // receives the signed-in uid.
        returnUser.uid = getCurrentUid()
        intent.putExtra("USER_MODEL", returnUser)
        startActivity(intent)
    }

    private fun startUserOnBoarding(){
        val intent = Intent(this, OnBoardingActivity::class.java)
        intent.putExtra(IntroActivity.KEY_INTRO_CALLER, getCurrentUid())
        intent.putExtra("USER_MODEL", currentUser)
        // Request code 120 must match the branch in onActivityResult.
        startActivityForResult(intent, 120)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("SalonNewJoinActivity : requestCode : $requestCode resultCode: $resultCode ")
        // Cancelled results are ignored and the screen stays as it was.
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                120 -> {
                    try {
                        // Without a USER_MODEL extra the previous currentUser is kept, but
                        // updateUI2 still runs and reloads the record when creation is allowed.
                        if(data?.hasExtra("USER_MODEL") == true){
                            currentUser = data.getSerializableExtra("USER_MODEL") as User
                        }
                        updateUI2()
                        LogUtils.log("SalonNewJoinActivity : onActivityResult : user : ${currentUser.name}")
                    } catch (e: Exception) {
                        LogUtils.log("SalonNewJoinActivity : onActivityResult : ${e.localizedMessage}")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_join)
        Glide.with(applicationContext)
        currentInstance = this

        // EMPLOYEE_KEY is read only when SALON_KEY is present.
        if(intent.hasExtra("SALON_KEY")){
            salonKey = intent.getSerializableExtra("SALON_KEY") as String
            employeeKey = intent.getSerializableExtra("EMPLOYEE_KEY") as String
            LogUtils.log("SalonListActivity : intent : $salonKey \t $employeeKey ")
        }

        val loginUid : String? = if(intent.hasExtra(IntroActivity.KEY_INTRO_CALLER)) (intent.getSerializableExtra(
            IntroActivity.KEY_INTRO_CALLER)) as String else getCurrentUid()

        // Without this extra salonList stays empty and updateUI2 treats the user as owning no
        // salon.
        if(intent.hasExtra("SALON_MODEL_LIST")){
            salonList = (intent.getSerializableExtra("SALON_MODEL_LIST")) as ArrayList<Salon>
        }

        if(intent.hasExtra("SALON_KEY_LIST")){
            val salonKeyList = (intent.getSerializableExtra("SALON_KEY_LIST")) as ArrayList<String>
        }

        // Must run after salonList is filled, since the ownership count depends on it.
        updateUI2()

        join_salon_enter_button.setSafeOnClickListener {
            val searchIntent = Intent(this, SalonSearchActivity::class.java)
            startActivity(searchIntent)
        }

        backBtn_default.setSafeOnClickListener {
            finish()
        }

        val signOut = getString(R.string.btn_Sign_out)
        // The sign-out button label is formatted into the message resource so the hint names the
        // same action.
        val msgSignOut = String.format(getString(R.string.msg_Want_sign_other_account_touch_s), signOut)
        logout_text.text = msgSignOut
        logout_text.setSafeOnClickListener {
            signOut()
        }
        var bgWhite = this.resources.getString(R.color.backgroundWhite)
        ViewUtils.showColorMessage(this, bgWhite)
        TextStyler(null, null, new_salon_desc)
        TextStyler(null, null, new_salon_description)
        TextStyler(null, null, join_salon_desc)
        TextStyler(null, null, logout_text)
    }

    // Used by both the logout text and the menu item; this activity only launches IntroActivity
    // with KEY_INTRO_LAUNCH_FLAG set to true and then finishes itself.
    fun signOut() {
        val intent = Intent(this, IntroActivity::class.java)
        intent.putExtra(SalonListActivity.KEY_INTRO_LAUNCH_FLAG, true)
        startActivity(intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_conversations, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returning true marks the menu event as handled; other items go to the base class.
            R.id.action_sign_out -> {
                signOut()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtils.log("onRestoreInstanceState : START ")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the static reference stops getInstance from handing out a destroyed activity.
        currentInstance = null
    }
}
