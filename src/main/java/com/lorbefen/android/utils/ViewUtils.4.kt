package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.widget.SwipeDirection
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.widget.popup.PopupAnimator
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.math.min

object ViewUtils {

    // true while a help popup is being shown, so a second one is not opened
    private var popupShowing = false

    /**
     * Android can report Indonesian as "in", so that code is mapped to "id". For Spanish,
     * Portuguese and Chinese, only the listed country keeps the bare code, and any other country
     * gets the regional variant. For example, ("es", "MX") gives "es-419" and ("pt", "PT") gives
     * "pt".
     */
    fun mapLanguageCode(languageCode: String, countryCode: String): String {
        return when (languageCode) {
            "en" -> if (countryCode == "GB") "en-UK" else languageCode
            "fr" -> if (countryCode == "CA") "fr-CA" else languageCode
            "es" -> if (countryCode == "ES") "es" else "es-419"
            "pt" -> if (countryCode == "PT") "pt" else "pt-BR"
            "zh" -> if (countryCode == "CN") "zh" else "zh-TW"
            "in" -> "id" // legacy language code for Indonesian
            else -> languageCode
        }
    }



    fun showHelpPopup(
        sourceView: View,
        title: String,
        body: String,
        button: String,
        context: Context,
        window: Window,
        activity: AppCompatActivity,
        lifecycle: Lifecycle,
        videoId: String
    ) {
        val popupWidth: Int
        val popupHeight: Int
        val x1: Int
        val y1: Int
        val w1: Int
        val h1: Int

        context.resources.getColor(R.color.colorAccent)
        ContextCompat.getColorStateList(context, R.color.colorAccent)

        if (sourceView is ImageView) {
            val imageView = sourceView
            imageView.setColorFilter(
                context.getColorCompat(com.lorbefen.android.R.color.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
            imageView.backgroundTintList =
                ContextCompat.getColorStateList(context, R.color.backgroundBlack)
            imageView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
        } else {
            sourceView.backgroundTintMode = PorterDuff.Mode.SRC_IN
        }
        // The source view is tinted before this check, so a tap made while a popup is already open
        // still recolours the icon. No second popup is opened in that case.
        if (popupShowing) return
        // Nothing in this function sets the flag back to false, so once one popup has been shown,
        // later calls return at this check.
        popupShowing = true
        val dialog =
            LayoutInflater.from(context).inflate(R.layout.popup_simple_youtube, null)
        val youTubePlayerView =
            dialog.findViewById<YouTubePlayerView>(R.id.VideoPlayer)
        val hideTheseViews = arrayOf<View>()
        val viewVisibilityHolder =
            ViewVisibilityHolder(activity, *hideTheseViews)
        animateCornerRadius(dialog, 32f, 32f)
        val dialogTitle = dialog.findViewById<TextView>(R.id.DialogTitle)
        dialogTitle.text = title
        val dialogMessage = dialog.findViewById<TextView>(R.id.DialogMessage)
        dialogMessage.text = body
        TextStyler(
            null,
            null,
            dialog.findViewById<TextView>(R.id.DialogTitle)
        )
        TextStyler(
            null,
            null,
            dialog.findViewById<TextView>(R.id.DialogMessage)
        )
        // Only the empty string hides the dismiss button. A blank string made of spaces still
        // shows it.
        if (button == "") {
            val dismissView = dialog.findViewById<TextView>(R.id.DialogDismiss)
            dismissView.visibility = View.GONE
        }
        // Without a video id the player is hidden and no listener is attached, so the player
        // callbacks below never run.
        if (videoId.isEmpty()) {
            val playerView = dialog.findViewById<View>(R.id.VideoPlayer)
            playerView.visibility = View.GONE
        } else {
            lifecycle.a(youTubePlayerView)
            youTubePlayerView.playerUiController.k(false)
            youTubePlayerView.k(object : j.m.a.i.a.g.a() {
                override fun h(youTubePlayer: j.m.a.i.a.e, state: j.m.a.i.a.d) {
                    super.h(youTubePlayer, state)
                    // The player controls are shown only once the player is unstarted or cued, and
                    // are hidden while its state is unknown.
                    if (state === j.m.a.i.a.d.UNKNOWN) {
                        youTubePlayerView.playerUiController.c(false)
                        youTubePlayerView.playerUiController.k(false)
                    }
                    if (state === j.m.a.i.a.d.UNSTARTED) {
                        youTubePlayerView.playerUiController.c(true)
                        youTubePlayerView.playerUiController.k(true)
                    }
                    if (state === j.m.a.i.a.d.VIDEO_CUED) {
                        youTubePlayerView.playerUiController.c(true)
                        youTubePlayerView.playerUiController.k(true)
                    }
                }

                override fun i(youTubePlayer: j.m.a.i.a.e) {
                    App.logScreenClick(ScreenName.help_video, activity, App.currentSalonPair.key)
                    // Loading starts at 0 seconds each time the player reports it is ready.
                    youTubePlayer.f(videoId, 0f)
                    youTubePlayerView.playerUiController.k(true)
                    LogUtils.logger.log("onHelpTipClick : VideoID : " + videoId)

                    // define links where to place the player view
                    val constraintLayout =
                        dialog.findViewById<View>(R.id.poptip_youtube) as ConstraintLayout
                    // The compact layout is captured from the live layout, and the fullscreen
                    // layout is read from a separate resource. Between them, arrangePlayerViews
                    // can switch the player's placement.
                    val constraintSetSmall = ConstraintSet()
                    constraintSetSmall.g(constraintLayout)
                    val constraintSetFullscreen = ConstraintSet()
                    constraintSetFullscreen.f(context, R.layout.popup_simple_youtube_full)

                    arrangePlayerViews(
                        youTubePlayerView,
                        activity,
                        viewVisibilityHolder,
                        dialog,
                        window,
                        constraintLayout,
                        constraintSetSmall,
                        constraintSetFullscreen
                    )
                }
            })
        }
        val displayMetrics = DisplayMetrics()
        // Screen size comes from the default display metrics, which on many devices exclude the
        // system bars.
        val display = window.windowManager
        display.defaultDisplay.getMetrics(displayMetrics)
        window.setBackgroundDrawableResource(R.drawable.color_gradient)
        w1 = displayMetrics.widthPixels
        h1 = displayMetrics.heightPixels
        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        x1 = location[0]
        y1 = location[1]
        val w2 = sourceView.width
        val h2 = sourceView.height
        dialog.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        popupWidth = dialog.measuredWidth
        popupHeight = dialog.measuredHeight
        var x2 = 0
        var y2 = 0

        // 1. adjust the width and height to prevent oversize
        val maxAllowedWidth = w1 * 5 / 6
        val maxAllowedHeight = h1 * 2 / 3
        val finalPopupWidth =
            if (popupWidth > maxAllowedWidth) maxAllowedWidth else popupWidth
        val finalPopupHeight =
            if (popupHeight > maxAllowedHeight) maxAllowedHeight else popupHeight
        // This starting value is replaced below on every path, both for RTL and for LTR.
        x2 = w2 / 2
        y2 = finalPopupHeight / 2
        // Both divisions are integer divisions done before toFloat, so they are 0 whenever the
        // source view is smaller than the popup. For example, 48 / 600 gives 0, so the scale
        // animations start from 0f.
        val w2Scale = (w2 / finalPopupWidth).toFloat()
        val h2Scale = (h2 / finalPopupHeight).toFloat()
        val depthAmt = min(w2Scale, h2Scale)

        // calculate x2 and y2
        // approx 2 dp gap
        val offset = dpToPx(2, dialog.context)
        val padding = dpToPx(16, dialog.context)
        val configuration = context.resources.configuration
        // check for padding at bottom and top
        if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In RTL layouts the popup ignores the source position and uses only the screen width,
            // popup width and padding. With w1 = 1080, width 900 and padding 48, x2 is -132.
            x2 = finalPopupWidth - w1 + padding
        } else {
            // The source is too close to the left edge. The popup sits at the padding if it fits
            // there with padding on both sides, and is centred otherwise.
            if (x1 + offset <= padding) { // make sure its on screen
                if (padding + finalPopupWidth <= w1 - padding) {
                    x2 = padding // try position it further away
                } else {
                    x2 = (w1 - finalPopupWidth) / 2 // center it
                }
            } else if (x1 + offset + finalPopupWidth >= w1 - padding) {
                x2 =
                    w1 - (padding + finalPopupWidth) - w2 - offset // try position it left
                if (x2 < padding) { // if off screen position it center
                    x2 = (w1 - finalPopupWidth) / 2
                }
            } else {
                x2 = x1 + offset
            }
        }
        // The source is above the top padding. The popup goes below the source unless it would
        // then cross the bottom padding, in which case it tries above and finally falls back to
        // vertical centring.
        if (y1 + offset < padding) { // keep top padding
            if (y1 + h2 + offset + finalPopupHeight > h1 - padding) {
                y2 = y1 - offset // try position it above
                if (y1 - offset + finalPopupHeight > h1 - padding) { // if off screen position it center
                    y2 = h1 / 2 - finalPopupHeight / 2
                }
            } else {
                y2 = y1 + h2 + offset
            }
        } else if (y1 + offset + finalPopupHeight > h1 - padding) {
            y2 =
                h1 - (padding + finalPopupHeight) // try position it higher
        } else {
            y2 = y1 + offset // position it lower
        }
        // Pivots are in pixels, so 0.5f means half a pixel from the top-left corner, not the
        // centre of the popup.
        val xCenter = 0.5f
        val yCenter = 0.5f
        LogUtils.logger.log("onEventClick: width: " + w1 + ", height : " + h1 + " \t w1: " + w2 + ", h1 : " + h2)
        LogUtils.logger
            .log("onEventClick: x1: " + x1 + ", y1 : " + y1 + " \t w1: " + w2 + ", h1 : " + h2)
        LogUtils.logger.log("onEventClick: x2: " + x2 + ", y2 : " + y2 + " \t w2: " + finalPopupWidth + ", h2 : " + finalPopupHeight)
        val sizeAnimator =
            ValueAnimator.ofFloat(depthAmt, 1.0f)
        val scaleAnimator = ValueAnimator.ofFloat(depthAmt, 1.0f)
        sizeAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            dialog.scaleX = scale
        }
        scaleAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            dialog.scaleY = scale
        }
        // The popup moves from the source's on-screen position to the computed x2 and y2 while
        // scaling up to full size. The overshoot interpolator can take the values briefly past
        // their targets.
        val moveRightAnimator = ValueAnimator.ofFloat(
            x1.toFloat(),
            x2.toFloat()
        )
        val moveUpAnimator = ValueAnimator.ofFloat(
            y1.toFloat(),
            y2.toFloat()
        )
        moveRightAnimator.addUpdateListener { animation ->
            val moveRight = animation.animatedValue as Float
            dialog.translationX = moveRight
        }
        moveUpAnimator.addUpdateListener { animation ->
            val moveUp = animation.animatedValue as Float
            dialog.translationY = moveUp
        }
        // This alpha animator is created but is not added to the set below, so it never runs.
        val fadeInAnimator =
            ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        dialog.pivotX = xCenter
        dialog.pivotY = yCenter
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            moveRightAnimator,
            moveUpAnimator,
            sizeAnimator,
            scaleAnimator
        )
        animatorSet.interpolator = OvershootInterpolator()
        animatorSet.duration = 300
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dialog.pivotX = xCenter
                dialog.pivotY = yCenter
                setLightStatusFlag(false)
            }
        })
        animatorSet.start()

        // Smart popup
        val yepAnimation = PopupAnimator(context)
        yepAnimation.h(dialog)
        yepAnimation.e(
            x1.toFloat(),
            y1.toFloat(),
            w2Scale.toFloat(),
            h2Scale.toFloat()
        )
        yepAnimation.c(
            0.02f
        )
        // Both dismiss paths, tap and swipe, release the player, restore the help-icon tint and
        // play the source view's alpha and scale animation. Any change made to one should be made
        // to the other.
        yepAnimation.f(object : ViewClickListener {
            override fun a(view: View) {
                youTubePlayerView.release()
                if (sourceView is ImageView) {
                    sourceView.setColorFilter(null)
                    sourceView.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.helpBG)
                    sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
                }
                animateAlphaAndScale(sourceView, 0.99f, 1.0f, true)
            }
        })
        yepAnimation.g(object : ViewDirectionListener {
            override fun a(view: View, direction: SwipeDirection) {
                youTubePlayerView.release()
                if (sourceView is ImageView) {
                    sourceView.setColorFilter(null)
                    sourceView.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.helpBG)
                    sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
                }
                animateAlphaAndScale(sourceView, 0.99f, 1.0f, true)
            }
        })
        // The boolean passes whether a video is present, which is the same check used to hide the
        // player above.
        yepAnimation.a(videoId.isNotEmpty()).w(context)
    }

    /**
     * ContextCompat supplies the themed color lookup on all API levels, which avoids the
     * deprecated Resources.getColor(int).
     */
    fun Context.getColorCompat(@ColorRes id: Int) = ContextCompat.getColor(this, id)

}
