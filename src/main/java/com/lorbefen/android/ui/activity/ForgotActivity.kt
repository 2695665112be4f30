/*
 * Lets the user request a Firebase password-reset email for an address, optionally prefilled from
 * the launching intent. All the work is set up in onCreate. The submit button checks the input,
 * shows a progress bar and sends the reset request. On success, a confirmation dialog closes the
 * screen. On failure, the progress bar is hidden and a message dialog appears, and the screen
 * stays open for another try.
 */
package com.lorbefen.android.ui.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.activity_login_forgot_pw.*

class ForgotActivity : BaseActivity() {
    // Holds the address passed in by the caller; it stays empty when no extra is given, so the
    // field starts blank.
    private var email: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_forgot_pw)

        ViewUtils.setNavigationBarLightIcons(toolbarTitle)

        ViewUtils.expandTouchArea(backBtn, 400)
        // Tapping the enlarged back button only finishes this activity, with no request sent.
        backBtn.setSafeOnClickListener {
            finish()
        }

        toolbarTitle.text = getString(R.string.title_Reset_Password)


        // The shared toolbar's settings button is hidden on this screen.
        settingBtn.visibility = View.GONE


        //Get Email
        if (intent.hasExtra("EMAIL_STRING")) {
            // The extra is read as a Serializable and cast to String, so a non-String value under
            // this key throws ClassCastException.
            email = intent.getSerializableExtra("EMAIL_STRING") as String
            employee_name.setText(email)
        }


        // Focus goes to the field so the user can type or correct the address at once.
        employee_name.requestFocus()

        registerButton.setSafeOnClickListener {
            // When validation returns false the click ends here: no request is sent and the
            // progress bar stays hidden.
            if (!ViewUtils.validateEmailInput(
                    employee_name,
                    ID_EditText_Container_Email
                )
            ) {
                return@setSafeOnClickListener
            }

            ViewUtils.setViewVisibilityAnimated(progressBarTotal, true, false)


            val firebaseAuth = FirebaseAuth.getInstance()
            // getInstance returns the same default instance, so this language setting also applies
            // to the request sent below.
            firebaseAuth.useAppLanguage()


            // The current field text is sent, not the prefilled email field, so edits made after
            // prefill are used.
            FirebaseAuth.getInstance()
                .sendPasswordResetEmail(employee_name.text.toString())
                .addOnCompleteListener(OnCompleteListener {

                    // Only success is handled here; failures reach the failure listener below,
                    // which hides the progress bar itself.
                    if (it.isSuccessful) {
                        ViewUtils.setViewVisibilityAnimated(progressBarTotal, false, false)
                        guideline_text.text = getString(R.string.msg_forgot_pw_success)
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                        builder.setTitle("")
                        builder.setMessage(getString(R.string.msg_forgot_pw_success))
                        builder.setPositiveButton(R.string.btn_Confirm, DialogInterface.OnClickListener { dialog, id ->

                            finish()
                        })
                        // Any dismissal, including back or an outside tap, also finishes the
                        // screen.
                        builder.setOnDismissListener {
                            finish()
                        }
                        val dialog = builder.create()
                        dialog.show()
                    }
                }).addOnFailureListener(OnFailureListener {
                // The screen stays open: this dialog's button and dismiss do nothing, so the user
                // can correct the address and retry.
                ViewUtils.setViewVisibilityAnimated(progressBarTotal, false, false)
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle("")
                builder.setMessage(getString(R.string.msg_Verify_email_type))
                builder.setPositiveButton(R.string.btn_Confirm, DialogInterface.OnClickListener { dialog, id ->
                })
                builder.setOnDismissListener {
                }
                val dialog = builder.create()
                dialog.show()
            })
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }


}
