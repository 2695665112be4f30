/*
 * Runs the login entry screen, connecting a Facebook login button and an Apple sign-in row to
 * Firebase Authentication, and opening the email sign-in and sign-up screens from two buttons. A
 * Firebase sign-in that succeeds by either provider goes through openSalonListActivity, which
 * passes the uid on and finishes this screen. Failures go through handleAuthException, which picks
 * a snackbar message or a merge-mode sign-in from the exception type. If a start intent or an
 * activity result carries SalonListActivity.LOGOUT_KEY set to true, signOutEverywhere clears
 * preferences, the Facebook session, the FCM instance id and the Firebase user. The screen also
 * builds terms and privacy links whose URLs depend on device language, and plays two intro
 * animations.
 */
package com.lorbefen.android.ui.login

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.App
import com.lorbefen.android.AuthConfig
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.facebook.FacebookSdk
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.OAuthProvider
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.FirebaseAuthWeakPasswordException
import com.google.firebase.iid.FirebaseInstanceId
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

/**
 * The companion's instance points to this activity from onCreate until onDestroy.
 */
class IntroActivity : BaseActivity() {
    /**
     * Taken when the activity is constructed and used by the Facebook path; the Apple path calls
     * FirebaseAuth.getInstance() again.
     */
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Created in init, so it exists before onCreate registers the login callback on it;
     * onActivityResult must forward results to it, or the Facebook callback never runs.
     */
    private val callbackManager: CallbackManager

    /**
     * These four values stay empty until setupTncText fills them. The link listeners read them at
     * click time, so they see whatever setupTncText last set.
     */
    var privacyLabel = ""
        private set
    var privacyUrl = ""
        private set
    var termsLabel = ""
        private set
    var termsUrl = ""
        private set

    init {
        callbackManager = CallbackManager.Factory.create()
    }

    /**
     * Exchanges a Facebook access token for a Firebase credential and signs in with it. Success
     * hands the Firebase uid to openSalonListActivity; failure hands task.exception to
     * handleAuthException.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        LogUtils.log("handleFacebookAccessToken:$token")

        val credential = FacebookAuthProvider.getCredential(token.token)
        // Passing this activity ties the listener to the activity's lifecycle.
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val user = auth.currentUser
                LogUtils.log("signInWithCredential:success : " + user!!.uid)

                openSalonListActivity(user.uid)
            } else {
                val exception = task.exception
                LogUtils.log("signInWithCredential:failure : $exception")
                handleAuthException(exception)
            }
        }
    }

    /**
     * Rethrows the exception so the catch clauses can choose by type.
     * FirebaseAuthWeakPasswordException is a subclass of FirebaseAuthInvalidCredentialsException,
     * so it must be caught first, although both branches show the same message. A null exception
     * makes the !! throw a NullPointerException, which the final branch catches and reports as
     * auth_exception_else.
     */
    private fun handleAuthException(exception: Exception?) {
        try {
            throw exception!!
        } catch (e: FirebaseAuthWeakPasswordException) {
            LogUtils.log(e.localizedMessage)
            showSnackbar(getString(R.string.auth_exception_pw_invalid))
        } catch (e: FirebaseAuthInvalidCredentialsException) {
            LogUtils.log(e.localizedMessage)
            showSnackbar(getString(R.string.auth_exception_pw_invalid))
        } catch (e: FirebaseAuthUserCollisionException) {
            LogUtils.log(e.localizedMessage)
            // A collision failure does not show a snackbar; it opens SignInActivity in FACEBOOK_MERGE
            // mode instead.
            openSignInActivity(LoginMode.FACEBOOK_MERGE)
        } catch (e: Exception) {
            LogUtils.log(e.localizedMessage)
            showSnackbar(getString(R.string.auth_exception_else))
        }
    }

