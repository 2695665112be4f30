package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.OneTimePopCard
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import kotlin.math.min

object ViewUtils {

    private var popupShowing = false

    fun showOneTimePopup(
        v: View?,
        oneTimePopCard: OneTimePopCard?,
        videoId: String?,
        activity: AppCompatActivity,
        callback: ResultCallback
    ) {
        val window: Window = activity.window
        val lifecycle: Lifecycle = activity.lifecycle

        // A second call while a popup is already showing returns here without drawing anything;
        // the flag is set on every call that gets past this check, including ones that return
        // early below.
        if (popupShowing) return

        popupShowing = true


        // Returns before inflating anything when the activity is already destroyed, so no dialog
        // is shown against a dead window; the popup flag stays set in that case.
        if ((activity as Any) !is Application && ((activity is FragmentActivity && activity.isDestroyed) || (activity is Activity && activity.isDestroyed))) {
            return
        }


        val dialog = LayoutInflater.from(activity).inflate(R.layout.popup_onetime, null)

        // Cards whose type matches the full report mode show only the large image, hiding the
        // title, description, buttons and thumbnail; every other type, including a null card,
        // takes the text layout branch.
        if (oneTimePopCard?.card_type == ReportMode.full.name) {
            //FULL

            dialog.findViewById<TextView>(R.id.upcoming_title2).run {
                visibility = View.GONE
            }
            dialog.findViewById<TextView>(R.id.upcoming_desc2).run {
                visibility = View.GONE
            }
            dialog.findViewById<LinearLayout>(R.id.sum_button_layout).run {
                visibility = View.GONE
            }
            dialog.findViewById<ImageView>(R.id.imageViewplaces2).run {
                visibility = View.GONE
            }
            dialog.findViewById<RelativeLayout>(R.id.pop_image_container).run {
                visibility = View.VISIBLE
                loadImageFullOrThumb(
                    oneTimePopCard?.image_url,
                    R.drawable.ic_logocolavo,
                    Glide.with(activity),
                    dialog.findViewById(R.id.pop_image_view_full),
                    null, true
                )
            }

        } else {

            // The title has every dollar sign removed and the employee name placeholder filled in;
            // a null card gives the string "null" here, because toString is called on a null
            // title.
            val rawFormatString = oneTimePopCard?.title.toString()
                .replace("$", "").replace("{employee-name}", App.nightMode.employee.name)

            LogUtils.log("onEmployeePopup() : rawFormatString : $rawFormatString")

            dialog.findViewById<TextView>(R.id.upcoming_title2).run {
                text = rawFormatString
            }
            dialog.findViewById<TextView>(R.id.upcoming_desc2).run {
                text = oneTimePopCard?.body
            }
            dialog.findViewById<TextView>(R.id.saveButton).run {
                text = oneTimePopCard?.action_btn_title
            }

            dialog.findViewById<RelativeLayout>(R.id.pop_image_container).run {
                visibility = View.GONE
            }
            // The tint is cleared only when an image URL exists, so the logo placeholder keeps its
            // tint.
            if (oneTimePopCard?.image_url != null) dialog.findViewById<ImageView>(R.id.imageViewplaces2).run {
                imageTintMode = null
            }

            loadImageFullOrThumb(
                oneTimePopCard?.image_url,
                R.drawable.ic_logocolavo,
                Glide.with(activity.applicationContext),
                dialog.findViewById(R.id.imageViewplaces2),
                null, true
            )
        }

        dialog.findViewById<TextView>(R.id.saveButton).performHapticFeedback(1)

        TextStyler(
            null, fontWeight = FontWeight.TITLE, tv = dialog.findViewById(R.id.upcoming_title2)
        )
        TextStyler(
            null, null, tv = dialog.findViewById(R.id.upcoming_desc2)
        )
        TextStyler(
            null, null, tv = dialog.findViewById(R.id.saveButton)
        )

        val ytView = dialog.findViewById<YouTubePlayerView>(R.id.youtube_view)

        // Only an empty string hides the player; a null videoId still wires the player up, but
        // never loads a video.
        if (videoId == "") {
            ytView.visibility = View.GONE
        } else {
            val visibilityHolder = ViewVisibilityHolder(activity)
            lifecycle.a(ytView)
            ytView.k(object : j.m.a.i.a.g.a() {
                override fun h(youTubePlayer: j.m.a.i.a.e, state: j.m.a.i.a.d) {
                    super.h(youTubePlayer, state)
                    if (state == j.m.a.i.a.d.UNKNOWN) {
                        ytView.getPlayerUiController().c(false)
                    }
                    if (state == j.m.a.i.a.d.UNSTARTED) {
                        ytView.getPlayerUiController().c(true)
                    }
                }

                override fun i(youTubePlayer: j.m.a.i.a.e) {
                    if (videoId != null) {
                        youTubePlayer.f(videoId, 0f)
                    }
                    LogUtils.log("onHelpTipClick : VideoID : $videoId")
                    val layout = dialog.findViewById<View>(R.id.poptip_youtube) as ConstraintLayout
                    val constraintSet = ConstraintSet()
                    constraintSet.g(layout)
                    val fullConstraintSet = ConstraintSet()
                    fullConstraintSet.f(activity, R.layout.popup_simple_youtube_full)
                    showYouTubeFullLayout(
                        ytView, activity, visibilityHolder, dialog,
                        activity.window, layout, constraintSet, fullConstraintSet
                    )
                }
            })
        }

        val displayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)
        window.setBackgroundDrawableResource(R.drawable.color_gradient)
        val deviceWidth: Int = displayMetrics.widthPixels
        val deviceHeight: Int = displayMetrics.heightPixels

