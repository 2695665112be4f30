package com.lorbefen.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.login.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start command: launches the app as the launcher does and shows where it lands. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {
    @Test
    fun signedOutUserReachesIntro() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        var screen: Activity = start(MainActivity::class.java, launch)
        while (shadowOf(screen).peekNextStartedActivity() != null) screen = next(screen)
        assertEquals(IntroActivity::class.java, screen.javaClass)
        show(screen)
    }

    private fun show(screen: Activity) {
        idle(1000)
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/start.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${screen.javaClass.name}\nTexts: ${visibleTexts(screen)}\nPicture: $png")
    }
}
