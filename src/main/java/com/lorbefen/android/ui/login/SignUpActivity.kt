/*
 * Runs the email-and-password sign-up screen. A register tap clears the old errors and checks the
 * email with ViewUtils and the password length; only then does it show the progress bar and call
 * Firebase to create the account. On success it reads the new user's UID and opens
 * OnBoardingActivity with that UID, closing this screen. On failure it hides the progress bar and
 * shows a message under the email or password field, based on the exception type. Focus listeners
 * clear a field's error when it gains focus and check the field again when it loses focus.
 */
package com.lorbefen.android.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.facebook.CallbackManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.android.gms.tasks.Task

class SignUpActivity : AppCompatActivity() {

    private val auth: FirebaseAuth

    init {
        this.auth = FirebaseAuth.getInstance()
        CallbackManager.Factory.create()
    }

    public override fun onStart() {
        super.onStart()
        auth.currentUser
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_signup)
        //view_SettingBtn
        findViewById<ImageView>(R.id.settingBtn).visibility = View.GONE
        findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.btn_Sign_up)

        //view_BackBtn
        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            // Back reports RESULT_OK to whichever activity started this screen, then closes it.
            setResult(Activity.RESULT_OK)
            finish()
        }

        //view_RegisterBtn
        findViewById<Button>(R.id.registerButton).setSafeOnClickListener {
            // Clearing focus and resetting both errors means a new attempt never shows messages
            // left over from the last one.
            findViewById<TextInputEditText>(R.id.employee_name).clearFocus()
            findViewById<TextInputEditText>(R.id.password).clearFocus()
            findViewById<TextInputLayout>(R.id.name_layout).error = ""
            findViewById<TextInputLayout>(R.id.password_layout).error = ""

            val etEmail = findViewById<TextInputEditText>(R.id.employee_name)
            // A false result ends the click here, so no account request is sent for a bad email.
            if (!ViewUtils.validateEmailInput(
                    etEmail,
                    findViewById(
                        R.id.name_layout
                    )
                )
            )
                return@setSafeOnClickListener
            val password = findViewById<TextInputEditText>(R.id.password)
            // Any length under 6 fails this check. For example, "abc12" has 5 characters and is
            // rejected, while "abc123" passes.
            if (password.text.toString().isEmpty() || password.text.toString().length < 6) {
                findViewById<TextInputLayout>(
                    R.id.password_layout
                ).error = getString(R.string.msg_Password_must_be_over_6_digits)
                return@setSafeOnClickListener
            }
            // The bar is shown before the async call and hidden again only on failure. On success
            // the activity finishes while the bar is still visible.
            ViewUtils.setViewVisibilityAnimated(findViewById(R.id.progressBarTotal), true, false)
            // Because this listener is tied to the activity, the Tasks API removes it when the
            // activity stops, so a result that arrives later is not delivered here.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(etEmail.text.toString(), password.text.toString()).addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {      // Sign-up success, continue with the signed-in user's UID
                    // A successful create signs the new user in, which is why the current user can
                    // be read right away.
                    openOnBoardingActivity2(fetchCurrentUserUid())
                } else { // If sign-up fails, display a message to the user.
                    ViewUtils.setViewVisibilityAnimated(findViewById(R.id.progressBarTotal), false, false)
                    showSignUpError(task)
                }
            }

        }
        //view_InputID
        findViewById<TextInputEditText>(R.id.employee_name).isFocusableInTouchMode
        findViewById<TextInputEditText>(R.id.employee_name).requestFocus()
        findViewById<TextInputEditText>(R.id.employee_name).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {//clear的時候移除warning
                findViewById<TextInputLayout>(R.id.name_layout).error = ""
            } else {
                // On losing focus the email is checked again. The returned result only ends the
                // listener early.
                val etEmail = findViewById<TextInputEditText>(R.id.employee_name)
                if (!ViewUtils.validateEmailInput(
                        etEmail,
                        findViewById(
                            R.id.name_layout
                        )
                    )
                )
                    return@setOnFocusChangeListener
            }
            findViewById<TextInputEditText>(R.id.password).setOnFocusChangeListener { _, mHasFocus ->
                if (mHasFocus)         //clear的時候移除warning
                    findViewById<TextInputLayout>(
                        R.id.password_layout
                    ).error = ""
                else if ((findViewById<TextInputEditText>(
                        R.id.password
                    ).text.toString().length < 6)
                )
                    // Losing focus with fewer than 6 characters shows the length error, and that
                    // includes an empty field.
                    findViewById<TextInputLayout>(
                        R.id.password_layout
                    ).error = getString(R.string.msg_Password_must_be_over_6_digits)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun fetchCurrentUserUid(): String {
        val auth = FirebaseAuth.getInstance()
        val currentLoginUserUid = auth.currentUser
        // The !! throws if no user is signed in, so this should only be called after sign-up has
        // succeeded.
        LogUtils.log("current login user UID ${currentLoginUserUid!!.uid}")
        return currentLoginUserUid.uid
    }

    private fun showSignUpError(task: Task<AuthResult>) {
        // Branches that set an error themselves return early, so the assignment at the end of the
        // method never overwrites them.
        val errorMessage = when (task.exception) {
            is com.google.firebase.auth.FirebaseAuthInvalidCredentialsException -> {
                // Firebase's invalid-credential errors, which include its weak-password subtype,
                // are shown under the password field.
                findViewById<TextInputLayout>(R.id.password_layout).error =
                    getString(R.string.auth_exception_pw_invalid)
                return
            }
            is FirebaseAuthUserCollisionException -> {
                // The email is already used by an existing account.
                getString(R.string.msg_Has_customer_with_same_email)
            }
            is FirebaseAuthInvalidUserException -> {
                val exception = task.exception as FirebaseAuthInvalidUserException
                // The error codes are compared as literal strings. Any code other than these two
                // clears the email error and shows nothing.
                if (exception.errorCode == "ERROR_USER_NOT_FOUND")
                    getString(R.string.auth_exception_not_found)
                else if (exception.errorCode == "ERROR_USER_DISABLED")
                    exception.localizedMessage
                else {
                    findViewById<TextInputLayout>(
                        R.id.name_layout
                    ).error = ""
                    return
                }
            }
            else -> {
                // Any other exception, and a missing one, gets a generic message under the email
                // field.
                findViewById<TextInputLayout>(
                    R.id.name_layout
                ).error = getString(R.string.auth_exception_else)
                return
            }
        }
        // This is reached only from the collision branch and the two matched invalid-user codes.
        findViewById<TextInputLayout>(R.id.name_layout).error = errorMessage
    }

    fun openOnBoardingActivity2(uid: String) {
        LogUtils.log("SignUpActivity :openOnBoardingActivity() : $uid ")
        val intent = Intent(this, OnBoardingActivity::class.java)
        // OnBoardingActivity has to read the UID with this same "UID" key.
        intent.putExtra(UID_EXTRA_KEY, uid)
        startActivity(intent)
        // Finishing here removes sign-up from the back stack, so Back from onboarding does not
        // return to this screen.
        finish()
    }

    companion object {
        private const val UID_EXTRA_KEY = "UID"
    }
}
