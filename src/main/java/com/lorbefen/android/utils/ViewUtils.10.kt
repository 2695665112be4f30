package com.lorbefen.android.utils

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lorbefen.android.R
import com.lorbefen.android.ui.SalonMainActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

fun validateEmailInput(textInput: TextInputEditText, inputLayout: TextInputLayout?): Boolean {
    val email = textInput.text.toString().trim()
    return when {
        // The text is trimmed first, so whitespace-only input counts as empty and fails.
        email.isNotEmpty() && (Patterns.EMAIL_ADDRESS.matcher(email).matches() || textInput.text.isNullOrEmpty()) -> {
            true
        }
        else -> {
            inputLayout?.error = textInput.context.getString(R.string.msg_Verify_email_type)
            // The error is cleared after 1000 ms, posted to the looper of the calling thread.
            Handler().postDelayed({ inputLayout?.error = "" }, 1000)
            false
        }
    }
}

// Get Display Size
/**
 * @param c used to extract the apps window service and get a point value representing the current screens height in pixels.
 * @return the screen height in pixels as an int.
 */
fun getScreenHeight(c: Context): Int {
    val wm = c
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y
}

fun getScreenWidth(c: Context): Int {
    val wm = c
        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.x
}

fun animateViewVisibility(view: View, show: Boolean) {
    if (!show) {
        view.apply {
            pivotY = 0f
            clipBounds
            // Slides up by the view's own height while fading. If the view has not been measured,
            // measuredHeight is 0 and it only fades.
            animate().translationYBy(-1 * measuredHeight.toFloat())
                .alpha(0f)
                .setInterpolator(j.d.a.b(j.d.a.a.QUAD_IN_OUT))
                .withEndAction {
                    // GONE is set only after the slide finishes, so the exit animation stays
                    // visible.
                    visibility = View.GONE
                }
        }
    } else {
        view.apply {
            visibility = View.VISIBLE
            // Starts one full height above its resting place, then slides down by the same amount
            // back to 0.
            translationY = -1 * measuredHeight.toFloat()
            alpha = 0f
            pivotY = 0f
            animate().translationYBy(measuredHeight.toFloat())
                .alpha(1f)
                .withStartAction {}
                .withEndAction {}
                .setListener(null)
        }
    }
}

fun showDelayedDialog(view: View?, titleString: String, bodyString: String, activity: AppCompatActivity) {
    // Posted 100 ms later; a null view means no popup is shown.
    Handler().postDelayed({ if (view != null) showHelpPopup(view, titleString, bodyString, "", activity, activity.window, activity, activity.lifecycle, "") }, 100)
}

fun checkEmailOrShowError(textInput: TextInputEditText, activity: AppCompatActivity) = when {
    textInput.text.toString().trim().isNotEmpty() && (Patterns.EMAIL_ADDRESS.matcher(textInput.text.toString().trim()).matches() || textInput.text.isNullOrEmpty()) -> {
        true
    }
    else -> {
        showDelayedDialog(textInput, activity.getString(R.string.msg_Please_check), textInput.context.getString(R.string.msg_Verify_email_type), activity)
        false
    }
}

fun circleReveal(targetView: View, sourceView: View, dispatcher: Int, isClicked: Boolean, isShow: Boolean) {

    val sourceWidth = sourceView.width
    val targetWidth = targetView.width
    // The centre of sourceView in its parent's coordinates; x and y include any translation.
    val cx = (sourceView.x + sourceView.width / 2).toInt()
    val cy = (sourceView.y + sourceView.height / 2).toInt()
    val finalRadius = targetView.height / 2

    try {
        val anim: Animator = if (isShow) {
            // Must be VISIBLE before the reveal starts, or the growing circle would not be drawn.
            targetView.visibility = View.VISIBLE
            // The radius grows from the source width to the target width; hiding reverses the two.
            ViewAnimationUtils.createCircularReveal(targetView, cx, cy, sourceWidth.toFloat(), targetWidth.toFloat()) // targetWidth
        } else {
            ViewAnimationUtils.createCircularReveal(targetView, cx, cy, targetWidth.toFloat(), sourceWidth.toFloat())
        }

        // make the view invisible when the animation is done

        anim.duration = 300
        anim.interpolator = g.m.a.a.b()

        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only hiding changes visibility at the end; a shown view stays VISIBLE.
                if (!isShow) {
                    targetView.visibility = View.GONE
                }
            }
        })
        anim.start()
    } catch (e: Exception) {
        Logger.log("commons : circleReveal EXCEPTION : ${e.localizedMessage}")
    }
}

