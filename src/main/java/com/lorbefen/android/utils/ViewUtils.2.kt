package com.lorbefen.android.utils

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.lorbefen.android.R
import java.util.Locale
import motion.animation.view.interpolator.AnimationInterpolator

object ViewUtils {

    /**
     * 배경색을 colorFlash 색으로 번쩍이게 한다.
     *
     * @param view 배경이 번쩍일 뷰
     * @param repeatCount 해당 컬러를 반복횟수
     */
    @JvmStatic
    fun flashBackground(view: View, repeatCount: Int) {
        val colorFrom =
            ContextCompat.getColor(view.context, R.color.backgroundWhite)
        val colorTo = ContextCompat.getColor(view.context, R.color.colorFlash)
        // The view must have a setBackgroundColor(int) setter, which View provides. The evaluator
        // blends ARGB channels, so colors fade instead of jumping through integer values.
        val colorAnimation = ObjectAnimator.ofInt(
            view, "backgroundColor",
            *intArrayOf(colorFrom, colorTo, colorFrom)
        )
        colorAnimation.duration = 1500
        colorAnimation.setEvaluator(ArgbEvaluator())
        // With REVERSE every repeat plays the white→flash→white cycle backwards, which ends on the
        // same color. A repeatCount of 0 plays the cycle once.
        colorAnimation.repeatMode = ValueAnimator.REVERSE
        colorAnimation.repeatCount = repeatCount
        colorAnimation.start()
    }

    /**
     * ripple 효과를 추가한다.
     *
     * @param source_view ripple을 추가할 뷰
     * @param activity 현재 화면
     */
    @JvmStatic
    fun setRippleBackground(source_view: View, activity: AppCompatActivity) {
        val outValue = TypedValue()
        activity.theme
            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        // If the attribute doesn't resolve, resourceId stays 0, and setBackgroundResource(0)
        // removes the background.
        source_view.setBackgroundResource(outValue.resourceId)
    }

