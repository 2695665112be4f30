// Stand-in for the Expectations block of com.github.florent37:kotlinpleaseanimate (not served by the
// registries here): each call sets where a view is expected to end (alpha, scale, rotation, position).
package com.github.florent37.kotlin.pleaseanimate.core

import android.view.View

class Expectations(private val view: View) {

    class State(val alpha: Float, val scaleX: Float, val scaleY: Float, val rotation: Float,
                val translationX: Float, val translationY: Float, val translationZ: Float) {
        fun lerp(to: State, f: Float) = State(mix(alpha, to.alpha, f), mix(scaleX, to.scaleX, f), mix(scaleY, to.scaleY, f),
            mix(rotation, to.rotation, f), mix(translationX, to.translationX, f), mix(translationY, to.translationY, f),
            mix(translationZ, to.translationZ, f))

        fun applyTo(v: View) {
            v.alpha = alpha; v.scaleX = scaleX; v.scaleY = scaleY; v.rotation = rotation
            v.translationX = translationX; v.translationY = translationY; v.translationZ = translationZ
        }

        companion object {
            private fun mix(a: Float, b: Float, f: Float) = a + (b - a) * f
            fun of(v: View) = State(v.alpha, v.scaleX, v.scaleY, v.rotation, v.translationX, v.translationY, v.translationZ)
        }
    }

    private val start = State.of(view)
    private var alpha = start.alpha
    private var scaleX = start.scaleX
    private var scaleY = start.scaleY
    private var rotation = start.rotation
    private var tx = start.translationX
    private var ty = start.translationY
    private var tz = start.translationZ

    internal fun result() = State(alpha, scaleX, scaleY, rotation, tx, ty, tz)

    private fun dp(value: Float?) = (value ?: 0f) * view.resources.displayMetrics.density
    private val parentWidth get() = (view.parent as? View)?.width ?: view.width
    private val parentHeight get() = (view.parent as? View)?.height ?: view.height
    private fun screenX(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[0] - v.translationX
    private fun screenY(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1] - v.translationY

    fun alpha(alpha: Float) { this.alpha = alpha }
    fun visible() { alpha = 1f }
    fun invisible() { alpha = 0f }

    fun scale(scaleX: Float, scaleY: Float) { this.scaleX = scaleX; this.scaleY = scaleY }
    fun originalScale() { scaleX = 1f; scaleY = 1f }

    /** Scale about the edge or centre that the two android.view.Gravity values name. */
    fun scale(scaleX: Float, scaleY: Float, gravityHorizontal: Int, gravityVertical: Int) {
        view.pivotX = when (android.view.Gravity.getAbsoluteGravity(gravityHorizontal, view.layoutDirection) and android.view.Gravity.HORIZONTAL_GRAVITY_MASK) {
            android.view.Gravity.LEFT -> 0f
            android.view.Gravity.RIGHT -> view.width.toFloat()
            else -> view.width / 2f
        }
        view.pivotY = when (gravityVertical and android.view.Gravity.VERTICAL_GRAVITY_MASK) {
            android.view.Gravity.TOP -> 0f
            android.view.Gravity.BOTTOM -> view.height.toFloat()
            else -> view.height / 2f
        }
        scale(scaleX, scaleY)
    }

    fun rotated(rotation: Float) { this.rotation = rotation }

    fun originalPosition() { tx = 0f; ty = 0f }
    fun translationX(translationX: Float) { tx = translationX }
    fun translationY(translationY: Float) { ty = translationY }
    fun translationZ(translationZ: Float) { tz = translationZ }
    /** translationX running from [from] to [to]. */
    fun translationX(from: Float, to: Float) { view.translationX = from; tx = to }
    /** translationY running from [from] to [to]. */
    fun translationY(from: Float, to: Float) { view.translationY = from; ty = to }

    fun topOfItsParent(marginDp: Float? = null) { ty = dp(marginDp) - view.top }
    fun bottomOfItsParent(marginDp: Float? = null) { ty = parentHeight - dp(marginDp) - view.bottom }
    fun leftOfItsParent(marginDp: Float? = null) { tx = dp(marginDp) - view.left }
    fun rightOfItsParent(marginDp: Float? = null) { tx = parentWidth - dp(marginDp) - view.right }

    fun centerInParent(horizontal: Boolean = true, vertical: Boolean = true) {
        if (horizontal) tx = (parentWidth - view.width) / 2f - view.left
        if (vertical) ty = (parentHeight - view.height) / 2f - view.top
    }
    fun centerVerticalInParent() = centerInParent(horizontal = false, vertical = true)

    /** Just outside the parent on the side of [gravity] (android.view.Gravity: TOP, BOTTOM, LEFT, RIGHT...). */
    fun outOfScreen(gravity: Int) {
        when (gravity and android.view.Gravity.VERTICAL_GRAVITY_MASK) {
            android.view.Gravity.TOP -> ty = -view.bottom.toFloat()
            android.view.Gravity.BOTTOM -> ty = (parentHeight - view.top).toFloat()
        }
        when (android.view.Gravity.getAbsoluteGravity(gravity, view.layoutDirection) and android.view.Gravity.HORIZONTAL_GRAVITY_MASK) {
            android.view.Gravity.LEFT -> tx = -view.right.toFloat()
            android.view.Gravity.RIGHT -> tx = (parentWidth - view.left).toFloat()
        }
    }

    fun belowOf(otherView: View, marginDp: Float? = null, marginPx: Float? = null) {
        ty = screenY(otherView) + otherView.height + dp(marginDp) + (marginPx ?: 0f) - screenY(view)
    }
    fun aboveOf(otherView: View, marginDp: Float? = null, marginPx: Float? = null) {
        ty = screenY(otherView) - view.height - dp(marginDp) - (marginPx ?: 0f) - screenY(view)
    }
    fun toRightOf(otherView: View, marginDp: Float? = null, marginPx: Float? = null) {
        tx = screenX(otherView) + otherView.width + dp(marginDp) + (marginPx ?: 0f) - screenX(view)
    }

    fun sameCenterAs(otherView: View, horizontal: Boolean = true, vertical: Boolean = true) {
        if (horizontal) tx = screenX(otherView) + otherView.width / 2f - (screenX(view) + view.width / 2f)
        if (vertical) ty = screenY(otherView) + otherView.height / 2f - (screenY(view) + view.height / 2f)
    }
}