        // Without an anchor view, 2 by 2 pixels stands in for its size, which keeps the divisions
        // below from dividing by zero.
        val w1: Int = v?.width ?: 2
        val h1: Int = v?.height ?: 2
        val margin = (16 dpToPx activity)
        val tempWidth = deviceWidth - margin
        // On screens wider than 600dp the popup is capped at 400dp; otherwise it spans the screen
        // width minus a 16dp margin.
        val width: Int = if (deviceWidth > 600f dpToPx activity)
            400f dpToPx activity
        else tempWidth

        // The width is applied after layout, because layoutParams is only set once the view has
        // been attached to a parent.
        dialog.post {
            val lp = dialog.layoutParams as FrameLayout.LayoutParams
            lp.width = width
            dialog.outlineProvider = ViewOutlineProvider.BOUNDS
            dialog.clipToOutline = true
            dialog.layoutParams = lp
        }
        // Measuring with unspecified specs gives the natural height, which sets the start and end
        // positions before the posted width takes effect.
        dialog.measure(0, 0)
        dialog.requestLayout()
        val w2 = width
        val h2 = dialog.measuredHeight
        val fromLocation = IntArray(2)
        // Both start from 0 because the array has not been filled yet; they are overwritten in
        // both branches below.
        var x1 = fromLocation[0]
        var y1 = fromLocation[1]

        var x2 = w1 / 2
        var y2 = (y1 + h1) / 2

        // With an anchor view the popup grows out of its screen position; without one it rises
        // from the bottom centre of the screen.
        if (v != null) {
            v.getLocationOnScreen(fromLocation)
            x1 = fromLocation[0]
            y1 = fromLocation[1]
            y2 = (y1 + h1) / 2
        } else {
            x1 = (deviceWidth - w1) / 2
            x2 = deviceWidth / 2
            y2 = deviceHeight - h2
            y1 = deviceHeight
        }

        // This is integer division, so the start scale is 0 unless the anchor is at least as big
        // as the popup in both directions. For example, a 100 by 40 view and a 400 by 300 popup
        // give min(0, 0) = 0.
        val scale = min(w1 / w2, h1 / h2).toFloat()

