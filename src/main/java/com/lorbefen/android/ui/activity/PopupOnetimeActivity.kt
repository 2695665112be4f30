/*
 * Shows a one-time pop card as a slide-up popup over a dimmed backdrop, and removes that card's
 * record for the current employee once the popup reports success. onCreate reads the card from the
 * launch intent, pads the container, fades the touch_outside backdrop to half opacity, then after
 * half a second hands the card to ViewUtils.showOneTimePopup. A successful callback deletes the
 * employee's child under oneTimePopCardRef and closes the popup only when that delete completes.
 * Backdrop taps, the back key and onBackPressed all call dismissPopup, which fades the backdrop
 * out before finishing.
 */
package com.lorbefen.android.ui.activity

import org.jetbrains.anko.dip

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.confetti.DialogHelper
import com.lorbefen.android.model.OneTimePopCard
import com.lorbefen.android.utils.ActivityTransitions
import com.lorbefen.android.utils.HeightAnimator
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PopupOnetimeActivityArgs
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

class PopupOnetimeActivity : AppCompatActivity() {

    /**
     * Lazy, so the intent is parsed on first use in onCreate, when the activity's intent is
     * already set.
     */
    private val paramsLazy by lazy {
        PopupOnetimeActivityArgs.fromIntent(intent)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    private fun detachListeners19() {
        LogUtils.log("ReceiptActivity : detachListeners() ALL Detached")
    }


    private val params: PopupOnetimeActivityArgs
        get() {
            return paramsLazy
        }

    /**
     * Set once in onCreate from the launch arguments; while it is null the delayed popup is never
     * shown.
     */
    private var oneTimePopCard: OneTimePopCard? = null

    private var mediaPlayer: MediaPlayer? = null

    /**
     * The 50 ms fade to alpha 0 runs first, and the activity is finished only in its end action,
     * so the fade is visible before the window closes.
     */
    fun dismissPopup() {

        overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)
        findViewById<View>(R.id.touch_outside).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

        // Fade the outside area out, then close the popup
        val exitAnimation = com.github.florent37.kotlin.pleaseanimate.please(50L, AccelerateDecelerateInterpolator()) {
            animate(findViewById(R.id.touch_outside)).toBe{ alpha(0f) }
        }
        exitAnimation.start()
        exitAnimation.withEndAction {
            // The window's exit transition is cleared before supportFinishAfterTransition, and the
            // slide-down override is applied before finish.
            window.exitTransition = null
            supportFinishAfterTransition()
            ActivityTransitions.overrideSlideDownTransition(this@PopupOnetimeActivity)
            finish()
        }


    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismissPopup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the slide-up enter animation applies to this launch.
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_down_exit)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popup_onetime)


        HeightAnimator.start(this)

        ViewUtils.setLayoutNoLimits(window)


        oneTimePopCard = params.popCard


        val ctx: Context = applicationContext
        val requestManager: RequestManager = Glide.with(ctx)


        val spacingDp = 16
        val spacingPx = ViewUtils.dpToPx(spacingDp, this)


        // The top is always padded by 16 dp converted to pixels; the bottom is padded by the
        // navigation bar height only when hasSoftKeys returns false, otherwise it stays 0.
        if (ViewUtils.hasSoftKeys(this)) {
            findViewById<ConstraintLayout>(R.id.popup_container).setPadding(
                0,  // left
                spacingPx,  // top
                0,  // right
                0
            )
        } else {
            findViewById<ConstraintLayout>(R.id.popup_container).setPadding(
                0,  // left
                spacingPx,  // top
                0,  // right
                ViewUtils.getNavigationBarHeight(this)
            )
        }

        DialogHelper.attach(
            this
        )

        dip(ViewUtils.getScreenHeight(this) / 12)

        // Dim the outside area in after a short delay
        val enterAnimation = com.github.florent37.kotlin.pleaseanimate.please(700L, com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUAD_IN_OUT)) {
            animate(findViewById(R.id.touch_outside)).toBe{ alpha(.5f) }
        }
        enterAnimation.withStartDelay(500)
        enterAnimation.withEndAction {
        }
        enterAnimation.start()


        setSafeOnClickListener(findViewById(R.id.touch_outside)) {
            dismissPopup()
        }

        findViewById<NestedScrollView>(R.id.coupon_detail_scroll_layout).setNestedScrollingEnabled(false)

        // Local copy, because the mutable property cannot be smart-cast to non-null inside the
        // delayed lambda.
        val popCard = oneTimePopCard
        if (popCard != null) {
            LogUtils.log("PopupFragment : title : " + oneTimePopCard?.title + " -> " + oneTimePopCard?.image_url?.full)
            // The 500 ms delay matches the backdrop fade's start delay, so the popup appears as
            // the dimming begins.
            Handler().postDelayed({
                findViewById<View>(R.id.touch_outside).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                ViewUtils.showOneTimePopup(null, popCard, null, this@PopupOnetimeActivity, object : ResultCallback {
                    override fun onResult(success: Boolean, error: Any?) {
                        if (success) {
                            // Deletes the node keyed by the current employee's key; if
                            // oneTimePopCardRef() returns null the safe-call chain stops and the
                            // popup stays open.
                            DataService().oneTimePopCardRef()?.child(App.getEmployeePair().key)?.removeValue()?.addOnCompleteListener(object : com.google.android.gms.tasks.OnCompleteListener<Void?> {
                                override fun onComplete(task: com.google.android.gms.tasks.Task<Void?>) {
                                    task.isSuccessful
                                    // Runs whether or not the removal task succeeded, since only
                                    // its completion is awaited.
                                    dismissPopup()
                                }
                            })
                        }
                    }
                })
            }, 500)
        }
    }

    /**
     * Repeats the slide-down override so finishing by any path ends with the same exit animation.
     */
    protected override fun onDestroy() {
        super.onDestroy()

        detachListeners19()

        window.exitTransition = null
        supportFinishAfterTransition()
        ActivityTransitions.overrideSlideDownTransition(this@PopupOnetimeActivity)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Override the back button
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            LogUtils.log("onKeyDown Called")
            dismissPopup()

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Stops playback only while playing, then runs detachListeners19, which only logs.
        mediaPlayer?.let {
            if (it.isPlaying) {
                mediaPlayer?.stop()
            }
        }
        detachListeners19()
    }

    override fun onResume() {
        super.onResume()
    }
}
