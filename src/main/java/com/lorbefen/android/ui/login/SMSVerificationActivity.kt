/*
 * Verifies a phone number by sending a six-digit code and checking what the user types. onCreate
 * reads the phone and employee extras and shows only the confirm panel. Its button, and later the
 * toolbar re-request button, calls requestSMSVerification. That method makes a code, stores it in
 * sms, and writes a request record under "sms_requests"; when the write succeeds, the code-entry
 * panel replaces the confirm panel. checkSMSVerification compares the typed text with the locally
 * held sms.code. A match returns RESULT_OK with the employee and closes the screen; a mismatch
 * shows a snackbar.
 */
package com.lorbefen.android.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.SMS
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import java.security.SecureRandom

class SMSVerificationActivity : BaseActivity() {
    /**
     * Stays empty if neither phone extra is present, and every request then goes out with an empty
     * phone.
     */
    private var phoneNumber: String = ""
    /**
     * Replaced by the FOR_REQUEST_EMPLOYEE extra when present; whichever object this holds is what
     * the success result carries back.
     */
    private var employee: Employee = Employee()
    /**
     * Key of the most recent pushed request, overwritten on every request; checkSMSVerification
     * only logs it.
     */
    private var smsRequestKey = ""
    /**
     * Reused across requests, so a re-request overwrites the code and only the newest one can
     * match.
     */
    private var sms = SMS()
    /**
     * FAILED has no branch of its own in setVerificationFailed and is handled by its else case.
     */
    enum class VerificationFailure {
        CHECK_YOUR_INPUT,REQUEST_FAILED,CODE_NOT_MATCHED,FAILED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_verification)
        findViewById<TextView>(R.id.toolbarTitle).apply {
            setText(getString(R.string.title_Validate_sms))
            TextStyler(null,FontWeight.TITLE,this)
        }
        findViewById<ImageView>(R.id.backBtn).apply{
            ViewUtils.expandTouchArea(this, 400)
            setSafeOnClickListener {
                finish()
            }
        }
        // hide  top right corner button
        findViewById<ImageView>(R.id.settingBtn).apply {
            visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.settingTextBtnContainer).apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.settingTextBtn).apply {
            setText(getString(R.string.btn_Rerequest))
            setSafeOnClickListener {
                requestSMSVerification(phoneNumber)
            }
        }

        if (intent.hasExtra("FROM_ONBOARDING")) {
            phoneNumber = intent.getSerializableExtra("FROM_ONBOARDING") as String
        }

        // Read after FROM_ONBOARDING, so if both extras are present this one wins.
        if (intent.hasExtra("FOR_REQUEST_PHONE_NUMBER")) {
            phoneNumber = intent.getSerializableExtra("FOR_REQUEST_PHONE_NUMBER") as String
        }

        if (intent.hasExtra("FOR_REQUEST_EMPLOYEE")) {
            employee = intent.getSerializableExtra("FOR_REQUEST_EMPLOYEE") as Employee
        }

        findViewById<TextInputLayout>(R.id.sms_input_layout).apply {
            // The 6 matches the digit count produced in requestSMSVerification.
            setHint(getString(R.string.msg_Type_code_d).format(6))
        }
        findViewById<Button>(R.id.confirmButton).apply {
            setSafeOnClickListener {
                val inputCode = this@SMSVerificationActivity.findViewById<TextInputEditText>(R.id.sms_input).text.toString()
                // Empty input never reaches the code comparison; it only shows the "type code"
                // message.
                if (inputCode != "") {
                    checkSMSVerification(phoneNumber, inputCode, smsRequestKey)
                } else {
                    setVerificationFailed(VerificationFailure.CHECK_YOUR_INPUT)
                }
            }
        }

        // make hidden
        findViewById<ConstraintLayout>(R.id.login_buttons_layout).apply {
            visibility = View.GONE
        }
        // Only the first line of the string is shown; any text after a newline is dropped.
        val text = getString(R.string.msg_Will_send_code_to_s).split("\n")[0]
        findViewById<TextView>(R.id.confirm_message).text = text
        findViewById<TextView>(R.id.confirm_phone_number).apply {
            setText(phoneNumber)
        }
        findViewById<Button>(R.id.confirm_confirmButton).apply {
            setSafeOnClickListener {
                requestSMSVerification(phoneNumber)
            }
        }
        // keep the bottom layouts above the navigation bar
        val layout_bottom= findViewById<ConstraintLayout>(R.id.login_buttons_layout)
        val navigation_bar_height = ViewUtils.getNavigationBarHeightChecked(this)
        var layoutParams = layout_bottom.layoutParams as ConstraintLayout.LayoutParams
        // Height 0 in a ConstraintLayout means the view sizes to its constraints, and the bottom
        // margin lifts it clear of the navigation bar.
        layoutParams.height = 0
        layoutParams.setMargins(0,0,0,navigation_bar_height)
        layout_bottom.layoutParams = layoutParams

        // The confirm panel gets the same sizing and margin, so both panels sit at the same place.
        val layout_bottom_co= findViewById<ConstraintLayout>(R.id.confirm_layout)
        var layoutParams_co = layout_bottom_co.layoutParams as ConstraintLayout.LayoutParams
        layoutParams_co.height = 0
        layoutParams_co.setMargins(0,0,0,navigation_bar_height)
        layout_bottom_co.layoutParams = layoutParams_co
    }

    private fun getCurrentUserUid() : String {
        // The !! throws if nobody is signed in, so a request needs an authenticated user.
        val currentFirebaseUser = FirebaseAuth.getInstance().currentUser!!
        LogUtils.log("current login user UID " + currentFirebaseUser.uid)
        return currentFirebaseUser.uid
    }
    private fun requestSMSVerification(phone: String) {
        // show load
        findViewById<ProgressBar>(R.id.progressBarTotal).apply {
            ViewUtils.setViewVisibilityAnimated(this, true, false)
        }

        val database_ref = DataService().REF_ROOT!!
        val ref_sms_request = database_ref.child("sms_requests")
        // push() creates a new unique child key on the client, so each request gets its own
        // record.
        smsRequestKey = ref_sms_request.push().key!!
        // six-digit verification code
        val codeInt = SecureRandom().nextInt(900000) + 100000
        sms.apply {
            code = codeInt.toString()
            this.phone = phone
            language_code = ViewUtils.getDeviceLanguageCode2()
            // Stored as whole seconds since the epoch, held as a Double.
            created_at = (System.currentTimeMillis() / 1000).toDouble()
            sent_admin_uid = getCurrentUserUid()
        }
        LogUtils.log("SMSVerificationActivity : requestSMSVerification : input_phone.number : " + phone + " -> smsRequestKey : " + smsRequestKey)
        val smsValues = FireModelConverter.toMap(sms)
        // These listeners run on the main thread by default, so touching views inside them is
        // allowed.
        ref_sms_request.child(smsRequestKey).setValue(smsValues).addOnSuccessListener(object: OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                // hide load
                findViewById<ProgressBar>(R.id.progressBarTotal).apply {
                    ViewUtils.setViewVisibilityAnimated(this, false, false)
                }
                // The confirm panel is only faded to transparent. The code-entry panel is made
                // visible before its fade-in so the animation can be seen.
                findViewById<ConstraintLayout>(R.id.confirm_layout).animate().alpha(0.0f).start()
                findViewById<ConstraintLayout>(R.id.login_buttons_layout).apply {
                    visibility = View.VISIBLE
                }
                findViewById<ConstraintLayout>(R.id.login_buttons_layout).animate().alpha(1.0f).start()
                // The re-request button appears only after the first request has been stored.
                findViewById<RelativeLayout>(R.id.settingTextBtnContainer).apply {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.description_text).apply {
                    val phoneForm = getString(R.string.msg_Sent_code_to_s).format(phone)
                    setText(phoneForm)
                }
            }

        }).addOnFailureListener(object : OnFailureListener{
            // On failure the confirm panel stays in place, so the user can press its button again
            // to retry.
            override fun onFailure(exception: Exception) {
                findViewById<ProgressBar>(R.id.progressBarTotal).apply {
                    ViewUtils.setViewVisibilityAnimated(this, false, false)
                }
                findViewById<TextView>(R.id.description_text).apply {
                    setText(getString(R.string.msg_description_sms_failed))
                }
            }
        })
    }

    private fun checkSMSVerification(phoneNumber: String, inputCode : String, smsRequestKey: String) {
        LogUtils.log("SMSVerificationActivity : checkSMSVerification : smsRequestKey : " + smsRequestKey + "  -> phoneNumber : " + phoneNumber)
        // The match is an exact string comparison, so stray spaces or other extra characters cause
        // a mismatch.
        if (sms.code == inputCode) {
            setVerificationSucceed()
        } else {
            LogUtils.log("SMSVerificationActivity : Valid check failed!")
            setVerificationFailed(VerificationFailure.CODE_NOT_MATCHED)
        }
    }

    fun showSnackbar(event:String) {
        LogUtils.log("showSnackbar : " + event)
        // Needs a ConstraintLayout with id rootLayout in the current layout to anchor the
        // snackbar.
        val baseActivity = findViewById<ConstraintLayout>(R.id.rootLayout)
        Snackbar.make(baseActivity, event, Snackbar.LENGTH_SHORT).apply {
            show()
        }
    }


    private fun setVerificationFailed(failure: VerificationFailure) {
        LogUtils.log("SMSVerificationActivity : setVerificationFailed !")
        // Each failure kind maps to one message string, and the snackbar shows that message.
        val msg = when(failure) {
            VerificationFailure.CHECK_YOUR_INPUT -> {
                getString(R.string.msg_Type_verify_code)
            }
            VerificationFailure.REQUEST_FAILED -> {
                getString(R.string.msg_Check_invitation_code_again)
            }
            VerificationFailure.CODE_NOT_MATCHED -> {
                getString(R.string.msg_Code_not_matched)
            }
            else -> {
                getString(R.string.msg_description_sms_failed)
            }
        }
        showSnackbar(msg)
    }

    private fun setVerificationSucceed() {
        LogUtils.log("SMSVerificationActivity : setVerificationSucceed !")
        // The employee goes back in the result intent so the calling screen can continue with it.
        if (employee != null) {
            val intent = Intent().apply {
                putExtra("FOR_REQUEST_EMPLOYEE", employee)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the progress bar on teardown, in case a request was still pending.
        findViewById<ProgressBar>(R.id.progressBarTotal).apply {
            ViewUtils.setViewVisibilityAnimated(this, false, false)
        }
    }

    override fun onStart() {
        super.onStart()
    }
}
