/*
 * Launches the app through the package's launcher intent, follows each screen's started activities
 * until none is pending, and expects a signed-out run to end on IntroActivity, whose picture and
 * texts are printed.
 */
package com.lorbefen.android

import android.app.Activity
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.login.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The README's start command: launches the app as the launcher does and shows where it lands. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {
    @Test
    fun signedOutUserReachesIntro() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        var screen: Activity = start(MainActivity::class.java, launch)
        // Loops while a started activity is still pending, so a chain of redirects of any length
        // ends on its last screen.
        while (shadowOf(screen).peekNextStartedActivity() != null) screen = next(screen)
        assertEquals(IntroActivity::class.java, screen.javaClass)
        show(screen)
    }

    private fun show(screen: Activity) {
        val png = picture(screen, "start")
        println("Screen: ${screen.javaClass.name}\nTexts: ${visibleTexts(screen)}\nPicture: $png")
    }
}