        val targetX2 = (deviceWidth - w2) / 2
        var targetY2 = y2 - h2 / 2
        // Without an anchor the popup rests 16dp above the bottom edge. Full cards use a fixed
        // 431dp height instead of the measured one.
        if (v == null) {
            var yy: Int
            if (oneTimePopCard?.card_type == ReportMode.full.name) {
                yy = deviceHeight - (16f dpToPx activity)
                yy -= (431f dpToPx activity)
            } else {
                yy = deviceHeight - h2
                yy -= (16f dpToPx activity)
            }
            targetY2 = yy
        }
        LogUtils.log(
            "onEventClick: width: " + deviceWidth + ", height : " + deviceHeight
                    + " \t w1: " + w1 + ", h1 : " + h1
        )
        LogUtils.log(
            "onEventClick: x1: " + x1 + ", y1 : " + y1
                    + " \t w1: " + w1 + ", h1 : " + h1
        )
        LogUtils.log(
            "onEventClick: x2: " + targetX2 + ", y2 : " + targetY2
                    + " \t w2: " + w2 + ", h2 : " + h2
        )
        val animatorScaleX = ValueAnimator.ofFloat(scale, 1f)
        val animatorScaleY = ValueAnimator.ofFloat(scale, 1f)
        animatorScaleX.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.scaleX = value
            // The pivot values are integer ratios in pixels, and they are reset to 0.5 once the
            // animation starts.
            dialog.pivotX = (w2 / w1).toFloat()
        }
        animatorScaleY.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.scaleY = value
            dialog.pivotY = (h2 / h1).toFloat()
        }
        val animatorX = ValueAnimator.ofFloat(x1.toFloat(), targetX2.toFloat())
        val animatorY = ValueAnimator.ofFloat(y1.toFloat(), targetY2.toFloat())
        animatorX.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.translationX = value
        }
        animatorY.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialog.translationY = value
        }
        val opacity = ObjectAnimator.ofFloat(dialog, "alpha", 0f, 1f)
        val elevateitty = ObjectAnimator.ofFloat(dialog, "elevation", 0f, 64f)
        val set = AnimatorSet()
        set.playTogether(
            animatorX,
            animatorY,
            animatorScaleX,
            animatorScaleY,
            opacity,
            elevateitty
        )
        // The overshoot interpolator makes the move, the scale and the fade all go slightly past
        // their end values before settling.
        set.interpolator = OvershootInterpolator()
        set.duration = 300
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setLightStatusFlag(false)
            }
        })
        set.start()
        dialog.pivotX = .5f
        dialog.pivotY = .5f

        val animator =
            SwipeDismissDialog.PopupAnimator(activity)
        animator.setAnchor(dialog)
        // The dismiss animator starts from the bottom edge of the screen, not from the anchor's y
        // position.
        animator.setStartPosition(
            x1.toFloat(),
            deviceHeight,
            w1,
            h1
        )
        animator.setOffsetRatio(.02f)

        // Both a click and a swipe dismissal report true with no data.
        animator.setOnViewClickListener(ViewClickListener { view ->
            callback.onResult(true, null)
        })

        animator.setOnDirectionListener(ViewDirectionListener { view, direction ->
            callback.onResult(true, null)
        })
        val dia = animator.create(false)
        dia.show(activity)

        val moveBtn = dialog.findViewById<LinearLayout>(R.id.bottom_btn_container)
        // The action button and the full image do the same thing: they close the dialog first,
        // then open the link only if the card has one.
        moveBtn.setSafeOnClickListener {
            dia.dismiss()
            oneTimePopCard?.action_auth_web_link?.let { openAuthWebLink(activity, it) }
        }
        val close = dialog.findViewById<ImageView>(R.id.backBtn)
        close.setSafeOnClickListener {
            dia.dismiss()
        }

        val fullImage = dialog.findViewById<ImageView>(R.id.pop_image_view_full)
        fullImage.setSafeOnClickListener {
            dia.dismiss()
            oneTimePopCard?.action_auth_web_link?.let { openAuthWebLink(activity, it) }
        }

    }
}
