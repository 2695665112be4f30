package com.lorbefen.android.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.lorbefen.android.R
import com.lorbefen.android.utils.MessageKind.ANGRY
import com.lorbefen.android.utils.MessageKind.GIFT
import com.lorbefen.android.utils.MessageKind.HAPPY
import com.lorbefen.android.utils.MessageKind.HISTORY
import com.lorbefen.android.utils.MessageKind.MESSAGE
import com.lorbefen.android.utils.MessageKind.WELCOME
import java.util.Calendar
import java.util.Locale

object ViewUtils {

    fun getDisplayContentHeight(activity: AppCompatActivity): Int {
        val windowManager = activity.windowManager
        val size = Point()
        val actionBarHeight: Int
        if (activity.actionBar != null) {
            actionBarHeight = activity.actionBar!!.height
            LogUtils.logger.log("getDisplayContentHeight : actionBarHeight : " + actionBarHeight)
        } else {
            actionBarHeight = 0
        }
        val contentTop = (activity.findViewById<View>(android.R.id.content) as ViewGroup).top
        LogUtils.logger.log("getDisplayContentHeight : contentTop : " + contentTop)
        val display = windowManager.defaultDisplay
        val screenHeight: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            display.getSize(size)
            LogUtils.logger.log("getDisplayContentHeight : screenHeight : size.y : " + size.y)
            screenHeight = size.y
        } else {
            LogUtils.logger.log("getDisplayContentHeight : screenHeight : d.height : " + display.height)
            screenHeight = display.height
        }
        // On the newer path the display height leaves out the system decorations. The top of the
        // content view is taken away as well as the action bar height, so a bar that also shifts
        // the content can be counted twice.
        val result = screenHeight - contentTop - actionBarHeight
        LogUtils.logger.log(
            "getDisplayContentHeight : result :screenHeight:" + screenHeight + " - contentTop:" + contentTop +
                " - actionBarHeight:" + actionBarHeight + " = " + result
        )
        return result
    }

    /**
     * Sets the calendar to midnight of its current day in place and returns the same instance so
     * calls can be chained.
     */
    fun Calendar.resetTimeFields(): Calendar {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.MILLISECOND, 0)
        return this
    }

    fun setLightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val currentNightMode = getNightModeType(activity.getResources())
            // Dark status bar icons are only set outside night mode, where they would be hard to
            // see on a dark background.
            if (currentNightMode != Configuration.UI_MODE_NIGHT_YES) {
                val decorView = activity.window.decorView
                // OR-ing into the current flags keeps any system UI flags that are already set.
                var flags = decorView.systemUiVisibility
                LogUtils.logger.log("setLightStatusBar : flags (current) :" + flags)
                flags =
                    flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                LogUtils.logger.log("setLightStatusBar : flags :" + flags)
                activity.window.decorView.systemUiVisibility = flags
                activity.window.statusBarColor = getCompatColor(
                    activity,
                    R.color.backgroundWhite
                )
            }
        }
    }

    fun setLightNavigationBar(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

    fun setClickableWithAnimation(
        clickable: Boolean,
        view: View,
        targetView2: View?
    ) {
        // Clickability is changed at once, before the 300 ms animation, so taps are accepted or
        // refused right away whatever the visual state.
        if (clickable) {
            view.isClickable = true
            targetView2?.isClickable = true

            j.g.b.a.a.a(300L, AccelerateDecelerateInterpolator()) {
                i(view).r(RaiseAlphaAction)
                if (targetView2 != null) {
                    i(targetView2)?.r(RaiseAlphaTargetAction)
                }
            }.t()

        } else {
            view.isClickable = false
            targetView2?.isClickable = false
            j.g.b.a.a.a(300L, AccelerateDecelerateInterpolator()) {
                i(view).r(DimLowAction)
                if (targetView2 != null) {
                    i(targetView2)?.r(DimHighAction)
                }
            }.t()
        }
    }

    fun animateLeftMargin(view: View, startMargin: Float, endMargin: Float) {
        // Throws if the view is not a direct child of a CoordinatorLayout. The animation starts
        // from the current left margin, so startMargin is never used.
        val layoutParams = view.layoutParams as CoordinatorLayout.LayoutParams
        val animator =
            ValueAnimator.ofInt(layoutParams.leftMargin, endMargin.toInt())
        animator.addUpdateListener {
            // Both side margins get the same value, so the view shrinks or grows evenly about its
            // centre.
            layoutParams.leftMargin = it.animatedValue as Int
            layoutParams.rightMargin = it.animatedValue as Int

            view.requestLayout()
        }
        animator.setInterpolator(j.d.a.b(j.d.a.a.QUAD_IN_OUT))
        animator.duration = 300
        animator.start()

    }

    var lightStatusFlag: Boolean = false

    fun getLocalizedString(locale: Locale?, resId: Int, context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val myResources: Resources = context.getResources()
            val configEnglish: Configuration = myResources.getConfiguration()
            // The configuration is copied so the context's own Resources keep their locale.
            val config: Configuration = Configuration(configEnglish)
            config.setLocale(locale)
            return context.createConfigurationContext(config).getText(resId).toString()
        } else {
            val myResources: Resources = context.getResources()
            val conf: Configuration = myResources.getConfiguration()
            // The old path changes the shared Resources for a moment and then puts the saved
            // locale back. Any other lookup made in between sees the requested locale.
            val savedLocale = conf.locales[0]
            conf.setLocale(locale)
            myResources.updateConfiguration(conf, null)

            // retrieve resource
            val requestedString: String = myResources.getString(resId)

            // restore original locale
            conf.setLocale(savedLocale)
            myResources.updateConfiguration(conf, null)
            return requestedString
        }


    }


    fun getActionItemIconStyle(
        actionItemIconStyle: String
    ): Pair<String, IntArray> {
        var iconStyle = MESSAGE
        // Unknown keys fall back to MESSAGE with gradient 8, and "message" only changes the
        // gradient. "welcome" keeps gradient 8, whose colors are the fourth pair.
        var gradientStyle = 8
        when(actionItemIconStyle) {
            "message" -> gradientStyle = 3
            "gift"-> {gradientStyle = 7; iconStyle = GIFT}
            "happy"-> {gradientStyle = 6; iconStyle = HAPPY}
            "angry"-> {gradientStyle = 0; iconStyle = ANGRY}
            "welcome"-> {iconStyle = WELCOME}
            "history"-> {gradientStyle = 2; iconStyle = HISTORY}
            else -> {}
        }


        return Pair(getIconStyleEmoji(iconStyle), getGradientColors2(gradientStyle))
    }

    fun animateCornerRadius(view: View, fromRadius: Float, toRadius: Float) {
        // Posted so the lookup runs after the view is attached and has a background; the cast
        // throws if that background is not a GradientDrawable.
        view.post {
            val gradientDrawable = view.background as GradientDrawable

            val cornerRadiusAnimator: ValueAnimator

            // Reading the current corner radius needs API 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the animation starts at the drawable's current radius, so a running
                // change carries on smoothly and fromRadius is ignored.
                cornerRadiusAnimator = ValueAnimator.ofFloat(gradientDrawable.cornerRadius, toRadius)
            } else {
                cornerRadiusAnimator = ValueAnimator.ofFloat(fromRadius, toRadius)
            }

            cornerRadiusAnimator.interpolator =
                g.m.a.a.b()
            cornerRadiusAnimator.setDuration(300).addUpdateListener(GradientCornerListener(gradientDrawable))
            cornerRadiusAnimator.start()
        }
    }

    fun getIconStyleEmoji(iconStyle: MessageKind): String {
        // Any kind not listed, WELCOME included, shows this hand.
        var s = "✋"
        when (iconStyle) {
            GIFT -> s = "\uD83C\uDF9F"
            ANGRY -> s = "\uD83D\uDC7F"
            HAPPY -> s = "\uD83E\uDD29"
            HISTORY -> s = "\uD83C\uDFC5"
            MESSAGE -> s = "✉️"
            else -> {}
        }
        return s
    }

    fun animateAlphaAndScale(objectTo: View, fromScale: Float, toScale: Float, isClicked: Boolean) {
        val alphaAnimator: ObjectAnimator
        // An unclicked view fades to 0.7 and a clicked one comes back to full opacity; the
        // overshoot interpolator can push alpha just past these ends for a moment.
        if (!isClicked) {
            alphaAnimator =
                ObjectAnimator.ofFloat(objectTo, "alpha", 1f, 0.7f)
        } else {
            alphaAnimator =
                ObjectAnimator.ofFloat(objectTo, "alpha", 0.7f, 1f)
        }
        alphaAnimator.setInterpolator(OvershootInterpolator())
        alphaAnimator.duration = 1000

        val scaleXAnimator =
            ValueAnimator.ofFloat(fromScale, toScale)
        val scaleYAnimator =
            ValueAnimator.ofFloat(fromScale, toScale)

        scaleXAnimator.apply {
            addUpdateListener { animation: ValueAnimator ->
                val scaleX = animation.animatedValue as Float
                objectTo.setScaleX(scaleX)
                // Scaling X about the centre and Y about the bottom edge makes the view grow
                // upward from its base.
                objectTo.pivotX = objectTo.width / 2f
            }
        }
        scaleYAnimator.apply {
            addUpdateListener { animation: ValueAnimator ->
                val scaleY = animation.animatedValue as Float
                objectTo.setScaleY(scaleY)
                objectTo.pivotY = objectTo.getHeight().toFloat()
            }
        }

        scaleXAnimator.interpolator = OvershootInterpolator(1f)
        scaleYAnimator.interpolator = OvershootInterpolator(1f)
        scaleXAnimator.duration = 800
        scaleYAnimator.duration = 800


        // The alpha runs for 1000 ms and the scales for 800 ms, so the set ends when the alpha
        // ends.
        val animatorSet = AnimatorSet()
            .apply { playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator) }



        animatorSet.start()
    }

    fun getGradientColors2(index: Int): IntArray {
        val gradientColors0 = intArrayOf(Color.parseColor("#C79DFF"), Color.parseColor("#9176FF"))
        val gradientColors1 = intArrayOf(Color.parseColor("#00EEF4"), Color.parseColor("#24C7D5"))
        val gradientColors2 = intArrayOf(Color.parseColor("#21EECD"), Color.parseColor("#56E59C"))
        val gradientColors3 = intArrayOf(Color.parseColor("#FF9696"), Color.parseColor("#FF76AB"))
        val gradientColors4 = intArrayOf(Color.parseColor("#FF927F"), Color.parseColor("#FF927F"))
        val gradientColors5 = intArrayOf(Color.parseColor("#5ED3FF"), Color.parseColor("#5D95FF"))
        val gradientColors6 = intArrayOf(Color.parseColor("#A1F159"), Color.parseColor("#30D158"))
        val gradientColors7 = intArrayOf(Color.parseColor("#FFB300"), Color.parseColor("#FFD600"))
        val gradientColors8 = intArrayOf(Color.parseColor("#FE94B8"), Color.parseColor("#FF532B"))
        val gradientColors9 = intArrayOf()

        // The list order, not the variable names, decides which pair an index returns: index 0 is
        // the first pair, 1 the fourth, 2 the sixth, 3 the eighth, 8 the seventh.
        val gradientColorsList = listOf(
            gradientColors0,
            gradientColors3,
            gradientColors5,
            gradientColors7,
            gradientColors8,
            gradientColors1,
            gradientColors2,
            gradientColors4,
            gradientColors6
        )
        // Maps any non-negative index onto the nine pairs, which are stored in a different order
        // than their names; for example index 11 gives position 2, the fifth pair, and index 3
        // gives the seventh. A negative index keeps its sign under Kotlin's remainder, so -1 gives
        // position -1.
        val position = index % gradientColorsList.size
        // A negative index yields no colors
        return if (position >= 0) gradientColorsList[ position ] else gradientColors9
    }

    fun getActionItemEmoji(actionItemKey: String): String {
        // Any key not listed shows this default emoji.
        var emoji = "\uD83D\uDE10"
        when(actionItemKey) {
            "complain_rain_check" -> emoji = "\uD83D\uDE21"
            "booking_noshow" -> emoji = "\uD83E\uDD25"
            "booking_deposit" -> emoji = "\uD83D\uDCB8"
            "share_receipt" -> emoji = "\uD83C\uDFAB"
            "complain_get_reason" -> emoji = "\uD83D\uDE24"
            "recurring_senior" -> emoji = "\uD83E\uDDD3"
            "welcome_young" -> emoji = "✨"
            "booking_reminder" -> emoji = "⏰"
            "welcome_coupon" -> emoji = "\uD83C\uDF81"
            "recurring_young" -> emoji = "\uD83D\uDC71"
            "welcome_senior" -> emoji = "\uD83C\uDF89"
            "share_booklink" -> emoji = "\uD83C\uDF9F"
            else -> {}
        }
        return emoji
    }

    class GradientCornerListener(private val gradientDrawable: GradientDrawable) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val newCornerRadius = animation.animatedValue as Float
            // The radius is cut to whole pixels, so for example 12.7 is applied as 12.0 and the
            // corners step between integer values.
            val newRadiusPx = newCornerRadius.toInt()


        gradientDrawable.cornerRadius = newRadiusPx.toFloat()
        }
    }

    fun animateCornerRadiusWithCallback(
        view: View,
        startRadius: Float,
        endRadius: Float,
        fraction: Float?,
        callbacks: ResultCallback?
    ) {
        view.post {
            val gradientDrawable = view.background as GradientDrawable

            val cornerRadiusAnimator: ValueAnimator

            // Both branches build the same animator, so startRadius is used on every API level,
            // unlike animateCornerRadius.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


                cornerRadiusAnimator =
                    ValueAnimator.ofFloat(startRadius, endRadius)
            } else {

                cornerRadiusAnimator = ValueAnimator.ofFloat(startRadius, endRadius)
            }


            cornerRadiusAnimator.interpolator =
                g.m.a.a.b()
            cornerRadiusAnimator.addUpdateListener { animation: ValueAnimator? ->
                gradientDrawable.cornerRadius = (animation!!.animatedValue as Float)
                // This adds a new end listener on every frame, so onResult can run once per frame
                // that has passed by the time the animation ends, not just once.
                animation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)

                        callbacks?.onResult(true, null)
                    }
                })
            }
            // With a fraction the animator is only moved to that point and never started, and the
            // 300 ms duration is not set; without one it starts from the beginning.
            if (fraction != null) {
                cornerRadiusAnimator.setCurrentFraction(fraction)
            } else
            cornerRadiusAnimator.setDuration(300).start()
        }
    }

    fun getLauncherActivityName(activity: AppCompatActivity): String? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pkgManager = activity.applicationContext.getPackageManager()
        val info = pkgManager.queryIntentActivities(intent, 0)
        for (another in info) {
            // Returns the first launcher activity whose package matches this app, ignoring case;
            // null if the app has no launcher entry.
            if (another.activityInfo.applicationInfo.packageName.equals(activity.getPackageName(), ignoreCase = true)) {
                val src = another.activityInfo.name
                return src
            }
        }
        return null
    }

    fun applyTranslucentStatusBar(view: View, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = activity.window
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            val actionBarHeight: Int = getActionBarHeight(view, activity)
            val statusBarHeight = getStatusBarHeightForActivity(view, activity)

            // set statusBarBackground height
            val statusBarBackground = view.findViewById<View>(android.R.id.statusBarBackground)
            statusBarBackground?.let { statusBarBackground0 ->
                val params =
                    statusBarBackground0.layoutParams
                // The status bar background is made tall enough to also cover the action bar area
                // and is painted white. If the view has no such child, nothing is resized.
                params?.height = actionBarHeight + statusBarHeight

                statusBarBackground0.setBackgroundColor(Color.WHITE)
            }
        }
    }

    fun getCompatColor(context: Context, colorId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, colorId)
        } else {
            return context.resources.getColor(colorId)
        }
    }
}
