/*
 * Logs whether fetching the YouTube link set succeeded and ignores the data passed with the
 * result.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback

class YouTubeLinkCallback : ResultCallback {
    override fun onResult(result: Boolean, data: Any?) {
        LogUtils.logger.log(message = if (result) "getYouTubeLink : Success" else "getYouTubeLink : Failed")
    }
}
