/*
 * Drives the sign-up, sign-in and forgot-password screens through Robolectric, with each test
 * starting at the launcher while signed out. Each test first seeds an account with signUp and
 * signs out, so the launcher's next screen is the intro. fromIntro opens the chosen form from
 * there. submit types into the form and taps a button. The error and dialogMessage helpers read
 * back the field error or the latest dialog text. Each test checks the rejected inputs first and
 * then the accepted one, including which screen opens next and which UID it carries.
 */
package com.lorbefen.android.start

import android.app.Activity
import android.text.method.PasswordTransformationMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.lorbefen.android.AppTest
import com.lorbefen.android.R
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.activity.ForgotActivity
import com.lorbefen.android.ui.activity.OnBoardingActivity
import com.lorbefen.android.ui.login.SignInActivity
import com.lorbefen.android.ui.login.SignUpActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-up, sign-in and the password reset, from the intro screen a signed-out launch reaches. */
class AuthTest : AppTest() {

    /**
     * Starts the launcher and takes the intro it opens, taps the intro [button] and returns the
     * form that this tap starts.
     */
    private fun fromIntro(button: Int): Activity {
        val intro = next(start(MainActivity::class.java))
        tap(intro.findViewById(button))
        return next(intro)
    }

    /** Types into the form and taps [button], past the double-tap guard; a field's error shows for a second only. */
    private fun submit(screen: Activity, email: String, password: String?, button: Int) {
        // Both forms and the forgot screen use employee_name as their email field.
        screen.findViewById<TextView>(R.id.employee_name).text = email
        // A null password leaves the password field untouched, which suits the forgot screen
        // because it only asks for an email.
        password?.let { screen.findViewById<TextView>(R.id.password).text = it }
        idle(1100)
        tap(screen.findViewById(button), settle = 0)
    }

    /**
     * Returns null when the layout shows no error, so a cleared error reads as null rather than an
     * empty string.
     */
    private fun error(screen: Activity, layout: Int) = screen.findViewById<TextInputLayout>(layout).error?.toString()

    /**
     * Assumes the latest dialog is an AlertDialog whose message view is present, and fails with a
     * cast or null error otherwise.
     */
    private fun dialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun signUpCreatesTheAccountAndOpensTheProfile() {
        // Seeds an existing account for the duplicate-email case, then signs out so that the
        // launcher goes to the intro.
        signUp("start-used@example.com")
        FirebaseAuth.getInstance().signOut()
        val form = fromIntro(R.id.registerButton) as SignUpActivity
        assertTrue(form.findViewById<TextView>(R.id.password).transformationMethod is PasswordTransformationMethod)

        // The validation order is checked here: an empty email, then a 5-character password (one
        // short of the 6 minimum), then an email already in use, each on its own layout.
        submit(form, "", "secret12", R.id.registerButton)
        assertEquals("Check the email address", error(form, R.id.name_layout))
        submit(form, "start-new@example.com", "12345", R.id.registerButton)
        assertEquals("The password must have at least 6 characters", error(form, R.id.password_layout))
        submit(form, "start-used@example.com", "secret12", R.id.registerButton)
        assertEquals("An account with this email already exists", error(form, R.id.name_layout))
        // None of the rejected submits leaves anyone signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)

        submit(form, "start-new@example.com", "secret12", R.id.registerButton)
        assertEquals("start-new@example.com", FirebaseAuth.getInstance().currentUser!!.email)
        val profile = shadowOf(form).nextStartedActivity
        // A fresh account goes to the profile screen, and the UID extra is the new user's own.
        assertEquals(OnBoardingActivity::class.java.name, profile.component!!.className)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, profile.getStringExtra("UID"))
    }

    @Test
    fun signInWithTheRightPasswordOpensTheSalonList() {
        val uid = signUp("start-signin@example.com")
        FirebaseAuth.getInstance().signOut()
        val form = fromIntro(R.id.signInButton) as SignInActivity
        assertTrue(form.findViewById<TextView>(R.id.password).transformationMethod is PasswordTransformationMethod)

        // A wrong password marks the password layout, while an unknown email marks the email
        // layout.
        submit(form, "start-signin@example.com", "wrong-pw", R.id.confirmButton)
        assertEquals("The password is not correct", error(form, R.id.password_layout))
        submit(form, "start-nobody@example.com", "secret12", R.id.confirmButton)
        assertEquals("No account was found with this email", error(form, R.id.name_layout))
        assertNull(FirebaseAuth.getInstance().currentUser)

        submit(form, "start-signin@example.com", "secret12", R.id.confirmButton)
        val list = shadowOf(form).nextStartedActivity
        assertEquals(SalonListActivity::class.java.name, list.component!!.className)
        // The UID passed to the salon list matches the one signUp returned for the same account.
        assertEquals(uid, list.getStringExtra("UID"))
    }

    @Test
    fun forgotPasswordSendsTheResetMailOnlyToAnAccount() {
        signUp("start-forgot@example.com")
        FirebaseAuth.getInstance().signOut()
        val signIn = fromIntro(R.id.signInButton)
        // The email typed on the sign-in screen is carried over to the forgot screen's field.
        signIn.findViewById<TextView>(R.id.employee_name).text = "start-nobody@example.com"
        tap(signIn.findViewById(R.id.forgot_password))
        val forgot = next(signIn) as ForgotActivity
        assertEquals("start-nobody@example.com", forgot.findViewById<TextView>(R.id.employee_name).text.toString())

        submit(forgot, "start-nobody@example.com", null, R.id.registerButton)
        // An email with no account gets the same message as an invalid address.
        assertEquals("Check the email address", dialogMessage())
        submit(forgot, "start-forgot@example.com", null, R.id.registerButton)
        assertEquals("A mail to reset the password was sent", dialogMessage())
    }
}