    /**
     * The flags reuse a SignInActivity already on top and clear any activities above it. Only
     * FACEBOOK_MERGE adds the INTENT_FACEBOOK_LOGIN extra; DEFAULT and null send a plain intent.
     */
    private fun openSignInActivity(type: LoginMode?) {
        val intent = Intent(this, SignInActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        LogUtils.log("IntroActivity : openSignInActivity : type : " + type?.name)
        if (type == LoginMode.FACEBOOK_MERGE) intent.putExtra("INTENT_FACEBOOK_LOGIN", "INTENT_FACEBOOK_LOGIN")
        startActivity(intent)
    }

    private fun openSignUpActivity() {
        startActivity(Intent(this, SignUpActivity::class.java))
    }

    /**
     * Picks document URLs by device language. For example, "ko" selects the Korean pages, and any
     * other code, such as "en" or "ja", selects the English pages. The formatted btn_Tnc text gets
     * the terms label first and the privacy label second. The links match that text by label, so
     * each label must appear verbatim in it.
     */
    private fun setupTncText() {
        privacyLabel = getString(R.string.btn_Privacy_poilicy)
        termsLabel = getString(R.string.btn_Term_of_usage)
        val deviceLanguage = ViewUtils.getDeviceLanguageCode2()
        if (deviceLanguage == "ko") {
            privacyUrl = "http://privacy.app.example/privacy.html"
            termsUrl = "http://privacy.app.example/stipulation.html"
        } else {
            privacyUrl = "http://privacy.app.example/privacy_en.html"
            termsUrl = "http://privacy.app.example/stipulation_en.html"
        }
        val tncTextView = findViewById<TextView>(R.id.guideline_text)
        tncTextView.text = getString(R.string.btn_Tnc, termsLabel, privacyLabel)
        findViewById<TextView>(R.id.guideline_text).applyLinks(createTncLinks())
    }

    /**
     * Clears local state in this order: shared preferences, the Facebook session when one exists,
     * the FCM instance id on a separate thread, and last the Firebase user.
     */
    private fun signOutEverywhere() {
        val pref = getSharedPreferences(SalonMainActivity.PREFS_NAME, MODE_PRIVATE)
        if (pref != null) {
            LogUtils.log("IntroActivity : savedPref reset!")
            pref.edit().clear().apply()
        }

        if (AccessToken.getCurrentAccessToken() != null) {
            LogUtils.log("IntroActivity : Facebook login reset!")
            LoginManager.getInstance().logOut()
            // The Facebook logout is repeated through FacebookSdk with the application context, so it does not
            // depend on this activity's lifetime.
            FacebookSdk.sdkInitialize(applicationContext)
        }

        // deleteInstanceId blocks, so it runs on a new thread. Firebase sign-out below does not
        // wait for that thread to finish.
        Thread(ResetFcmTask).start()

        FirebaseAuth.getInstance().signOut()
        LogUtils.log("IntroActivity : signOut()")
    }

    /**
     * Builds two bold, black links that keep the same color when pressed. Each link passes its
     * label and URL to ViewUtils.openWebLink.
     */
    private fun createTncLinks(): List<Link> {
        val termsLink = Link(termsLabel).apply {
            setBold(true)
            setTextColor(R.color.backgroundBlack)
            setTextColorOfHighlightedLink(R.color.backgroundBlack)
            setTypeface(Typeface.DEFAULT_BOLD)
            setOnClickListener {
                ViewUtils.openWebLink(this@IntroActivity, termsLabel, termsUrl)
            }
        }
        val privacyLink = Link(privacyLabel).apply {
            setBold(true)
            setTextColor(R.color.backgroundBlack)
            setTextColorOfHighlightedLink(R.color.backgroundBlack)
            setTypeface(Typeface.DEFAULT_BOLD)
            setOnClickListener {
                ViewUtils.openWebLink(this@IntroActivity, privacyLabel, privacyUrl)
            }
        }
        return listOf(termsLink, privacyLink)
    }

    /**
     * Shared end point of every successful sign-in. The uid travels under UID_KEY. finish()
     * removes this screen, so going back does not return to the intro.
     */
    fun openSalonListActivity(uid: String) {
        LogUtils.log("openOnBoardingActivity : $uid")
        val intent = Intent(this, SalonListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra(UID_KEY, uid)
        startActivity(intent)
        finish()
    }

    /**
     * Anchors on root_layout, so it may only be called after setContentView.
     */
    fun showSnackbar(event: String) {
        Snackbar.make(findViewById<ConstraintLayout>(R.id.root_layout), event, Snackbar.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data)
        // Runs after the Facebook SDK has seen the result, so a login callback is dispatched
        // before any logout check.
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.log("IntroActivity : onActivityResult")

        // A result that carries the logout flag signs out everywhere.
        val extras = data?.extras
        // SalonListActivity에 접근하며 isLogout=true 설정된 경우
        if (extras != null && extras.getBoolean(SalonListActivity.LOGOUT_KEY)) {
            // Handles a logout request that arrives as a result rather than as a start intent.
            signOutEverywhere()
        }
    }

    /**
     * Order matters: the layout is set before any findViewById, the logout check runs before the
     * login buttons are wired, and the guideline TextStyler runs before setupTncText adds the
     * links.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // Hashes each signing certificate with SHA and Base64-encodes the digest; the hash is
        // logged only in dev builds.
        try {
            val info = packageManager.getPackageInfo(
                    "com.lorbefen.android", PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val mHash = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                if (App.isDevBuild) LogUtils.log("KeyHash: $mHash")
            }
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NoSuchAlgorithmException) {
        }

        // Published here and cleared in onDestroy.
        instance = this

        val extras = intent.extras
        // SalonListActivity에 접근하며 isLogout=true 설정된 경우
        if (extras != null && extras.getBoolean(SalonListActivity.LOGOUT_KEY)) {
            signOutEverywhere()
        }

        // The layout view with id login_button must be a Facebook LoginButton, or this cast
        // throws.
        val facebookLoginButton = findViewById<View>(R.id.login_button) as LoginButton

        try {
            // Requests only the email permission. An exception during setup is logged, and the
            // screen keeps loading without Facebook login.
            facebookLoginButton.setPermissions("email")
            // Callback registration
            facebookLoginButton.registerCallback(
                    callbackManager,
                    object : FacebookCallback<LoginResult> {
                        override fun onSuccess(loginResult: LoginResult) {
                            LogUtils.log("facebook:onSuccess:$loginResult")
                            // Only success continues the flow; cancel and error are logged without
                            // any message to the user.
                            handleFacebookAccessToken(loginResult.accessToken)
                        }

                        override fun onCancel() {
                            LogUtils.log("facebook:onCancel:")
                        }

                        override fun onError(exception: FacebookException) {
                            LogUtils.log("facebook:onError: $exception")
                        }
                    }
            )
            // Logs out any earlier Facebook session on every create, so each visit starts with no
            // Facebook user.
            LoginManager.getInstance().logOut()
            FacebookSdk.sdkInitialize(applicationContext)
        } catch (e: Exception) {
            LogUtils.log(e.localizedMessage)
        }

        val appleLoginButton = findViewById<TextView>(R.id.apple_login_btn)
        // Puts "Apple" into the btn_Continue_with_s template.
        appleLoginButton.text = String.format(getString(R.string.btn_Continue_with_s), "Apple")

        val appleState = UUID.randomUUID().toString()
        val appleAuthUrl = AuthConfig.INSTANCE.getAppleAuthUrl() +
                "?response_type=code&v=1.1.6&response_mode=form_post" +
                "&client_id=" + AuthConfig.INSTANCE.getAppleAuthPackage() +
                "&scope=" + AuthConfig.INSTANCE.getNameKey() +
                "&state=" + appleState +
                "&redirect_uri=" + AuthConfig.INSTANCE.getAuthHandlerUrl()

        // Builds an "apple.com" OAuth provider that asks for the name scope and sends the device
        // language as locale.
        findViewById<ConstraintLayout>(R.id.apple_login_layout).setOnClickListener {
            val provider = OAuthProvider.newBuilder("apple.com")
            provider.setScopes(listOf("name"))
            provider.addCustomParameter("locale", ViewUtils.getDeviceLanguageCode2())

            val firebaseAuth = FirebaseAuth.getInstance()
            // A pending result exists when an earlier provider flow is still running. In that case
            // the result is only logged and the salon list is not opened.
            val pendingResultTask = firebaseAuth.pendingAuthResult
            if (pendingResultTask != null) {
                pendingResultTask
                        .addOnSuccessListener(ApplePendingSuccessListener)
                        .addOnFailureListener(ApplePendingFailureListener)
            } else {
                LogUtils.log("Apple pending: null")
                // There's no pending result so you need to start the sign-in flow.
                firebaseAuth
                        .startActivityForSignInWithProvider(this@IntroActivity, provider.build())
                        .addOnSuccessListener(object : OnSuccessListener<AuthResult> {
                            override fun onSuccess(authResult: AuthResult) {
                                LogUtils.log("Apple activitySignIn: onSuccess :${authResult.user?.uid} -> ${authResult.user?.email}")
                                // If the result has no user or uid, nothing happens after the log
                                // line.
                                authResult.user?.uid?.let { uid -> openSalonListActivity(uid) }
                            }
                        })
                        .addOnFailureListener(object : OnFailureListener {
                            override fun onFailure(exception: Exception) {
                                LogUtils.log("Apple activitySignIn : onFailure : ${exception.localizedMessage}")
                                handleAuthException(exception)
                            }
                        })
            }
        }

        val appName = getString(R.string.title_Info_of_salon)
        val appNameView = findViewById<TextView>(R.id.textView)
        // Dev builds add " DEV" to the title, for example "<title> DEV".
        val appNameText = if (App.isDevBuild) "$appName DEV" else appName
        appNameView.text = appNameText

        // Over 5 seconds, image_layout shrinks to 75% and the comb rotates −20°, moves 160 down
        // and aligns to its parent's left with a −10 offset. Both animation sets start at once.
        com.github.florent37.kotlin.pleaseanimate.please(5_000L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<ConstraintLayout>(R.id.image_layout)).toBe{
                scale(0.75f, 0.75f)
            }
            animate(findViewById<ImageView>(R.id.imageComb)).toBe{
                rotated(-20f)
                translationY(160f)
                leftOfItsParent(-10f)
            }
        }.start()

        // Over 4 seconds, scale(-1f, 1f) mirrors the dryer horizontally while it rotates 10° and
        // aligns to its parent's bottom with a −120 offset.
        com.github.florent37.kotlin.pleaseanimate.please(4_000L, AccelerateDecelerateInterpolator()) {
            animate(findViewById<ImageView>(R.id.imageDryer)).toBe{
                rotated(10f)
                scale(-1f, 1f)
                bottomOfItsParent(-120f)
                translationZ(0f)
            }
        }.start()

        // The sign-in button opens SignInActivity in DEFAULT mode, which sends no extra.
        findViewById<Button>(R.id.signInButton).setSafeOnClickListener {
            openSignInActivity(LoginMode.DEFAULT)
        }

        findViewById<Button>(R.id.registerButton).setSafeOnClickListener {
            openSignUpActivity()
        }

        TextStyler(null, null, findViewById<TextView>(R.id.guideline_text))
        setupTncText()

        // Appends ".DEV" to the existing message text in dev builds.
        if (App.isDevBuild) {
            findViewById<TextView>(R.id.textView_message3).apply {
                text = text.toString() + ".DEV"
            }
        }

        // Applies bold weight to the three message views, after the dev suffix has been appended.
        TextStyler(null, FontWeight.BOLD, findViewById<TextView>(R.id.textView_message))
        TextStyler(null, FontWeight.BOLD, findViewById<TextView>(R.id.textView_message2))
        TextStyler(null, FontWeight.BOLD, findViewById<TextView>(R.id.textView_message3))
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the static reference so it does not hold a destroyed activity.
        instance = null
    }

    /**
     * Declared inside the activity, so it can only be called within this class; LinkBuilder
     * applies the link list to the receiver's current text.
     */
    fun TextView.applyLinks(links: List<Link>) {
        val builder = LinkBuilder.on(this)
        builder.addLinks(links)
        builder.build()
    }

    /**
     * Only logs a failed pending Apple result.
     */
    private object ApplePendingFailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
            LogUtils.log("Apple checkPending:onFailure : ${exception.localizedMessage}")
        }
    }

