/*
 * Converts a database snapshot into a YouTubeLinkSet, stores it on the main activity and reports
 * success through the callback. If conversion fails, it stores a fresh empty set and reports false
 * with null data. A stored set is replaced on every data change.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.YouTubeLinkSet
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class YouTubeLinkListener(val callback: ResultCallback) : ValueEventListener {

    /**
     * Cancellation neither stores a set nor calls the callback.
     */
    override fun onCancelled(p0: DatabaseError) { }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        var res = YouTubeLinkSet()
        try {
            res = FireModelConverter.fromSnapshot(dataSnapshot, YouTubeLinkSet::class.java) as YouTubeLinkSet
            // The set is stored before the callback runs, so it is already in place when the
            // callback is called.
            SalonMainActivity.setYouTubeLinkSet(res)
            callback.onResult(true, res)
        } catch (e: Exception) {
            LogUtils.logger.log(message = "SalonMainActivity : getYouTubeLink : ${e.localizedMessage}")
            res = YouTubeLinkSet()
            SalonMainActivity.setYouTubeLinkSet(res)
            // The failure path passes null as data, not the empty set it just stored.
            callback.onResult(false, null)
        }
        // Runs after either path; an empty fallback set or a missing "ko" entry logs null here,
        // outside the catch.
        LogUtils.logger.log(message = "getYouTubeLink() : mYouTubeLinkSet : ${res.booklink_setting_toggle?.localized_title?.get("ko")}")
    }
}
