/*
 * Logs each key and value of a result map, one line per entry, after posting the loop to the
 * activity's UI thread.
 */
package com.lorbefen.android.data

import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.utils.LogUtils

class GuideLogRunnable(
    val activity: AppCompatActivity,
    val map: HashMap<String, Any>
) : Runnable {
    override fun run() {
        activity.runOnUiThread {
            for (i in map.entries) {
                LogUtils.log("FirebaseFunction : onCallSendPlusGuideAlimtalk -> ${i.key} -> ${i.value} ")
            }
        }
    }
}
