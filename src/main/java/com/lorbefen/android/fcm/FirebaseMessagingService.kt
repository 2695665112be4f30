/*
 * Receives Firebase Cloud Messaging messages and turns each into an in-app broadcast, an optional
 * sound-then-speech alert and a system notification that opens MainActivity. onMessageReceived
 * reads the data map, then the notification payload if there is one, and for each calls
 * sendPushNotification. When sound mode is on, playSoundThenSpeak plays a raw sound; its
 * completion listener creates a TextToSpeech engine, and the engine's init listener speaks the
 * text. That engine lives in the companion's tts field, shared by every instance and listener, so
 * each new alert overwrites the one stored before. Notifications go to CHANNEL_ID, which
 * createNotificationChannels registers with a group and an upload channel; on API levels up to N a
 * badge count is also broadcast to the launcher.
 */
package com.lorbefen.android.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_MAIN
import android.content.Intent.CATEGORY_LAUNCHER
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.ui.MainActivity
import com.lorbefen.android.utils.LogUtils
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    /**
     * Asks the package manager for every activity that handles MAIN with the LAUNCHER category and
     * returns the first whose package equals this app's, ignoring case. Returns null when none
     * matches, and the badge broadcast then carries a null class name.
     */
    private fun getLauncherClassName(): String? {
        val pm: PackageManager
        val resolveInfoList: List<ResolveInfo>
        val intent = Intent(ACTION_MAIN)
        intent.addCategory(CATEGORY_LAUNCHER)
        val context = applicationContext
        pm = context.packageManager
        resolveInfoList = pm.queryIntentActivities(intent, 0)
        for (resolveInfo in resolveInfoList) {
            val pkgName: String = resolveInfo.activityInfo.applicationInfo.packageName
            if (pkgName.equals(packageName, ignoreCase = true)) {
                return resolveInfo.activityInfo.name
            }
        }

        return null
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message text received.
     */
    private fun sendPushNotification(messageBody: String?, notification_type: String, path: String?) {
        LogUtils.log("sendPushNotification : received message : $messageBody")
        // The two extras tell MainActivity that it was opened from a notification and of which
        // type. The payload extra is added further down, and only for a non-empty path.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("FROM_NOTIFICATION_LAUNCH", true)
        intent.putExtra("FROM_NOTIFICATION_LAUNCH_TYPE", notification_type)
        intent.action = ACTION_MAIN
        intent.addCategory(CATEGORY_LAUNCHER)
        // addParentStack puts MainActivity's declared parent activities under the intent, so Back
        // from the opened screen goes up through them rather than straight out of the app.
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(MainActivity::class.java)
        stackBuilder.addNextIntent(intent)
        if (!path.isNullOrEmpty()) {
            intent.putExtra("FROM_NOTIFICATION_LAUNCH_PAYLOAD", path)
        }
        System.currentTimeMillis()
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent, and
        // the latest message's type and payload extras replace the earlier ones.
        val pendingIntent: PendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On API 26 and above, the notification appears only if CHANNEL_ID has been registered,
        // which createNotificationChannels does. There the channel's sound, lights and importance
        // take the place of the builder settings below.
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
        notificationBuilder.setPriority(2)
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_noti)
        notificationBuilder.setBadgeIconType(2)
        notificationBuilder.setColorized(true)

        notificationBuilder.setColor(ContextCompat.getColor(applicationContext, R.color.bornPurple))
        notificationBuilder.setTicker("${getString(R.string.title_App_name)} " + messageBody)
        notificationBuilder.setContentTitle(getString(R.string.title_App_name))
        notificationBuilder.setContentText(messageBody)
        notificationBuilder.setAutoCancel(true)

        val bigStyle = NotificationCompat.BigTextStyle()
        bigStyle.bigText(messageBody)

        notificationBuilder.setStyle(bigStyle)

        // The action button and a tap on the notification body both fire the same pendingIntent.
        notificationBuilder.addAction(
            android.R.drawable.ic_menu_view,
            applicationContext.getString(R.string.action_show_detail),
            pendingIntent)

        notificationBuilder.setSound(defaultSoundUri)
        val ledcolorA = 255
        val ledcolorR = 233
        val ledcolorG = 237
        val ledcolorB = 240
        // The opaque LED colour is built from its ARGB parts and blinks 500 ms on and 2000 ms off.
        notificationBuilder.setLights(Color.argb(ledcolorA, ledcolorR, ledcolorG, ledcolorB), 500, 2000)
        notificationBuilder.setContentIntent(pendingIntent)

        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the notification arrives. The 5000 ms
        // timeout has the system release the lock by itself after five seconds.
        val pm = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeupFlag = PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP
        val wakeLock = pm.newWakeLock(wakeupFlag, TAG)
        wakeLock.acquire(5000)

        // The notification id is always 0, so each post replaces the notification this method
        // showed before instead of stacking beside it.
        getNotificationManager(this).notify(0, notificationBuilder.build())
    }

    /**
     * Registers one group, the main high-importance channel and a silent upload channel, and
     * removes three older channel ids. For a channel that already exists, the system keeps the
     * user's settings, so changing lights, vibration or importance here won't reach existing
     * installs.
     */
    fun createNotificationChannels(context: Context) {
        val defaultChannelName = context.getString(R.string.title_Push_notification)
        val assignedGroupId: String = GROUP_ID

        val channelName: String = defaultChannelName
        @Suppress("DEPRECATION")
        val channelGroup = NotificationChannelGroup(assignedGroupId, "Lorbefen Notification Group")
        getNotificationManager(context).createNotificationChannelGroup(channelGroup)

        @Suppress("DEPRECATION")
        val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.description = "For notify changes of appointment, events.."
        channel.group = assignedGroupId
        channel.enableLights(true)  // LED Config
        channel.lightColor = ContextCompat.getColor(context, R.color.bornPurple)
        channel.enableVibration(true)
        // The values alternate wait and vibrate durations in milliseconds: wait 100, vibrate 200,
        // wait 100, vibrate 200.
        channel.vibrationPattern = longArrayOf(100, 200, 100, 200)
        // VISIBILITY_PRIVATE shows the notification on a secure lock screen but hides its
        // contents.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // Register the channel with the system
        getNotificationManager(context).createNotificationChannel(channel)

        // Remove older channels that are no longer used
        val oldUploadChannel = getNotificationManager(context).getNotificationChannel(OLD_UPLOAD_CHANNEL_ID)
        // getNotificationChannel returns null for an id that was never created, so each delete
        // runs only on installs that still have that channel.
        if (oldUploadChannel != null) {
            getNotificationManager(context).deleteNotificationChannel(OLD_UPLOAD_CHANNEL_ID)
        }
        val uploadChannel = getNotificationManager(context).getNotificationChannel(UPLOAD_CHANNEL_ID)
        if (uploadChannel != null) {
            getNotificationManager(context).deleteNotificationChannel(UPLOAD_CHANNEL_ID)
        }
        // The id deleted here, UPLOAD_CONTENTS_CHANNEL_ID, is a different string from
        // CONTENTS_UPLOAD_CHANNEL_ID, which is created just below.
        val uploadContentsChannel = getNotificationManager(context).getNotificationChannel(UPLOAD_CONTENTS_CHANNEL_ID)
        if (uploadContentsChannel != null) {
            getNotificationManager(context).deleteNotificationChannel(UPLOAD_CONTENTS_CHANNEL_ID)
        }
        // The upload channel keeps high importance but has no sound and no vibration.
        val contentsUploadChannel = NotificationChannel(CONTENTS_UPLOAD_CHANNEL_ID,
            "Contents Upload Channel", NotificationManager.IMPORTANCE_HIGH)
        contentsUploadChannel.group = assignedGroupId
        contentsUploadChannel.description = "Notify uploading contents"
        contentsUploadChannel.setSound(null, null)
        contentsUploadChannel.enableVibration(false)
        contentsUploadChannel.importance = NotificationManager.IMPORTANCE_HIGH
        getNotificationManager(context).createNotificationChannel(contentsUploadChannel)
    }

    /**
     * The data map always produces one notification, and a notification payload produces a second
     * one. Both use id 0, so the second replaces the first. Speech for the payload body happens
     * only in dev builds.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        LogUtils.log("onMessageReceived FROM : " + remoteMessage.from)

        remoteMessage.data.isEmpty()
        // title takes the data's "body" value or, when that key is missing, the app name. type
        // falls back to the notice string. An empty campaign type or empty path means the message
        // is not a campaign.
        var title = remoteMessage.data["body"] ?: getString(R.string.title_App_name)
        val type = remoteMessage.data["type"] ?: getString(R.string.title_Notice)
        val marketingCampaignType = remoteMessage.data["campaign_noti_type"] ?: ""
        var webLinkPath = remoteMessage.data["web_link_path"] ?: ""
        LogUtils.log("Message data : ${remoteMessage.data}" +
                "\t title: $title\t type: $type")
        LogUtils.log("Message marketing : $marketingCampaignType, Path: $webLinkPath")

        // Sends a broadcast with action "notification_type" and no extras before any sound or
        // notification.
        val intent = Intent("notification_type")
        sendBroadcast(intent)
        // The sound and speech run only when App.loadSoundModeEnabled returns true.
        if (App.loadSoundModeEnabled(applicationContext)) {
            playSoundThenSpeak(title)
        }
        // Campaign routing needs both values. For example, a campaign type of "promo" with path
        // "/x" posts with type "promo" and payload "/x". If either value is empty, the plain type
        // is used and no payload is attached.
        if (marketingCampaignType.isEmpty() || webLinkPath.isEmpty()) {
            sendPushNotification(title, type, null)  // type:type
        } else {
            sendPushNotification(title, marketingCampaignType, webLinkPath)  // type:marketingCampaignType
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // A missing body falls back to the notice string. The broadcast, the optional speech
            // and the campaign routing are repeated with this body.
            val notiTitle = remoteMessage.notification?.title ?: getString(R.string.title_App_name)
            val messageBody = remoteMessage.notification?.body ?: getString(R.string.title_Notice)
            LogUtils.log("Message body : $messageBody")
            val intent = Intent("notification_type")
            sendBroadcast(intent)
            if (App.isDevBuild) {
                if (App.loadSoundModeEnabled(applicationContext)) {
                    playSoundThenSpeak(messageBody)
                }
            }
            if (marketingCampaignType.isEmpty() || webLinkPath.isEmpty()) {
                sendPushNotification(messageBody, type, null)  // type:type
            } else {
                sendPushNotification(messageBody, marketingCampaignType, webLinkPath)  // type:marketingCampaignType
            }
        }


        // Only on Android N and older, a BADGE_COUNT_UPDATE broadcast carries this package name,
        // its launcher class and the stored count.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) { // Broadcast the badge count to the launcher
            var count = 0
            try {
                // Mode 0 is MODE_PRIVATE. The count stays 0 if the key is missing or the read
                // throws.
                val prefs = getSharedPreferences("SHARED_PREF_NOTI", 0)
                if (prefs != null) {
                    count = prefs.getInt("SHARED_PREF_NOTI_COUNT", 0)
                }
            } catch (e: Exception) {
                LogUtils.log("SalonMainActivity() : get SharedPreferences : $count")
            }

            val countPackage = this.packageName
            val localBroadcastIntent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
            localBroadcastIntent.putExtra("badge_count_package_name", countPackage)
            localBroadcastIntent.putExtra("badge_count_class_name", getLauncherClassName())
            localBroadcastIntent.putExtra("badge_count", count)
            sendBroadcast(localBroadcastIntent)
            LogUtils.log("SalonMainActivity : BADGE on Below Nougat : "
                    + "packageName : " + countPackage
                    + " launcherClassName : " + getLauncherClassName() + " Count #: "
                    + count)
        }

    }

    // TTS
    class SpeechCompletionListener(private val service: FirebaseMessagingService, private val message: String) : MediaPlayer.OnCompletionListener {

        /**
         * Once the sound finishes, a new engine is created and stored in the shared tts field.
         * Speech itself starts later, in TtsInitListener.onInit, after the engine reports that it
         * is ready.
         */
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            tts = TextToSpeech(service.applicationContext, TtsInitListener(this))
        }

        /**
         * Holds the completion listener so that onInit can reach its service and message. On
         * success it sets the device locale; a missing or unsupported language is only logged, and
         * speech still goes ahead. If tts is null, the result is 0, which neither failure check
         * matches. If init fails, it shows a toast and opens the TTS settings screen.
         */
        class TtsInitListener
        internal constructor(private val listener: SpeechCompletionListener) : TextToSpeech.OnInitListener {
            override fun onInit(status: Int) {
                if (status == TextToSpeech.SUCCESS) {
                    val result = tts?.setLanguage(Locale.getDefault()) ?: 0

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        LogUtils.log("The Language is not supported!")
                    } else {
                        LogUtils.log("Language Supported.")
                    }
                    LogUtils.log("Initialization success.")
                    val speakingLog = "TTS 말하는중?" + tts?.isSpeaking
                    // The speak overload that takes an utterance id exists from API 21. Older
                    // versions pass the id through a params map instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        listener.service.speakWithId(listener.message)
                    } else {
                        listener.service.speakLegacy(listener.message)
                    }
                } else {
                    Toast.makeText(listener.service.applicationContext, "TTS Initialization failed!", Toast.LENGTH_SHORT).show()
                    listener.service.startActivity(listener.service.createTtsSettingsIntent())
                }
            }
        }
    }

    /**
     * The utterance id is this service's hashCode as a decimal string. QUEUE_FLUSH drops anything
     * still queued or speaking on the shared engine, and a null tts makes the call do nothing.
     */
    private fun speakWithId(message: String) {
        val myHashAlarm = "" + hashCode()
        tts?.speak(message, TextToSpeech.QUEUE_FLUSH, null, myHashAlarm)
    }

    @Suppress("DEPRECATION")
    private fun speakLegacy(message: String) {
        // This is the pre-API-21 form of speak; the utterance id goes in the params map as the
        // fixed "MessageId".
        val ttsMap = HashMap<String, String>()
        ttsMap[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "MessageId"
        tts?.speak(message, TextToSpeech.QUEUE_FLUSH, ttsMap)
    }

    /**
     * Speech has to wait for the coin sound, because the engine is only created in that sound's
     * completion callback.
     */
    private fun playSoundThenSpeak(message: String) {
        val messageLog = "TTS진입 with$message"
        val mp = MediaPlayer.create(applicationContext, R.raw.coin)
        mp.setOnCompletionListener(SpeechCompletionListener(this, message))
        mp.start()
    }

    /**
     * Builds an intent for the system TTS settings: by action on API 14 and above, or by explicit
     * settings component on older versions. FLAG_ACTIVITY_NEW_TASK is needed because the activity
     * is started from a service, not from an activity.
     */
    fun createTtsSettingsIntent(): Intent {
        val installIntent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            installIntent.action = "com.android.settings.TTS_SETTINGS"
        } else {
            installIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val cn = ComponentName("com.android.settings",
                    "com.android.settings.TextToSpeechSettings")
            installIntent.component = cn
        }
        installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return installIntent
    }

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
    }

    companion object {
        private val TAG = "Lorbefen:FirebaseMsgService"
        private val GROUP_ID = "Lorbefen"
        /**
         * The system stores channel and group ids per install. Changing one creates a separate
         * channel rather than renaming the old one, and an old id stays until it is deleted, as
         * createNotificationChannels does for three of them.
         */
        private val CHANNEL_ID = "Lorbefen notification channel"
        private val OLD_UPLOAD_CHANNEL_ID = "CLVUploadchannel"
        private val UPLOAD_CHANNEL_ID = "Lorbefen upload channel"

        val UPLOAD_CONTENTS_CHANNEL_ID = "Lorbefen upload contents channel"
        val CONTENTS_UPLOAD_CHANNEL_ID = "Contents upload channel"
        /**
         * Looks up the NotificationManager again from the given context on every call.
         */
        fun getNotificationManager(context: Context): NotificationManager {
            return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        /**
         * Shared by all service instances and both listeners; null until the first sound
         * completes, and replaced on each later completion.
         */
        var tts: TextToSpeech? = null
    }
}
