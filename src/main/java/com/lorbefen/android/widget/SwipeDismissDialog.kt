/*
 * Puts the builder's content view inside a full-window frame added straight to the WindowManager
 * and lets the user drag it with onCardTouch. A drag ends either in swipeAway, which slides the
 * card off screen and reports a direction, or in a spring-back to its place. Cancelling, closing
 * with dismiss and setOnDismissListener all use shrinkAway, which animates the card back toward
 * the builder's start point. The showing flag is shared by every path: show sets it, and
 * removeFromWindow clears it so the frame leaves the window once.
 */
package com.lorbefen.android.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.popup.PopupAnimator
import kotlin.math.abs

/**
 * A card shown over the whole window (through the WindowManager) that the user flings away. A fling
 * faster than the builder's fling velocity, or a drag over a third of the width, swipes it off and
 * tells the [ViewDirectionListener]; a tap outside the card (when cancelable) or back shrinks it
 * into its start position and tells the [ViewClickListener]. Built by [PopupAnimator].
 */
@SuppressLint("ViewConstructor")
class SwipeDismissDialog(context: Context) : FrameLayout(context) {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface BooleanCallback {
        fun onResult(result: Boolean)
    }

    /**
     * Null when made through the public constructor; shrinkAway then removes the frame without
     * animating.
     */
    private var params: PopupAnimator? = null
    private var contentView: View? = null
    private var showing = false
    /**
     * Raw screen coordinates, so the reference point doesn't shift while the card itself moves.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Obtained on each ACTION_DOWN and recycled when the gesture ends.
     */
    private var velocityTracker: VelocityTracker? = null

    internal constructor(context: Context, params: PopupAnimator) : this(context) {
        this.params = params
        contentView = params.view
        isFocusableInTouchMode = true
        params.view?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP or android.view.Gravity.START))
            view.setOnTouchListener { v, event -> onCardTouch(v, event) }
        }
        // Receives taps that land on the frame outside the card.
        setOnClickListener {
            if (this.params?.cancelable == true) cancel()
        }
    }

    /**
     * Adds the dialog to the window of [context].
     */
    fun show(context: Context): SwipeDismissDialog {
        // A second call returns at once instead of adding the same view to the window again.
        if (showing) return this
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            0,
            PixelFormat.TRANSLUCENT
        )
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(this, layoutParams)
        showing = true
        // Focus lets dispatchKeyEvent receive the back key.
        requestFocus()
        return this
    }

    /**
     * Closes the dialog into its start position without telling the listeners.
     */
    fun dismiss() {
        setOnDismissListener(null)
    }

    /**
     * Closes the dialog into its start position, then reports true to [callback]; false when the
     * dialog was not showing.
     */
    fun setOnDismissListener(callback: BooleanCallback?) {
        // When not showing, the callback gets false at once with no animation.
        if (!showing) {
            callback?.onResult(false)
            return
        }
        shrinkAway { callback?.onResult(true) }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Acting only on the key-up gives one cancel per back press.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            cancel()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun cancel() {
        if (!showing) return
        shrinkAway { contentView?.let { params?.cancelListener?.onClick(it) } }
    }

    /**
     * The card follows the finger through translation only; ACTION_CANCEL is judged like a lift.
     */
    private fun onCardTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
                view.translationX = event.rawX - downX
                view.translationY = event.rawY - downY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                velocityTracker?.addMovement(event)
                // Units of 1 give pixels per millisecond.
                velocityTracker?.computeCurrentVelocity(1)
                val velocityX = velocityTracker?.xVelocity ?: 0f
                val velocityY = velocityTracker?.yVelocity ?: 0f
                velocityTracker?.recycle()
                velocityTracker = null
                // With fling velocity 0.1 and a 1080 px frame, the threshold is 10.8 px/ms.
                val minVelocity = (params?.flingVelocity ?: 0.1f) * width / 10
                val dx = view.translationX
                val dy = view.translationY
                // Under 10 px on both axes counts as a tap. A move over a third of the frame (360
                // px of 1080) swipes at any speed.
                val moved = abs(dx) > 10 || abs(dy) > 10
                if (moved && (abs(velocityX) > minVelocity || abs(velocityY) > minVelocity ||
                            abs(dx) > width / 3f || abs(dy) > height / 3f)
                ) {
                    swipeAway(view, dx, dy)
                } else {
                    view.animate().translationX(0f).translationY(0f).setDuration(200).start()
                    // A tap returns false so the event goes on to the card's own touch handling.
                    if (!moved) return false
                }
            }
        }
        return true
    }

    private fun swipeAway(view: View, dx: Float, dy: Float) {
        // The larger axis decides: dx -200, dy 50 gives LEFT.
        val direction = when {
            abs(dx) < abs(dy) -> SwipeDirection.VERTICAL
            dx < 0 -> SwipeDirection.LEFT
            else -> SwipeDirection.RIGHT
        }
        // The card leaves along the swipe axis by a full frame width or height and keeps its
        // offset on the other axis.
        val toX = if (direction == SwipeDirection.VERTICAL) dx else Math.signum(dx) * width
        val toY = if (direction == SwipeDirection.VERTICAL) Math.signum(dy) * height else dy
        view.animate().translationX(toX).translationY(toY).alpha(0f).setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The listener is cleared because the view's animator keeps it for later
                    // animations.
                    view.animate().setListener(null)
                    removeFromWindow()
                    params?.swipeListener?.onSwipe(view, direction)
                }
            }).start()
    }

    // Shrinks the card into the builder's start position (mirrored for RTL) and removes it.
    private fun shrinkAway(onEnd: () -> Unit) {
        val view = contentView
        val p = params
        // A card never laid out has width 0, which the scale division below would need, so it is
        // removed at once.
        if (view == null || p == null || view.width == 0) {
            removeFromWindow()
            onEnd()
            return
        }
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // With RTL on a 1080 px screen, startX 100 becomes 980.
        val startX = if (p.rtl) resources.displayMetrics.widthPixels - p.startX else p.startX
        // Values above 1 are pixel sizes turned into a scale (108 px on a 540 px card gives 0.2);
        // smaller values are used as the scale itself.
        val scaleX = if (p.startWidth > 1f) p.startWidth / view.width else p.startWidth
        val scaleY = if (p.startHeight > 1f) p.startHeight / view.height else p.startHeight
        // getLocationOnScreen already includes the current translation, so it is added back to
        // make the target the start point in screen terms.
        view.animate()
            .translationX(startX - (location[0] + view.width / 2f) + view.translationX)
            .translationY(p.startY - (location[1] + view.height / 2f) + view.translationY)
            .scaleX(scaleX).scaleY(scaleY).alpha(0f).setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.animate().setListener(null)
                    removeFromWindow()
                    onEnd()
                }
            }).start()
    }

    private fun removeFromWindow() {
        // Clearing the flag first makes every later call a no-op.
        if (!showing) return
        showing = false
        if (isAttachedToWindow) {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeViewImmediate(this)
        }
    }
}
