// Stand-in for the snow-overlay library view that activity_salon_main's `snowflakelayout` was (its
// artifact can't be identified or fetched here): a transparent layout that, while started, lets
// white flakes fall across it with the sizes and timings it is given.
package snowflakes

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.random.Random

class SnowFlakesLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var wholeAnimateTiming = 3000000L
    var animateDuration = 10000L
    var generateSnowTiming = 300L
    var enableRandomCurving = false
    var enableAlphaFade = false
    private var maxSize = 20
    private var minSize = 10
    private var generating = false
    private var startedAt = 0L
    private val flakes = ArrayList<FloatArray>() // x, size, born at, curve
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    init { setWillNotDraw(false) }

    fun setSnowSize(max: Int, min: Int) { maxSize = max; minSize = min }

    fun start() { generating = true; startedAt = System.currentTimeMillis(); postOnAnimation(::tick) }

    /** Stops making new flakes; the ones falling finish their way down. */
    fun stop() { generating = false }

    private fun tick() {
        val now = System.currentTimeMillis()
        val last = flakes.lastOrNull()?.get(2)?.toLong() ?: 0L
        if (generating && now - startedAt < wholeAnimateTiming && now - last >= generateSnowTiming && width > 0)
            flakes.add(floatArrayOf(Random.nextFloat() * width, (minSize + Random.nextInt(maxOf(1, maxSize - minSize + 1))).toFloat(), now.toFloat(), if (enableRandomCurving) Random.nextFloat() * 2 - 1 else 0f))
        flakes.removeAll { now - it[2].toLong() > animateDuration }
        invalidate()
        if (generating || flakes.isNotEmpty()) postOnAnimation(::tick)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val now = System.currentTimeMillis()
        for (f in flakes) {
            val t = (now - f[2].toLong()).toFloat() / animateDuration
            paint.alpha = if (enableAlphaFade) (255 * (1 - t)).toInt().coerceIn(0, 255) else 255
            canvas.drawCircle(f[0] + f[3] * width / 8 * t, t * height, f[1] / 2, paint)
        }
    }
}
