package com.lorbefen.android.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.speech.tts.TextToSpeech
import com.lorbefen.android.utils.LogUtils
import java.util.Locale

class TTS : Service(), TextToSpeech.OnInitListener {

    private var tts: TextToSpeech? = null
    private var spokenText: String? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * tts is created in onStart rather than here, so a new engine is built on every start command.
     */
    override fun onCreate() {}

    override fun onDestroy() {
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }

        super.onDestroy()
    }

    /**
     * Runs after the engine started in onStart finishes initialising, and reads the text stored
     * there.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            // Set preferred language to US english.
            // Note that a language may not be available, and the result will indicate this.
            val result = tts!!.setLanguage(Locale.US)
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Language data is missing or the language is not supported.
                return
            }
            // The speech and wait below run on a background thread, which stops the service
            // when done.
            Thread {
                tts!!.speak(spokenText, TextToSpeech.QUEUE_FLUSH, null, null)
                // Prevent service from terminating mid-speech.
                Thread.sleep(10000)
                stopSelf()
            }.start()
            return
        } else if (status != TextToSpeech.ERROR) {
            return
        }

        stopSelf()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)

        tts?.stop()
        tts?.shutdown()
        tts = TextToSpeech(this, this)

        // Without this extra, spokenText keeps its previous value, or null on the first start.
        if (intent != null && intent.hasExtra("INTENT_TTS")) {
            spokenText = intent.getStringExtra("INTENT_TTS")
            LogUtils.d("TTS Service : onStart : spokenText: $spokenText")
        }
    }
}
