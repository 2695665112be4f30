/*
 * Acts as the launch router. onCreate gets the FirebaseAuth instance, then handleLaunchIntent
 * reads notification data from the launch extras and picks the next screen. On a fresh start with
 * a signed-in user, a salon, employee and employee key saved in shared preferences open
 * SalonMainActivity directly, passing on any notification type and payload. If any of those is
 * missing, initialize() falls back to the salon list, and a signed-out user goes to IntroActivity.
 * Both extras-reading blocks must run before the routing step, because it reads the notification
 * fields they fill.
 */
package com.lorbefen.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

class MainActivity : BaseActivity() {

    /**
     * Set by the plain 'type' extras or by the FROM_NOTIFICATION_LAUNCH extras; the latter block
     * runs second, so it overrides the first when both are present.
     */
    private var isFromNotification: Boolean = false
    private var notificationType: String = ""
    private var notificationPayload: String = ""

    /**
     * Assigned in onCreate before handleLaunchIntent reads currentUser; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var firebaseAuth: FirebaseAuth

    /**
     * Routes by sign-in state alone: a signed-in user's uid goes to the salon list, otherwise the
     * intro screen opens, and both paths finish this activity.
     */
    private fun initialize() {
        LogUtils.d("MainActivity : initialize ()")

        if (firebaseAuth.currentUser != null) {
            val user = firebaseAuth.currentUser
            val uid = user!!.uid
            launchSalonList(uid)
        } else {
            launchIntroActivity()
        }
    }

    /**
     * Two sources feed the notification fields: the plain 'type' and 'web_link_path' extras, which
     * the log calls the background case, and the FROM_NOTIFICATION_LAUNCH extras. Routing happens
     * only when there is no saved state.
     */
    private fun handleLaunchIntent(savedInstanceState: Bundle?) {
        var failure = false
        if (intent.extras != null) {
            val bundle = intent.extras
            var type = ""
            try {
                type = bundle?.getString("type") ?: ""
            } catch (e: Exception) {
                LogUtils.d("MainActivity : onCreate : message null : " + e.localizedMessage)
                failure = true
            }

            if (!failure) {
                try {
                    notificationType = type
                    notificationPayload = bundle?.getString("web_link_path") ?: ""

                } catch (e: Exception) {
                    LogUtils.d("MainActivity : onCreate : message null : " + e.localizedMessage)
                }
            }

            // Any non-empty type counts as a notification launch; a missing 'type' extra leaves
            // type empty and the flag false.
            isFromNotification = type != ""

            LogUtils.d("MainActivity : onCreate : mIsFromNotification in Background : $isFromNotification -> $type + payload: $notificationPayload")
        }

        // Requires FROM_NOTIFICATION_LAUNCH_TYPE to be present as a String whenever
        // FROM_NOTIFICATION_LAUNCH is set, since a null cannot be cast to the non-null String
        // type.
        if (intent.hasExtra("FROM_NOTIFICATION_LAUNCH")) {
            isFromNotification = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH") as Boolean
            notificationType = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH_TYPE") as String

            // The payload is optional; without it, the value from the earlier block stays.
            if (intent.hasExtra("FROM_NOTIFICATION_LAUNCH_PAYLOAD")) {
                notificationPayload =
                    intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH_PAYLOAD") as String
            }
            LogUtils.d(
                "MainActivity : onCreate : intent has " +
                        "FROM_NOTIFICATION_LAUNCH in Foreground : mIsFromNotification : "
                        + isFromNotification + " : " + notificationType + " payload : " + notificationPayload
            )
        }

        // When the activity is recreated, nothing is routed, so the next screen is not launched a
        // second time.
        if( savedInstanceState == null) {
            if (firebaseAuth.currentUser != null) {
                // Restore the last selected salon and employee, if any
                val preferences = getSharedPreferences(SalonMainActivity.preferencesName, Context.MODE_PRIVATE)
                preferences?.also {
                    // An empty or missing saved string parses to null, which sends the user to the
                    // salon list.
                    val salonModel =
                        Gson().fromJson(preferences.getString(SalonMainActivity.salonIdName, ""), Salon::class.java)
                    // The salon key is forwarded even when empty; only the salon, the employee and
                    // the employee key gate the launch.
                    val salonKey = preferences.getString(SalonMainActivity.salonKeyName, "")
                    val employeeModel =
                        Gson().fromJson(preferences.getString(SalonMainActivity.savedEmployeeKey, ""), Employee::class.java)
                    val employeeKey = preferences.getString(SalonMainActivity.savedEmployeeKeyKeyName, "")

                    // A saved salon, employee and employee key are all required; if any is null,
                    // the salon list opens instead.
                    salonModel?.also {
                        employeeModel?.also {
                            employeeKey?.also {
                                LogUtils.d("MainActivity : onCreate : from savedPref :  " + salonModel.name + " : " + salonKey + " : " + employeeModel.name + " : " + employeeKey)

                                val salonListIntent = Intent(this, SalonMainActivity::class.java)
                                salonListIntent.putExtra("SALON_MODEL", salonModel)
                                salonListIntent.putExtra("SALON_KEY", salonKey)
                                salonListIntent.putExtra("EMPLOYEE_MODEL", employeeModel)
                                salonListIntent.putExtra("EMPLOYEE_KEY", employeeKey)
                                // Notification details are passed on so SalonMainActivity can act
                                // on them; the payload extra is added only when non-empty.
                                if (isFromNotification) {
                                    LogUtils.d("MainActivity : onCreate : Launch SalonMainActivity : mIsFromNotification: " + isFromNotification + " :  type : " + notificationType + " : payload : " + notificationPayload + " ")

                                    salonListIntent.putExtra("FROM_NOTIFICATION_LAUNCH", true)
                                    salonListIntent.putExtra("FROM_NOTIFICATION_LAUNCH_TYPE", notificationType)
                                    if (!notificationPayload.isEmpty()) {
                                        salonListIntent.putExtra("FROM_NOTIFICATION_LAUNCH_PAYLOAD", notificationPayload)
                                    }
                                }
                                startActivity(salonListIntent)
                                // Uses no enter animation and fades this screen out with
                                // splash_fade_out.
                                overridePendingTransition(0, R.anim.splash_fade_out)
                            }?:kotlin.run {
                                initialize()
                            }
                        }?: kotlin.run {
                            initialize()
                        }
                    }?: kotlin.run {
                        initialize()
                    }
                }?: kotlin.run {
                    initialize()
                }

                // finish() also runs after initialize() has already called it, which has no
                // further effect.
                finish()
            } else {
                initialize()
            }
        }
    }

    private fun launchIntroActivity() {
        val introIntent = Intent(this, IntroActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing IntroActivity in the task;
        // finish() then drops this router from the back stack.
        introIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(introIntent)
        finish()
    }

    private fun launchSalonList(uid: String) {
        val salonListIntent = Intent(this, SalonListActivity::class.java)
        // The salon list receives the signed-in uid under the "UID" key.
        salonListIntent.putExtra(UID_EXTRA_KEY, uid)
        salonListIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(salonListIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.d("MainActivity : onCreate")
        firebaseAuth = FirebaseAuth.getInstance()

        handleLaunchIntent(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val UID_EXTRA_KEY = "UID"
    }
}
