package com.lorbefen.android.weather

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Random

/**
 * A transparent overlay on which rain or snow falls. It only draws; WeatherController moves the
 * particles frame by frame through step().
 */
class WeatherView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private class Particle(var x: Float, var y: Float, val length: Float, val drift: Float)

    private val particles = ArrayList<Particle>()
    private val random = Random()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var weatherType = WeatherType.CLEAR

    // Particles per second.
    private var emissionRate = 0f

    // Fall speed in pixels per second.
    private var speed = 0

    // Share of the height below which particles fade out; 1 or more means they fall to the bottom.
    private var fadeOutPercent = 1f

    private var pending = 0f

    fun setWeatherData(type: WeatherType) {
        weatherType = type
        paint.color = Color.WHITE
        paint.strokeWidth = if (type == WeatherType.SNOW) 6f else 2f
        paint.strokeCap = Paint.Cap.ROUND
        if (type == WeatherType.CLEAR) {
            particles.clear()
        }
        invalidate()
    }

    fun setEmissionRate(rate: Float) {
        emissionRate = rate
    }

    fun setSpeed(pixelsPerSecond: Int) {
        speed = pixelsPerSecond
    }

    fun setFadeOutPercent(percent: Float) {
        fadeOutPercent = percent
    }

    /**
     * Moves the particles on by the given milliseconds, adds the new ones and drops those that
     * left the view.
     */
    fun step(elapsedMillis: Long) {
        if (width == 0 || height == 0) {
            return
        }
        val seconds = elapsedMillis / 1000f
        if (weatherType != WeatherType.CLEAR) {
            pending += emissionRate * seconds
            while (pending >= 1f) {
                pending -= 1f
                val length = if (weatherType == WeatherType.SNOW) 0f else 20f + random.nextFloat() * 30f
                val drift = if (weatherType == WeatherType.SNOW) (random.nextFloat() - 0.5f) * 60f else 0f
                particles.add(Particle(random.nextFloat() * width, -length, length, drift))
            }
        }
        val fall = (if (weatherType == WeatherType.SNOW) speed / 4f else speed.toFloat()) * seconds
        val iterator = particles.iterator()
        while (iterator.hasNext()) {
            val particle = iterator.next()
            particle.y += fall
            particle.x += particle.drift * seconds
            if (particle.y - particle.length > height) {
                iterator.remove()
            }
        }
        invalidate()
    }

    fun clear() {
        particles.clear()
        pending = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fadeStart = height * fadeOutPercent
        for (particle in particles) {
            val alpha = if (particle.y > fadeStart) {
                (255 * (1f - (particle.y - fadeStart) / (height - fadeStart).coerceAtLeast(1f))).toInt().coerceIn(0, 255)
            } else 160
            paint.alpha = alpha
            if (particle.length == 0f) {
                canvas.drawPoint(particle.x, particle.y, paint)
            } else {
                canvas.drawLine(particle.x, particle.y - particle.length, particle.x, particle.y, paint)
            }
        }
    }
}
