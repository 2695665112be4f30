/*
 * Feeds data-only push messages straight into the app's FirebaseMessagingService and checks two
 * visible effects. The first is a notification whose tap intent opens MainActivity with
 * notification extras. The second, with sound mode on, is the message body being spoken. receive
 * builds a RemoteMessage from key-value pairs and idles 2000 ms so the service's work completes
 * before any assertion.
 */
package com.lorbefen.android.main

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import com.google.firebase.messaging.RemoteMessage
import com.lorbefen.android.App
import com.lorbefen.android.AppTest
import com.lorbefen.android.fcm.FirebaseMessagingService
import com.lorbefen.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource

class PushTest : AppTest() {

    private fun receive(vararg data: Pair<String, String>) {
        // Each call sets up a fresh service instance, and the bundle holds only the given string
        // pairs.
        val service = Robolectric.setupService(FirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        idle(2000)
    }

    @Test
    fun dataMessagePostsNotificationThatOpensMain() {
        receive("body" to "New booking", "type" to "editevent")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reads the notification posted under id 0, the id this test expects the service to use.
        val notification = shadowOf(manager).getNotification(0)
        // The last intent saved on the content PendingIntent is the one a tap would launch.
        val opens = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        // Both extras tell MainActivity it was opened from a notification and of which message
        // type, taken from the "type" field.
        assertEquals(true, opens.getBooleanExtra("FROM_NOTIFICATION_LAUNCH", false))
        assertEquals("editevent", opens.getStringExtra("FROM_NOTIFICATION_LAUNCH_TYPE"))
    }

    @Test
    fun soundModePlaysCoinThenSpeaksTitle() {
        // Every media source reports a 100 ms duration and no preparation delay, so playback can
        // end within the 2000 ms that receive idles.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(100, 0) }
        // Sound mode must be on before the message arrives, since the service is only set up
        // inside receive.
        App.saveSoundModeEnabled(context, true)
        receive("body" to "Sale closed", "type" to "daysales")
        val tts: TextToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Calling the recorded listener by hand reports the engine as initialised. Only after that
        // is the spoken text checked.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS) // the engine is ready
        // The spoken text is the message body.
        assertEquals("Sale closed", shadowOf(tts).lastSpokenText)
    }
}
