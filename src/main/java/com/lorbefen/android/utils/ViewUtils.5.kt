package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.lorbefen.android.R
import com.lorbefen.android.model.AuthWebLink
import com.lorbefen.android.widget.SwipeDirection
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.widget.dialog.PopupAnimator
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.math.min

object ViewUtils {

    private var popupShowing = false

    fun getColor2(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

    /**
     * Shows the notice popup, growing it out of [sourceView]. With a [link] the latest and current
     * versions are looked up and shown; with a non-empty [videoId] the video is loaded in the popup.
     */
    fun showUpdateNoticePopup(
        sourceView: View,
        smallTitle: String? = null,
        title: String,
        body: String,
        button: String,
        link: String?,
        extra: String?,
        callback: Unit?,
        context: Context,
        window: Window,
        activity: AppCompatActivity,
        lifecycle: Lifecycle,
        videoId: String
    ) {

        // A second call while the flag is set does nothing. Nothing in this object ever sets
        // popupShowing back to false, so after the first call every later call on this object
        // returns here.
        if (popupShowing) {
            return
        }
        popupShowing = true

        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_notice, null)

        val popupLayout = popupView.findViewById<RoundedRelativeLayout>(R.id.poptip_layout)
        val smallTitleView = popupView.findViewById<TextView>(R.id.poptip_title_sml)
        val titleView = popupView.findViewById<TextView>(R.id.poptip_title)
        val descriptionView = popupView.findViewById<TextView>(R.id.poptip_body_content)
        val popupButton = popupView.findViewById<LinearLayout>(R.id.updateButtonLayout)
        val popupButtonText = popupView.findViewById<TextView>(R.id.updateButtonText)
        val popupLink = popupView.findViewById<TextView>(R.id.latest_ver)
        val popupLinkTap = popupView.findViewById<TextView>(R.id.current_ver)
        val popupMaybeLater = popupView.findViewById<TextView>(R.id.exitButtonText)

        smallTitle?.let {
            smallTitleView.text = smallTitle
        }
        titleView.text = title
        descriptionView.text = body

        TextStyler(null, null, smallTitleView)
        TextStyler(null, null, titleView)
        TextStyler(null, null, descriptionView)

        // The "maybe later" action finishes the whole activity, not just the popup. It is only
        // wired up when a link is present; otherwise it is hidden, along with both version labels.
        if (link != null) {
            // looks up the latest and the current version
            val linkHandler = j.r.a.a(activity)
            linkHandler.d(object : j.r.a.a.a_2 {
                override fun a(result: j.r.a.a.b) {
                    popupLink.text = result.a()
                    popupLinkTap.text = result.b()
                    popupButtonText.setSafeOnClickListener {
                        result.c()
                    }
                }
            })
            linkHandler.execute()
            popupMaybeLater.setSafeOnClickListener {
                activity.finish()
            }
        } else {
            popupMaybeLater.visibility = View.GONE
            popupLink.visibility = View.GONE
            popupLinkTap.visibility = View.GONE
        }

        // An empty button label hides the whole button row. Any other value, the label itself
        // included, is left as inflated.
        if (button == "") {
            popupButton.visibility = View.GONE
        }

        // An empty videoId hides the player. Only a non-empty videoId registers the player with
        // the lifecycle and loads the video at 0 seconds.
        if (videoId == "") {
            popupView.findViewById<YouTubePlayerView>(R.id.youtube_view).visibility = View.GONE
        } else {

            val popupYoutubeFull = popupView.findViewById<YouTubePlayerView>(R.id.youtube_view)
            val visibilityHolder = ViewVisibilityHolder(activity)

            lifecycle.a(popupYoutubeFull)

            popupYoutubeFull.k(object : AbstractYouTubePlayerListener() {
                override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
                    super.onStateChange(youTubePlayer, state)
                    // The player UI controller is switched by state, with one setting for UNKNOWN
                    // and the other for UNSTARTED. Every other state leaves it as it is.
                    if (state == PlayerConstants.PlayerState.UNKNOWN) {
                        popupYoutubeFull.getPlayerUiController().c(false)
                    }
                    if (state == PlayerConstants.PlayerState.UNSTARTED) {
                        popupYoutubeFull.getPlayerUiController().c(true)
                    }
                }

                override fun i(youTubePlayer: YouTubePlayer) {
                    youTubePlayer.f(videoId, 0F)
                    LogUtils.log("onHelpTipClick : VideoID : $videoId")

                    // The anchor's current constraints and the full-layout constraints are both
                    // captured here, so that arrangePlayerViews can switch between the two
                    // layouts.
                    val popupYoutubeAnchor = popupView.findViewById<View>(R.id.poptip_youtube) as ConstraintLayout
                    val constraintSet = ConstraintSet()
                    constraintSet.g(popupYoutubeAnchor)
                    val constraintSetFull = ConstraintSet()
                    constraintSetFull.f(context, R.layout.popup_simple_youtube_full)

                    arrangePlayerViews(popupYoutubeFull, activity, visibilityHolder, popupView, window, popupYoutubeAnchor, constraintSet, constraintSetFull)
                }

            })
        }


        val metrics = DisplayMetrics()
        val windowManager = window.windowManager
        windowManager.defaultDisplay.getMetrics(metrics)

        window.setBackgroundDrawableResource(
            R.drawable.color_gradient)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val w1 = sourceView.width
        val h1 = sourceView.height


