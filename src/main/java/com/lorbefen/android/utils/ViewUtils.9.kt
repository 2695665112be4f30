package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.AuthWebLink
import com.lorbefen.android.widget.SwipeDirection
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

// This section of the ViewUtils object builds and animates the
// permissions popup and holds a helper that checks for right-to-left text and a
// helper that maps an icon name to its style. It uses these members declared elsewhere in the object:
// fun dpToPx(value: Int, context: Context): Int
// fun openAuthWebLink(context: Context, authWebLink: AuthWebLink)
// fun animateCornerRadius(view: View, from: Float, to: Float)
// fun animateAlphaAndScale(view: View, from: Float, to: Float, flag: Boolean)
// fun setLightStatusFlag(value: Boolean)
// fun performHapticClick(view: View)
// fun showToast(text: String, activity: AppCompatActivity)
object ViewUtils {
    private var popupShowing = false

    fun showPermissionsPopup(sourceView: View, title: String, subtitle: String, buttonText: String,
                             activity: AppCompatActivity
    ) {

        val lifecycle = activity.lifecycle
        val window = activity.window
        activity.resources.getColor(R.color.colorAccent)
        ContextCompat.getColorStateList(activity, R.color.colorAccent)

        // save source view tint colors
        val tempBgColor = sourceView.backgroundTintList
        val tempFgColor = sourceView.foregroundTintList
        val tempMode = sourceView.backgroundTintMode

        // tint the source view while the popup is open
        when (sourceView) {
            is ImageView -> {
                sourceView.setColorFilter(ContextCompat.getColor(
                    activity, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                sourceView.backgroundTintList = ContextCompat.getColorStateList(
                    activity, R.color.backgroundBlack)
                sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
            }
            else -> {
                sourceView.backgroundTintMode = PorterDuff.Mode.MULTIPLY
                sourceView.backgroundTintList = ContextCompat.getColorStateList(
                    activity, R.color.dividerColorDark)
            }
        }

        animateAlphaAndScale(sourceView, 1f, 0.95f, false)
        performHapticClick(sourceView)

        // The source view is tinted, shrunk and given haptic feedback before this check, so a tap
        // while a popup is already open still restyles the view but opens no second popup.
        if (popupShowing) return
        popupShowing = true

        val dialog = LayoutInflater.from(activity).inflate(R.layout.popup_permissions, null)

        // buttons and loader of the popup
        val pcButtonLayout: ConstraintLayout = dialog.findViewById(R.id.pcButtonLayout)
        val kakaoBtnLayout: ConstraintLayout = dialog.findViewById(R.id.kakaoBtnLayout)
        val loaderLayout: RoundedRelativeLayout = dialog.findViewById(R.id.loaderLayoutPermission)

        animateCornerRadius(dialog, 32f, 32f)
        dialog.findViewById<TextView>(R.id.poptip_title).apply {
            this.text = title
        }
        dialog.findViewById<TextView>(R.id.poptip_title).apply {
            TextStyler(null, null, this)
        }
        dialog.findViewById<TextView>(R.id.poptip_body_content).apply {
            TextStyler(null, null, this)
        }
        // An empty button text hides the action button entirely instead of showing a blank button.
        if (buttonText == "")
            dialog.findViewById<TextView>(R.id.poptip_button).visibility = View.GONE

        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        window.windowManager.defaultDisplay.getMetrics(metrics)
        window.setBackgroundDrawableResource(R.drawable.color_gradient)
        val width: Int = metrics.widthPixels
        val height: Int = metrics.heightPixels
        val res: IntArray = IntArray(2)
        sourceView.getLocationOnScreen(res)
        val x1 = res.get(0)
        val y1 = res.get(1)
        val w1 = sourceView.getWidth()
        val h1 = sourceView.getHeight()
        with(dialog) {
            clipToOutline = true
            requestLayout()
            invalidate()
            // Measuring with UNSPECIFIED gives the popup's natural size, which is then clamped
            // below to fit the screen.
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        var w2 = dialog.measuredWidth
        var h2 = dialog.measuredHeight
        // The popup is capped at 5/6 of the screen width and 2/3 of the height. For example, on a
        // 1080 x 2340 screen it is at most 900 x 1560 pixels.
        if (w2 > width * 5 / 6) w2 = width * 5 / 6
        if (h2 > height * 2 / 3) h2 = height * 2 / 3
        // The starting anchor is the centre of the source view, moved 8dp left and 8dp down.
        var x2 = x1 - dpToPx(8, dialog.context) + w1/2
        var y2 = y1 + dpToPx(8, dialog.context) + h1/2
        val pivotX = (w1/w2).toFloat()
        val pivotY = (h1/h2).toFloat()
        val margin = dpToPx(16, dialog.context)
        var more = dpToPx(8, dialog.context)
        val config = activity.resources.configuration
        // place the popup next to the source view, kept inside the screen margins
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // For right-to-left layouts the anchor is ignored and x depends only on the screen and
            // popup widths. For example, with width 1080, w2 900 and a 48px margin, x2 is -132.
            x2 = -width + w2 + margin
        } else {
            // If the anchor falls inside the left margin, the popup is pinned to the margin when
            // it fits there, and centred otherwise.
            x2 = if (x2 <= margin) {
                if (margin + w2 <= width - margin)
                    margin
                else
                    (width - w2) / 2
            } else if (x2 + w2 >= width - margin) {
                x2 = width - margin - w2 - w1 - more
                if (x2 < margin)
                    (width - w2) / 2
                else
                    x2
            } else
                x2
        }
        // An anchor that already fits vertically is kept as it is. If only the bottom overflows,
        // the popup is pushed up to sit on the bottom margin.
        if (y2 >= margin && y2 + h2 <= height - margin) {
        } else if (y2 >= margin && y2 + h2 > height - margin) {
            y2 = height - margin - h2
        } else if (y2 + h2 > height - margin) {
            y2 = y1 - more
            y2 = if (y2 + h2 > height - margin)
                height/2 - h2/2
            else
                y2
        }
        Logger.log("onEventClick: width: $width, height : $height \t w1: $w1, h1 : $h1")
        Logger.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $w1, h1 : $h1")
        Logger.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $w2, h2 : $h2")

        // Central point
        val centre_x = w1/2 + x1
        val centre_y = h1/2 + y1
        val center_x = w2/2
        val center_y = h2/2

        // Animator Set
        val finalSet = AnimatorSet()
        val animX = ValueAnimator.ofFloat(x1.toFloat(), x2.toFloat())
        val animY = ValueAnimator.ofFloat(y1.toFloat(), y2.toFloat())
        // The pivot follows the direction of travel. It is 1 when the popup moves left or up from
        // the source and 0 otherwise, and it is re-applied on every scale frame.
        val pivotXA = if (x2 < x1) 1f else 0f
        val pivotYA = if (y2 < y1) 1f else 0f
        val scaleX = ValueAnimator.ofFloat(0.1f, 1f)
        val scaleY = ValueAnimator.ofFloat(0.1f, 1f)
        scaleX.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.scaleX = update.animatedValue as Float
            dialog.pivotX = pivotXA
        })
        scaleY.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.scaleY = update.animatedValue as Float
            dialog.pivotY = pivotYA
        })
        animX.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.translationX = update.animatedValue as Float
        })
        animY.addUpdateListener(ValueAnimator.AnimatorUpdateListener { update ->
            dialog.translationY = update.animatedValue as Float
        })

        // Fade in animation
        ObjectAnimator.ofFloat(dialog, "alpha", 0.9f, 1.0f)

        // Position and scale run together, and the overshoot interpolator makes the popup briefly
        // pass its target size and position within the 300 ms.
        finalSet.playTogether(animX, animY, scaleX, scaleY)
        finalSet.interpolator = OvershootInterpolator()
        finalSet.duration = 300L
        finalSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The pivot is reset once the entry animation ends, so later scaling of the popup
                // is not tied to the entry direction.
                dialog.pivotX = 0.5f
                dialog.pivotY = 0.5f
                setLightStatusFlag(false)
            }
        })
        finalSet.start()

        val popup = SwipeDismissDialog.PopupAnimator(activity).apply {
            setView(dialog)
            // The swipe dialog's origin is the centre of the source view in screen coordinates.
            setOrigin(centre_x, centre_y, pivotX, pivotY)
            setSwipeThreshold(0.02f)
            setOnViewClickListener(object : ViewClickListener {
                override fun onClick(view: View) {
                    // Dismissing by click or by swipe restores the source view the same way. An
                    // ImageView gets the helpBG tint instead of its saved tints, and other views
                    // get back the tint values saved on entry.
                    if (sourceView is ImageView) {
                        (sourceView as ImageView).colorFilter = null
                        (sourceView as ImageView).backgroundTintList =
                            ContextCompat.getColorStateList(activity, R.color.helpBG)
                        (sourceView as ImageView).backgroundTintMode = PorterDuff.Mode.MULTIPLY
                    } else {
                        sourceView.backgroundTintMode = tempMode
                        sourceView.backgroundTintList = tempBgColor
                        sourceView.foregroundTintList = tempFgColor
                    }
                    animateAlphaAndScale(sourceView, 0.95f, 1f, true)
                }
            })
            setOnSwipeListener(object : ViewDirectionListener {
                override fun onSwiped(view: View, direction: SwipeDirection) {
                    if (sourceView is ImageView) {
                        (sourceView as ImageView).colorFilter = null
                        (sourceView as ImageView).backgroundTintList =
                            ContextCompat.getColorStateList(activity, R.color.helpBG)
                        (sourceView as ImageView).backgroundTintMode = PorterDuff.Mode.MULTIPLY
                    } else {
                        sourceView.backgroundTintMode = tempMode
                        sourceView.backgroundTintList = tempBgColor
                        sourceView.foregroundTintList = tempFgColor
                    }
                    animateAlphaAndScale(sourceView, 0.95f, 1f, true)
                }
            })
        }.build(false)
        popup.show(activity)

        // The PC-version button is shown only when this setting exists. If the read is cancelled
        // or the setting is missing, the button is hidden, and a missing setting also shows a
        // toast.
        DataService().systemSettingRef()?.C("pc_version_guide_auth_link")?.apply {
            m(true)
            b(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    pcButtonLayout.visibility = View.GONE
                    return
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    var authWebLink = AuthWebLink()
                    if (snapshot.exists()) {
                        pcButtonLayout.visibility = View.VISIBLE
                        // The non-null assertion throws if the snapshot cannot be converted to an
                        // AuthWebLink.
                        FireModelConverter.fromDataSnapshot(snapshot, AuthWebLink::class.java)!!.let {
                            authWebLink = it as AuthWebLink
                            Logger.log("employeePermissionPopup : get PC Version : ${authWebLink.title}")
                            dialog.findViewById<ConstraintLayout>(R.id.pcButtonLayout)
                                .findViewById<TextView>(R.id.title_pc).apply {
                                    text = authWebLink.title
                                }
                            dialog.findViewById<ConstraintLayout>(R.id.pcButtonLayout)
                                .findViewById<TextView>(R.id.title_pc).apply {
                                    TextStyler(null, null, this)
                                }
                            pcButtonLayout.setSafeOnClickListener { view ->
                                performHapticClick(view)
                                // The popup is dismissed before the link is opened, so it does not
                                // stay on screen behind the opened link.
                                popup.dismiss()
                                Logger.log("employeePermissionPopup : get PC Version : ${authWebLink.title} -> CLICKED!")
                                if (activity != null) {
                                    Logger.log("employeePermissionPopup : get PC Version : ${authWebLink.title} -> CLICKED! -> openAuthWebLink!")
                                    openAuthWebLink(activity, authWebLink)
                                }
                            }
                        }
                    } else {
                        Logger.log("employeePermissionPopup : get PC Version : snapshot doesn't exist :(")
                        if (activity != null) {
                            showToast("Data loading failed", activity)
                        }
                        pcButtonLayout.visibility = View.GONE
                    }
                }
            })
        }

        // The Kakao button, the loader and the popup are handed to KakaoStatusListener, which
        // reacts to this setting.
        DataService().systemSettingRef()?.C("is_enable_paid_feature_guide_via_kko")?.apply {
            m(true)
            b(KakaoStatusListener(kakaoBtnLayout, activity, loaderLayout, popup))
        }
    }

    /**
     * Only the first character is checked, so a string that begins with a space, a digit or Latin
     * text counts as left-to-right even if the rest is Hebrew or Arabic. An empty string returns
     * false.
     */
    fun isRtlText(text: String): Boolean {
        if (TextUtils.isEmpty(text)) {
            return false
        }
        // The range 1424..1791 is U+0590..U+06FF.
        val ch = text[0]
        // Hebrew and Arabic Unicode blocks
        return ch.code in 1424..1791
    }

    /**
     * Matching is exact and case-sensitive. Any other value, including "Welcome", falls back to
     * MESSAGE.
     */
    fun toIconStyle(actionItemIconStyle: String): MessageKind {
        return  when (actionItemIconStyle) {
            "welcome" -> MessageKind.WELCOME
            "happy" -> MessageKind.HAPPY
            "angry" -> MessageKind.ANGRY
            "history" -> MessageKind.HISTORY
            "gift" -> MessageKind.GIFT
            else -> MessageKind.MESSAGE
        }
    }
}