    /**
     * Only logs the pending Apple result; unlike the direct sign-in path, it does not open the
     * salon list.
     */
    private object ApplePendingSuccessListener : OnSuccessListener<AuthResult> {
        override fun onSuccess(authResult: AuthResult) {
            LogUtils.log("Apple checkPending:onSuccess:${authResult}")
        }
    }

    /**
     * A stateless object, so each logout starts a new Thread that runs this same instance.
     */
    private object ResetFcmTask : Runnable {
        override fun run() {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
                LogUtils.log("IntroActivity : FCM reset!")
            } catch (e: Exception) {
                LogUtils.log("IntroActivity : signOut() exception : $e.toString")
            }
        }
    }

    /**
     * Chooses whether openSignInActivity adds the Facebook merge extra.
     */
    enum class LoginMode {
        DEFAULT, FACEBOOK_MERGE
    }

    companion object {
        /**
         * Set only by onCreate and onDestroy; it is null when no IntroActivity is alive.
         */
        var instance: IntroActivity? = null
            private set

        /**
         * Key under which openSalonListActivity stores the signed-in uid.
         */
        val UID_KEY = "UID"

        /** SalonNewJoinActivity and SalonListActivity pass the signed-in uid under this extra key. */
        const val KEY_INTRO_CALLER = "KEY_INTRO_CALLER"
    }
}