fun captureScreenshot(activity: AppCompatActivity, targetView: View, sourceView: View?, subFilePath: String, fileName: String, commonCallback: ResultCallback) {
    val context = targetView.context
    Logger.log("getScreenshot Started ")

    val permissionsArray = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    j.g.b.b.f.c.a(activity, permissionsArray) {
        val bitmap = takeScreeshot(activity, targetView, sourceView)

        // A null bitmap invokes no callback at all, so callers get neither SUCCESS nor FAILED.
        if (bitmap != null) {
            if (saveScreenshot(subFilePath, fileName, bitmap)) {
                commonCallback.invoke(ActionCallback.ActionResults.SUCCESS)
            } else {
                commonCallback.invoke(ActionCallback.ActionResults.FAILED)
            }
        }
    }.a {
        // Runs when the storage permissions are not granted; the callback is not invoked.
        showToast(activity.getString(R.string.msg_No_External_Storage_permission), activity)
    }
}

fun toggleKeyboard(show: Boolean, sourceView: View) {

    val inputMethodManager = sourceView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    when (show) {

        true -> {
            // SHOW_FORCED toggles, so calling this while the keyboard is open can close it.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
        else -> {

            // Hiding needs the view's window token; a detached view has none.
            inputMethodManager.hideSoftInputFromWindow(sourceView.windowToken, 0)
        }
    } // end of when
} // end of toggle key mboard

fun setStatusBarPrimaryColor(activity: Activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
    }
}

private fun getNavigationBarHeight(window: Window): Int {
    var navigationBarHeight = 0

    // getRealMetrics is only available from API 17; below that the height is always 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        val metrics = DisplayMetrics()

        window.windowManager.defaultDisplay.getMetrics(metrics)
        val usableHeight = metrics.heightPixels
        window.windowManager.defaultDisplay.getRealMetrics(metrics)
        val realHeight = metrics.heightPixels

        // Real height includes the system bars and usable height does not, so the difference is
        // the bar; e.g. 2340 real - 2214 usable = 126 px. A zero or negative difference means no
        // bar is reported, so the result stays 0.
        if (realHeight > usableHeight) {
            navigationBarHeight = realHeight - usableHeight
        }
    }

    return navigationBarHeight
}

fun showSnackbar(event: String, parentView: View, duration: Int = Snackbar.LENGTH_SHORT) {
    val snackbar: Snackbar = Snackbar.make(parentView, event, duration)
    if (!snackbar.isShown) {
        val sbView: View = snackbar.view
        val sbText = sbView.findViewById<View>(R.id.snackbar_text) as TextView
        // The dimension is in pixels while textSize takes sp, so it is converted to keep the
        // intended size.
        sbText.textSize = parentView.context.pxToSp(parentView.context.resources.getDimension(R.dimen.list_2ndtext).toInt()).toFloat()
        snackbar.show()
    }
}

fun clearStatusBar(activity: Activity, shouldBlack: Boolean?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Only dark theme on API 23+ touches the flags; otherwise this does nothing.
        if (SalonMainActivity.isDarkTheme(activity)) {
            var flags = activity.window.decorView.systemUiVisibility
            Logger.log("clearStatusBar : flags (current) :${flags}")

            // XOR flips the light-status-bar flag rather than clearing it, so calling this twice
            // in a row restores the original icon colour.
            flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            Logger.log("clearStatusBar : flags :${flags}")

            activity.window.decorView.systemUiVisibility = flags

            val colorUItoUse = activity.getCompatColor(R.color.statusBarBackgroundOverlay)
            // Only an explicit true picks black; null and false use the overlay colour.
            activity.window.statusBarColor = if (shouldBlack == true) activity.getCompatColor(R.color.alwaysBlack) else colorUItoUse
        }
    }
}

