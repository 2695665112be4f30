package com.lorbefen.android.weather

import android.app.Activity
import android.view.Choreographer

/**
 * Drives a WeatherView once per frame while the owning screen shows it. start() begins, pause()
 * holds the particles where they are, resume() goes on, stop() ends and clears the view.
 */
class WeatherController(private val activity: Activity, private val weatherView: WeatherView) : Choreographer.FrameCallback {

    private var running = false
    private var lastFrameNanos = 0L

    fun start() {
        weatherView.clear()
        resume()
    }

    fun resume() {
        if (running || activity.isFinishing) {
            return
        }
        running = true
        lastFrameNanos = 0L
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun pause() {
        running = false
        Choreographer.getInstance().removeFrameCallback(this)
    }

    fun stop() {
        pause()
        weatherView.clear()
    }

    override fun doFrame(frameTimeNanos: Long) {
        if (!running) {
            return
        }
        if (lastFrameNanos != 0L) {
            weatherView.step((frameTimeNanos - lastFrameNanos) / 1_000_000L)
        }
        lastFrameNanos = frameTimeNanos
        Choreographer.getInstance().postFrameCallback(this)
    }
}