    /**
     * TODO intrinsicHeight, intrinsicWidth가 0일 때 IllegalArgumentException이 발생한다. 추후 해결해야 한다.
     */
    @JvmStatic
    fun createBitmapFromDrawable(context: Context, drawableRes: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, drawableRes)
        // Below Lollipop the drawable is wrapped for tinting and mutated so changes do not leak
        // into the shared cached drawable state. The !! throws if the resource can't be loaded.
        val drawableResource = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.wrap(drawable!!).mutate()
        } else {
            drawable
        }
        val bitmap = Bitmap.createBitmap(
            drawableResource!!.intrinsicWidth,
            drawableResource.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Bounds are set to the full bitmap, so the drawable is drawn at its intrinsic size,
        // unscaled.
        drawableResource.setBounds(0, 0, canvas.width, canvas.height)
        drawableResource.draw(canvas)

        return bitmap
    }

    /**
     * 뷰의 모양과 크기를 변화시키는 모핑 애니메이션
     *
     * @param sourceView 원본 뷰
     * @param destView 변화시킬 목적지 뷰
     * @param fromRadius 애니메이션 시작시 뷰의 모서리 둥근정도
     * @param toRadius 애니메이션 끝날때 모서리 둥근정도
     * @param commonCallback 애니메이션 종료 시 호출되는 콜백
     */
    @JvmStatic
    fun animateMorph(
        sourceView: View,
        destView: View,
        isShrink: Boolean,
        fromRadius: Float,
        toRadius: Float,
        commonCallback: ResultCallback
    ) {
        val sourceWidth = sourceView.width
        val sourceHeight = sourceView.height
        val destWidth = destView.width
        val destHeight = destView.height

        // Shrinking targets the smaller side of the dest view and growing targets the larger side,
        // and both source width and height go to this one value. For example, with a 200x80 dest,
        // shrinking gives 80x80 and growing gives 200x200.
        var targetSize = Math.min(destHeight, destWidth)

        if (!isShrink) {
            targetSize = Math.max(destHeight, destWidth)
        }

        LogUtils.logger.log("morphAnimator : isShrink : $isShrink -> source: $sourceWidth -> dest : $destWidth")

        // The cast throws ClassCastException unless the background is a GradientDrawable. When
        // growing, the dest background must also be a GradientDrawable.
        var shape: GradientDrawable = sourceView.background as GradientDrawable

        if (isShrink) {
            shape = sourceView.background as GradientDrawable
        } else {
            shape = destView.background as GradientDrawable
        }

        val morphAnimator =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 7.0
                android.animation.ValueAnimator.ofFloat(fromRadius, toRadius)
            } else {
                android.animation.ValueAnimator.ofFloat(fromRadius, toRadius)
            }

        // This changes the GradientDrawable in place, so any other view sharing that drawable
        // state also sees the new radius.
        morphAnimator.addUpdateListener { animator ->
            shape.cornerRadius = (animator.animatedValue as Float)
        }

        val fadeOutAnimator = android.animation.ValueAnimator.ofFloat(sourceView.alpha, 0f)
        fadeOutAnimator.addUpdateListener { animator ->
            sourceView.alpha = animator.animatedValue as Float
        }

        val fadeInAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f)
        fadeInAnimator.addUpdateListener { animator ->
            destView.alpha = animator.animatedValue as Float
        }

        // Both views must be laid out inside a RelativeLayout, or the cast throws. Each update
        // mutates the same params object and reassigns it so that a new layout pass is requested.
        val sourceViewLayoutParams = sourceView.layoutParams as RelativeLayout.LayoutParams

        val sourceWidthValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceWidth, targetSize)
        sourceWidthValueAnimator.addUpdateListener { animator ->
            sourceViewLayoutParams.width = animator.animatedValue as Int
            sourceView.layoutParams = sourceViewLayoutParams
        }

        val sourceHeightValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceHeight, targetSize)
        sourceHeightValueAnimator.addUpdateListener { animator ->
            sourceViewLayoutParams.height = animator.animatedValue as Int
            sourceView.layoutParams = sourceViewLayoutParams
        }

        val destViewLayoutParams = destView.layoutParams as RelativeLayout.LayoutParams

        val destWidthValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceWidth, destWidth)
        destWidthValueAnimator.addUpdateListener { animator ->
            destViewLayoutParams.width = animator.animatedValue as Int
            destView.layoutParams = destViewLayoutParams
        }

        val destHeightValueAnimator =
            android.animation.ValueAnimator.ofInt(sourceHeight, destHeight)
        destHeightValueAnimator.addUpdateListener { animator ->
            destViewLayoutParams.height = animator.animatedValue as Int
            destView.layoutParams = destViewLayoutParams
        }

        val animSetMorph = android.animation.AnimatorSet()

        if (isShrink) {
            animSetMorph.playTogether(
                morphAnimator,
                sourceWidthValueAnimator,
                sourceHeightValueAnimator,
                fadeInAnimator
            )
        } else {
            animSetMorph.playTogether(
                morphAnimator,
                fadeOutAnimator,
                fadeInAnimator,
                destWidthValueAnimator,
                destHeightValueAnimator
            )
        }

        animSetMorph.interpolator = AnimationInterpolator()
        // The duration and interpolator are set on the set, so they override each child's own
        // duration and interpolator; all animators run 300 ms together.
        animSetMorph.duration = 300
        animSetMorph.start()

        // The end listener is added after start(); this still fires because the 300 ms set cannot
        // finish before this call returns on the same thread.
        animSetMorph.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                LogUtils.logger.log("morphAnimator : END : sourceView.width : $sourceWidth -> ${sourceView.width}")

                commonCallback.onResult(true, null)
            }
        })
    }

    @JvmStatic
    fun getLocaleCode(): String {
        val languageCode = Locale.getDefault().language
        val countryCode = Locale.getDefault().country
        return mapLanguageCode(languageCode, countryCode)
    }
}
