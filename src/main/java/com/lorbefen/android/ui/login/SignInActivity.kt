/*
 * Signs a user in with email and password through Firebase Auth, then opens the salon list with
 * the signed-in UID. When the launching intent carries the "INTENT_FACEBOOK_LOGIN" extra, the
 * screen switches to a merge mode. In that mode it reads the current Facebook access token,
 * relabels the toolbar and button, and after email sign-in succeeds it links a Facebook credential
 * to that user. It opens the salon list only once the link succeeds. On failure the progress
 * overlay is hidden, and either handleSignInTask maps the Firebase exception type onto field
 * errors or a toast reports the failed link. loginMode and facebookToken are set in onCreate and
 * read later by the sign-in completion callback.
 */
package com.lorbefen.android.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.ForgotActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException

class SignInActivity : AppCompatActivity() {
    /**
     * Stays null in normal sign-in and becomes FACEBOOK_MERGE only when the Facebook extra is
     * present; the sign-in callback reads it to choose between linking and opening the salon list.
     */
    var loginMode : IntroActivity.LoginMode? = null
        private set
    /**
     * Captured once in onCreate in merge mode and may still be null there, in which case a
     * successful sign-in goes straight to the salon list.
     */
    var facebookToken: AccessToken? = null
        private set

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the current Facebook token is read below.
        FacebookSdk.sdkInitialize(this)
        setContentView(R.layout.activity_login_signin)
        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE
        // Merge mode hides the forgot-password link, shows the Facebook icon and description, and
        // relabels both the title and the confirm button.
        if (intent.hasExtra("INTENT_FACEBOOK_LOGIN")) {
            facebookToken = AccessToken.getCurrentAccessToken()
            LogUtils.log("SignInActivity : INTENT_FACEBOOK_LOGIN : mToken?.isExpired : ${facebookToken?.isExpired}")
            loginMode = IntroActivity.LoginMode.FACEBOOK_MERGE
            findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.auth_Connect_facebook)
            findViewById<ImageView>(R.id.sns_fb_ic).apply {visibility = View.VISIBLE}
            findViewById<TextView>(R.id.description).apply { visibility = View.VISIBLE }
            findViewById<TextView>(R.id.forgot_password).visibility = View.GONE
            findViewById<Button>(R.id.confirmButton).text = getString(R.string.auth_Connect_facebook)
        } else {
            findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.btn_Sign_in)
        }
        TextStyler(null, FontWeight.TITLE, findViewById<TextView>(R.id.toolbarTitle))
        findViewById<ImageView>(R.id.backBtn).apply {
            setSafeOnClickListener {
                finish()
            }
        }
        findViewById<Button>(R.id.confirmButton).setSafeOnClickListener {
            // When validateEmailInput rejects the email field, the click does nothing further.
            if (!ViewUtils.validateEmailInput(findViewById(R.id.employee_name), findViewById(R.id.name_layout))) return@setSafeOnClickListener
            val pwEdit = findViewById<TextInputEditText>(R.id.password)
            // The trimmed value is used only for this empty check. The sign-in call reads the
            // field again untrimmed, so "   " is rejected here while " abc " is sent with its
            // spaces.
            val password = pwEdit.text?.trim().toString()
            if (password.isEmpty()) {
                findViewById<TextInputLayout>(R.id.password_layout).error=getString(R.string.auth_exception_pw_invalid)
            } else {
                // The overlay stays shown and disabled while the request runs. It is hidden again
                // on sign-in failure or link failure; on success the activity finishes instead.
                findViewById<ConstraintLayout>(R.id.Progress).apply {
                    ViewUtils.setViewVisibilityAnimated(this, true,false)
                    isEnabled = false
                }
                //SignIn Firebase
                FirebaseAuth.getInstance()
                    .signInWithEmailAndPassword(findViewById<TextInputEditText>(R.id.employee_name).text.toString(), findViewById<TextInputEditText>(R.id.password).text.toString())
                    .addOnCompleteListener(this@SignInActivity, OnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // In merge mode a successful email sign-in does not open the salon
                            // list here; navigation only happens after the Facebook link succeeds.
                            // Without a token there is nothing to link, so the salon list opens.
                            if (loginMode == IntroActivity.LoginMode.FACEBOOK_MERGE && facebookToken != null) {
                                if (facebookToken != null) {
                                    // Turns the Facebook token string into a Firebase credential,
                                    // so the email account and the Facebook login end up on the
                                    // same Firebase user.
                                    val credential = FacebookAuthProvider.getCredential(facebookToken!!.token)
                                    linkFacebookCredential(credential)
                                }
                            } else {
                                openSalonList(getCurrentUid())
                            }
                        } else {
                            findViewById<ConstraintLayout>(R.id.Progress).apply {
                                ViewUtils.setViewVisibilityAnimated(this,false, false)
                            }
                            // Sets the field error that matches the failure type, after the
                            // overlay has been hidden.
                            handleSignInTask(task)
                            LogUtils.log(task.exception!!.localizedMessage)
                        }
                    })
            }
        }
        findViewById<TextInputEditText>(R.id.employee_name).apply {
            isFocusableInTouchMode
            requestFocus()
        }
        // Gaining focus clears the email error. Losing focus runs validateEmailInput again, which
        // is given the layout and so can show its own error.
        findViewById<TextInputEditText>(R.id.employee_name).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<TextInputLayout>(R.id.name_layout).error = ""
            } else {
                if (!ViewUtils.validateEmailInput(findViewById(R.id.employee_name), findViewById(R.id.name_layout))) {
                    return@setOnFocusChangeListener
                }
            }
        }
        findViewById<TextInputEditText>(R.id.password).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) Handler().postDelayed(Runnable {
                findViewById<TextInputLayout>(R.id.password_layout).error = ""
            }, 100)
        }

        findViewById<TextView>(R.id.forgot_password).setSafeOnClickListener {
            val intent = Intent(this@SignInActivity, ForgotActivity::class.java)
            // Passes the typed email to ForgotActivity only when the field is non-empty, so an
            // empty field starts it without the extra.
            if (findViewById<TextInputEditText>(R.id.employee_name).text.toString() != "") {
                intent.putExtra("EMAIL_STRING", findViewById<TextInputEditText>(R.id.employee_name).text.toString())
            }
            startActivity(intent)
        }
    }

    /**
     * 1. Link Facebook Sign-in credential
     */
    fun linkFacebookCredential(credential: AuthCredential) {
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        // Links to whichever user Firebase reports as current, which here is the one just signed
        // in by email. If there is no current user, the safe calls skip linking and no callback
        // runs.
        currentUser?.linkWithCredential(credential)?.addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                LogUtils.log("linkWithCredential:success")
                val user = task.result!!.user
                //링크 연결 완료후 페이스북 로긴이 활성화 되었습니다.
                showToast(getString(R.string.auth_Success_connect_facebook_enable_sign_in_with_facebook))
                LogUtils.log("signInWithCredential:success : ${user!!.uid}")
                // After a successful link the user is the same account, so the same UID is passed
                // on.
                openSalonList(getCurrentUid())
            } else {
                findViewById<ConstraintLayout>(R.id.Progress).apply {
                    ViewUtils.setViewVisibilityAnimated(this, false, false)
                }
                showToast(getString(R.string.auth_Connect_facebook_fail))
            }
        }
    }

    /**
     * 2. Open Salon List
     */
    fun openSalonList(uid: String) {
        // With CLEAR_TOP and SINGLE_TOP, an existing SalonListActivity in the task has the
        // activities above it cleared and receives this intent instead of a new instance being
        // created. finish() also removes this screen.
        Intent(this, SalonListActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_UID, uid)
            startActivity(this)
            finish()
        }
    }

    fun showToast(event: String) {
        toast(event)
    }

    /**
     * Show signed error message.
     */
    private fun handleSignInTask(task: Task<AuthResult>) {
        // Stays empty when the error code is neither of the two checked, so the email error is
        // cleared instead of set.
        var message = ""
        try {
            // Rethrows the task's exception so the catch clauses can pick a branch by type. The
            // specific Firebase types come before the general Exception catch.
            throw task.exception as Throwable
        } catch (e: FirebaseAuthInvalidCredentialsException) {
            // A credential error marks only the password field and returns early, skipping the
            // shared email-field tail below.
            findViewById<TextInputLayout>(R.id.password_layout).error=getString(R.string.auth_exception_pw_invalid)
            findViewById<TextInputEditText>(R.id.employee_name).clearFocus()
            findViewById<TextInputEditText>(R.id.password).clearFocus()
            return
        } catch (e: FirebaseAuthUserCollisionException) {
            // Reached when the email is already used by another account.
            message = getString(R.string.msg_Has_customer_with_same_email)
        } catch (e: FirebaseAuthInvalidUserException) {
            if (e.errorCode == "ERROR_USER_NOT_FOUND") {
                message = getString(R.string.auth_exception_not_found)
            } else if (e.errorCode == "ERROR_USER_DISABLED") {
                message = e.localizedMessage
            }
        } catch (e: Exception) {
            // Any other exception type gets a generic message on the email field and also returns
            // early.
            findViewById<TextInputLayout>(R.id.name_layout).error=getString(R.string.auth_exception_else)
            findViewById<TextInputEditText>(R.id.employee_name).clearFocus()
            findViewById<TextInputEditText>(R.id.password).clearFocus()
            return
        }
        // Shared tail for the collision and invalid-user cases, which both put their message on
        // the email field.
        findViewById<TextInputLayout>(R.id.name_layout).error=message
        findViewById<TextInputEditText>(R.id.employee_name).clearFocus()
        findViewById<TextInputEditText>(R.id.password).clearFocus()
    }

    /**
     * Called only after a successful sign-in or link, when Firebase has a current user.
     */
    private fun getCurrentUid(): String {
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser!!
        LogUtils.log("current login user UID ${currentUser.uid}")
        return currentUser.uid
    }

    companion object {
        /**
         * Key under which openSalonList passes the UID to SalonListActivity.
         */
        private const val EXTRA_UID = "UID"
    }
}