fun getSoundResId(type: RewardType): Int {
    return when (type) {

        RewardType.RECEIPT_CHOP -> {
            R.raw.receipt_chop
        }
        RewardType.RECEIPT -> {
            R.raw.receipt_print
        }
        RewardType.COIN -> {
            R.raw.coin
        }
        else -> {
            // 0 means no sound resource for this type.
            0
        }
    }
}

fun showToast(event: String, activity: AppCompatActivity) {
    showToast(activity, event)
}

fun animateStatusBarColor(window: Window, startColor: Int?, endColor: Int, duration: Long? = null, alpha: Float? = null) {
    var sColor = window.statusBarColor
    if (startColor != null) sColor = startColor
    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
    valueAnimator.addUpdateListener {
        val progess = it.animatedFraction
        // The fraction runs from 0 to 1, so the colour moves from sColor at the start to endColor
        // at the end.
        val blended = blendColors(sColor, endColor, progess)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = blended
            if (progess == 100F) {
                setLightStatusBar(window.context as AppCompatActivity)
            }
        }
    }
    // With a duration the blend runs as an animation. Without one, a given alpha seeks the
    // animator to that fraction as a static blend. With neither, nothing changes.
    duration?.let { valueAnimator.setDuration(it).start() } ?: kotlin.run { alpha?.let { valueAnimator.setCurrentFraction(it) } }
}

fun animateStatusBarAndView(window: Window, view: View, startColor: Int?, endColor: Int, duration: Long? = null, alpha: Float? = null) {
    var sColor = window.statusBarColor
    if (startColor != null) sColor = startColor
    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
    valueAnimator.addUpdateListener {
        val progess = it.animatedFraction
        val blended = blendColors(sColor, endColor, progess)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = blended
            view.setBackgroundColor(blended)
            alpha?.let { a -> view.alpha = a }

            if (progess == 100F) {
                setLightStatusBar(window.context as AppCompatActivity)
            } else if (progess == 0F) {
                clearStatusBar(window.context as AppCompatActivity, true)
            }
        }
    }
    // Same dispatch as animateStatusBarColor: a duration animates, otherwise alpha seeks to a
    // fixed fraction, and with neither the status bar and view are left untouched.
    duration?.let { valueAnimator.setDuration(it).start() } ?: kotlin.run { alpha?.let { valueAnimator.setCurrentFraction(it) } }
}

fun getStatusBarHeight(context: Context): Int {
    var result = 0
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the resource is missing, leaving a height of 0.
    if (resourceId > 0) {
        result = context.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun getStatusBarHeightForActivity(view: View, activity: Activity): Int {
    var result = 0
    val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    // A missing resource id leaves the height at 0.
    if (resourceId > 0) {
        result = activity.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun setViewVisibilityAnimated(targetView: View, makeVisible: Boolean, animate: Boolean) {
    if (makeVisible) {
        targetView.apply {
            if (animate) {
                val animation = j.g.b.a.a.a.a(300L, AccelerateDecelerateInterpolator()) {
                    i(targetView).r { }
                }
                animation.t()
                animation.y {
                    // Only a GONE view is changed here, so an INVISIBLE view stays hidden until
                    // the end action.
                    if (targetView.visibility == View.GONE) targetView.visibility = View.VISIBLE
                }
                animation.x {
                    // Posted so the change runs after the current frame's pending work.
                    targetView.post { targetView.visibility = View.VISIBLE }
                }
            } else {
                // Posted so the change runs after pending layout on the view's queue.
                run { post { targetView.visibility = View.VISIBLE } }
            }
        } // end of set visibility
    } else {
        targetView.apply {
            if (animate) {

                val animation = j.g.b.a.a.a.a(500L, AccelerateDecelerateInterpolator()) {
                    i(targetView).r { }
                }
                animation.t()
                animation.x {
                    // GONE is applied only after the animation ends, so the view stays on screen
                    // while it runs.
                    targetView.post { targetView.visibility = View.GONE }
                }

            } else {
                // Posted, so the view is still visible until the queued runnable executes.
                run { post { targetView.visibility = View.GONE } }
            }
        }
    }
}
