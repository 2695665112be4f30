package com.lorbefen.android

import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.ui.login.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun signedOutUserReachesIntro() {
        val main = start(MainActivity::class.java)
        val intro = next(main)
        assertEquals(IntroActivity::class.java, intro.javaClass)
    }
}