        // The popup is measured with no parent constraints, so w2 and h2 are its natural size.
        // They are capped below before any position or scale is worked out from them.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupView.requestLayout()
        var w2 = popupView.measuredWidth
        var h2 = popupView.measuredHeight

        // The popup is held to five sixths of the screen width and two thirds of its height. On a
        // 1080 x 1920 display the caps are 900 and 1280.
        val maxWidth = width * 5 / 6
        val maxHeight = height * 2 / 3

        w2 = if (w2 > maxWidth) maxWidth else w2
        h2 = if (h2 > maxHeight) maxHeight else h2

        val location = IntArray(2)
        sourceView.getLocationOnScreen(location)
        val x1 = location[0]
        val y1 = location[1]
        val x = x1 + w1 / 2
        // The sum is halved, so y is half of the source view's bottom edge and not its vertical
        // centre. With y1 = 600 and h1 = 100, this gives 350 where the centre would be 650.
        val y = (y1 + h1) / 2

        // Integer division runs before the float conversion, so any source view smaller than the
        // capped popup gives 0 here. With w1 = 200 and w2 = 800, 200 / 800 is 0, and the scale
        // animation then starts from 0 rather than from 0.25.
        val targetScaleX = (w1 / w2).toFloat()
        val targetScaleY = (h1 / h2).toFloat()
        val targetScale = min(targetScaleX, targetScaleY)

        // The translation puts the popup's centre on (x, y). With x = 540 and w2 = 900, translateX
        // is 90.
        val translateX = x - w2 / 2
        val translateY = y - h2 / 2

        LogUtils.log("onEventClick: width: $width, height : $height \t" + " w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x1: $x1, y1 : $y1 \t" + " w1: $w1, h1 : $h1")
        LogUtils.log("onEventClick: x2: $translateX, y2 : $translateY \t" + " w2: $w2, h2 : $h2")

        val scaleXAnim: ValueAnimator =
            ValueAnimator.ofFloat(targetScale, 1f).apply {
                addUpdateListener { valueAnimator ->
                    popupView.scaleX = valueAnimator.animatedValue as Float
                    popupView.pivotX = 0.5f
                }
            }
        val scaleYAnim: ValueAnimator =
            ValueAnimator.ofFloat(targetScale, 1f).apply {
                addUpdateListener { valueAnimator ->
                    popupView.scaleY = valueAnimator.animatedValue as Float
                    popupView.pivotY = 0.5f
                }
            }
        // Translation starts at the source view's top-left screen position and ends at the centred
        // offset. The popup therefore appears to move out of the source view while it scales up.
        val translateXAnim: ValueAnimator =
            ValueAnimator.ofFloat(x1.toFloat(), translateX.toFloat()).apply {
                addUpdateListener { valueAnimator ->
                    popupView.translationX = valueAnimator.animatedValue as Float
                }
            }
        val translateYAnim: ValueAnimator =
            ValueAnimator.ofFloat(y1.toFloat(), translateY.toFloat()).apply {
                addUpdateListener { valueAnimator ->
                    popupView.translationY = valueAnimator.animatedValue as Float
                }
            }
        val alphaAnim: ObjectAnimator =
            ObjectAnimator.ofFloat(popupView, "alpha", 0f, 1f)

        // All five animators share the set's 300 ms duration and the overshoot interpolator. A
        // tension of 0.5 gives a light overshoot past the final size and position.
        val animatorSet =
            AnimatorSet().apply {
                this.playTogether(
                    translateXAnim,  translateYAnim,  scaleXAnim,  scaleYAnim, alphaAnim
                )
                interpolator = OvershootInterpolator(0.5f)
                duration = 300

            }
        animatorSet.addListener(object : AnimatorListenerAdapter() {

            // The light status bar flag is cleared only once the grow animation ends, not when it
            // starts.
            override fun onAnimationEnd(animation: Animator) {
                setLightStatusFlag(false)
            }
        })

        animatorSet.start()

        PopupAnimator(context).apply {
            setAnchor(popupView)
            setPosition(x, y, targetScaleX, targetScaleY)
            setScale(0.02f)
            setOnClick(object : ViewClickListener {
                override fun onViewClick(view: View) {
                }
            })
            setOnDirection(object : ViewDirectionListener {
                override fun onViewDirection(
                    view: View,
                    direction: SwipeDirection
                ) {
                }
            })
            setDismissOnTouch(false).show(context)
        }

    }

    /**
     * Perceived brightness is taken as a weighted sum with weights 299, 587 and 114 per thousand.
     * At 128 or above the text is black; otherwise it is white. Pure red, for example, gives
     * 255*299/1000 = 76, so its text is white.
     */
    fun getContrastTextColor(backgroundColor: Int) = if ((Color.red(backgroundColor) * 299 + Color.green(backgroundColor) * 587 + Color.blue(backgroundColor) * 114) / 1000 >= 128) Color.BLACK else Color.WHITE


    fun openAuthWebLink(context: Context, authWebLink: AuthWebLink) {
        LogUtils.log("openAuthWebLink : " + authWebLink.path)
        // The link travels under the "AUTH_WEB_LINK" key, which the receiving activity has to read
        // back under the same name. The slide-up transition is set before startActivity is called.
        val i = Intent(context, LorbefenAuthWebLinkActivity::class.java)
        i.putExtra("AUTH_WEB_LINK", authWebLink)
        ActivityTransitions.overrideSlideUpTransition(context)
        context.startActivity(i)
    }

}
