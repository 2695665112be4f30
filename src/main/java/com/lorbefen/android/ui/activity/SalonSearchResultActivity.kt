/*
 * Shows one salon from the search and lets the signed-in user ask to join it through a callable
 * cloud function. onCreate reads the salon and owner from the intent, fills the views and keeps
 * the join button disabled until loadUser has read the profile. A tap on the button goes through
 * confirmJoin to requestJoin, which builds the request from the cached user. A usable reply is
 * handed to goToSalonList, which clears the task and opens the salon list with the new keys. Both
 * network paths share setProgress and showMessage.
 */
package com.lorbefen.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.MapResultExtractor
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.profile.User
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * One salon found by SalonSearchActivity: its name, address and owner, and a button that asks to
 * join it as an employee with the user's profile (users/{uid}). The cloud function "joinSalon"
 * answers {salon_key, employee_key}, or an "exception" {type, msg} when the salon does not take
 * the user (for example when it is full). On success the new salon opens through the salon list,
 * as after registering a salon.
 */
class SalonSearchResultActivity : BaseActivity() {

    /**
     * Filled from the intent in onCreate; these defaults stand only until then. salonKey is sent
     * in the join request.
     */
    private var salon = Salon()
    private var salonKey = ""
    private var owner = Employee()
    private var ownerKey = ""

    /**
     * Stays null until loadUser reads an existing profile node, and requestJoin does nothing while
     * it is null.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salon_search_result)

        // All four extras are required, because each is cast to a non-null type.
        salon = intent.getSerializableExtra("SALON_MODEL") as Salon
        salonKey = intent.getSerializableExtra("SALON_KEY") as String
        owner = intent.getSerializableExtra("EMPLOYEE_MODEL") as Employee
        ownerKey = intent.getSerializableExtra("EMPLOYEE_KEY") as String
        LogUtils.log("SalonSearchResultActivity : ${salon.name} -> $salonKey : owner ${owner.name} -> $ownerKey")

        findViewById<TextView>(R.id.salon_name_text).text = salon.name
        // Nulls and empty parts are dropped before joining. For example, address "A" with an empty
        // detail gives "A", and "A" with "B" gives "A B".
        findViewById<TextView>(R.id.salon_address_text).text = listOfNotNull(salon.address, salon.address_detail)
            .filter { it.isNotEmpty() }.joinToString(" ")
        findViewById<TextView>(R.id.owner_name_text).text = owner.name
        // The owner's thumbnail is cropped to a circle.
        Glide.with(this)
            .load(owner.image_url?.thumb)
            .apply(RequestOptions.circleCropTransform())
            .into(findViewById<ImageView>(R.id.owner_image))

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            finish()
        }

        val joinButton = findViewById<TextView>(R.id.join_button)
        // The button stays off until a profile is loaded (see loadUser).
        joinButton.isEnabled = false
        joinButton.setSafeOnClickListener {
            confirmJoin()
        }

        loadUser()
    }

    /**
     * The request carries the user's name and phone, so the button waits for the profile.
     */
    private fun loadUser() {
        // With no signed-in user or no root reference, this returns without touching the progress
        // bar, and the button stays disabled.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val userRef = DataService().getRootRef()?.child("users")?.child(uid) ?: return
        setProgress(true)
        // The profile is read once, not watched, so later edits to it are not seen on this screen.
        userRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                setProgress(false)
                showMessage(getString(R.string.msg_Try_again_with_check_internet))
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                setProgress(false)
                // A missing node leaves user null, which keeps the join button disabled.
                user = if (snapshot.exists()) FireModelConverter.fromSnapshot(snapshot, User::class.java) else null
                findViewById<TextView>(R.id.join_button).isEnabled = user != null
            }
        })
    }

    private fun confirmJoin() {
        // The salon name fills the format placeholder of the question.
        val message = String.format(getString(R.string.msg_Ask_to_join_salon_s), salon.name)
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.btn_Confirm) { _, _ -> requestJoin() }
            .setNegativeButton(R.string.btn_Cancel, null)
            .show()
    }

    private fun requestJoin() {
        // This guard matches the button state: the button is only enabled once user is set.
        val profile = user ?: return
        val request = HashMap<String, Any>()
        request["salon_key"] = salonKey
        request["employee_name"] = profile.name
        request["employee_phone"] = profile.phone
        // The image keys are only put in the request when the profile has those URLs. Otherwise
        // they are left out entirely.
        profile.image_url?.full?.let { request["employee_image_full"] = it }
        profile.image_url?.thumb?.let { request["employee_image_thumb"] = it }
        request["created_via"] = "and"

        setProgress(true)
        // The button is disabled while the call runs, so a second tap cannot send a second
        // request.
        findViewById<TextView>(R.id.join_button).isEnabled = false
        // The reply is read as a map of the function's fields.
        FirebaseFunctions.getInstance().getHttpsCallable("joinSalon").call(request).continueWith(MapResultExtractor).addOnCompleteListener { task ->
            setProgress(false)
            // The button is re-enabled on every outcome so the user can retry. On success the
            // activity finishes anyway.
            findViewById<TextView>(R.id.join_button).isEnabled = true
            // A failed call, such as a network or function error, is logged and answered with the
            // generic retry message.
            if (!task.isSuccessful) {
                LogUtils.log("SalonSearchResultActivity : joinSalon : ${task.exception}")
                showMessage(getString(R.string.msg_Try_again_with_check_internet))
                return@addOnCompleteListener
            }
            val result = task.result
            // A refusal carries an exception map. For {"exception": {"type": T, "msg": M}}, the
            // toast shows M. A null result, or a msg that is not a string, falls back to the
            // refused message.
            if (result == null || result.containsKey("exception")) {
                val exception = result?.get("exception") as? Map<*, *>
                LogUtils.log("joinSalonFunction: fail : ${exception?.get("type")} -> ${exception?.get("msg")}")
                showMessage(exception?.get("msg") as? String ?: getString(R.string.msg_Join_salon_refused))
                return@addOnCompleteListener
            }
            val newSalonKey = result["salon_key"] as? String
            val employeeKey = result["employee_key"] as? String
            // Both keys must be non-empty to open the salon; otherwise the join counts as refused.
            if (newSalonKey.isNullOrEmpty() || employeeKey.isNullOrEmpty()) {
                showMessage(getString(R.string.msg_Join_salon_refused))
                return@addOnCompleteListener
            }
            App.logSalonJoined(salon.name)
            goToSalonList(newSalonKey, employeeKey)
        }
    }

    private fun goToSalonList(salonKey: String, employeeKey: String) {
        // Both calls are null-safe, so screens that are not open are skipped.
        IntroActivity.instance?.finish()
        SalonNewJoinActivity.getInstance()?.finish()

        val intent = Intent(this, SalonListActivity::class.java)
        intent.putExtra("SALON_KEY", salonKey)
        intent.putExtra("EMPLOYEE_KEY", employeeKey)
        // The search screens under this one are closed too.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        // This screen is finished explicitly as well as by the cleared task.
        finish()
    }

    private fun setProgress(isOn: Boolean) {
        // One progress bar is shared by the profile read and the join call.
        findViewById<ProgressBar>(R.id.progressBarTotal).visibility = if (isOn) View.VISIBLE else View.GONE
    }

    private fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
