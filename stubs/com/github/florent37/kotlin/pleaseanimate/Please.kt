// Stand-in for com.github.florent37:kotlinpleaseanimate (KotlinPleaseAnimate, not served by the
// registries here): please { animate(view) toBe { ... } }.start(), with only the members the app calls.
package com.github.florent37.kotlin.pleaseanimate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Interpolator
import com.github.florent37.kotlin.pleaseanimate.core.Expectations

fun please(duration: Long = 300L, interpolator: Interpolator? = null, block: PleaseAnim.() -> Unit): PleaseAnim =
    PleaseAnim(duration, interpolator).apply(block)

class PleaseAnim(private val duration: Long = 300L, private val interpolator: Interpolator? = null) {

    private class Target(val view: View, val duration: Long?, val interpolator: Interpolator?) {
        val blocks = mutableListOf<Expectations.() -> Unit>()
        var from: Expectations.State? = null
        var to: Expectations.State? = null
    }

    private val targets = mutableListOf<Target>()
    private var current: Target? = null
    private var startDelay = 0L
    private var startActions = mutableListOf<(PleaseAnim) -> Unit>()
    private var endActions = mutableListOf<(PleaseAnim) -> Unit>()
    private var next: PleaseAnim? = null
    private var previous: PleaseAnim? = null
    private var running: ValueAnimator? = null

    fun animate(view: View, duration: Long? = null, interpolator: Interpolator? = null): PleaseAnim {
        current = targets.firstOrNull { it.view === view } ?: Target(view, duration, interpolator).also { targets.add(it) }
        return this
    }

    infix fun toBe(block: Expectations.() -> Unit): PleaseAnim {
        current?.blocks?.add(block)
        return this
    }

    fun withStartDelay(delay: Long): PleaseAnim { startDelay = delay; return this }

    fun withStartAction(action: (PleaseAnim) -> Unit): PleaseAnim { startActions.add(action); return this }

    fun withEndAction(action: (PleaseAnim) -> Unit): PleaseAnim { endActions.add(action); return this }

    /** A second animation that starts when this one ends; start() on either starts the chain. */
    fun thenCouldYou(duration: Long = 300L, interpolator: Interpolator? = null, block: PleaseAnim.() -> Unit): PleaseAnim {
        val following = please(duration, interpolator, block)
        following.previous = this
        next = following
        return following
    }

    private fun compute() {
        for (t in targets) {
            if (t.to == null) {
                t.from = Expectations.State.of(t.view)
                val e = Expectations(t.view)
                t.blocks.forEach { it(e) }
                t.to = e.result()
            }
        }
    }

    private fun apply(fraction: Float) {
        for (t in targets) {
            val from = t.from ?: continue
            val to = t.to ?: continue
            val f = (t.interpolator ?: interpolator)?.getInterpolation(fraction) ?: fraction
            from.lerp(to, f).applyTo(t.view)
        }
    }

    /** Puts every view at [percent] (0..1) of the way to its expected state, without animating. */
    fun setPercent(percent: Float) {
        compute()
        apply(percent.coerceIn(0f, 1f))
    }

    fun start(): PleaseAnim {
        previous?.let { if (it.running == null) { it.start(); return this } }
        compute()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = targets.mapNotNull { it.duration }.maxOrNull() ?: duration
        animator.startDelay = startDelay
        animator.addUpdateListener { apply(it.animatedValue as Float) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) { startActions.forEach { it(this@PleaseAnim) } }
            override fun onAnimationEnd(animation: Animator) {
                apply(1f)
                endActions.forEach { it(this@PleaseAnim) }
                next?.start()
            }
        })
        running = animator
        animator.start()
        return this
    }

    fun cancel() { running?.cancel() }
}
