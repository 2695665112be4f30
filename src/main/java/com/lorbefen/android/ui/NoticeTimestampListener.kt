/*
 * Reads notice entries from a database snapshot, keeps those whose required app platform is
 * android, and reports the newest created_at through the callback. Results go through the two
 * shared references: links collects the matching WebLink entries and timestamp holds the float
 * passed to the callback, so the caller can read both after onDataChange. The callback gets true
 * only when at least one android link is in links.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.WebLink
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ResultCallback
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class NoticeTimestampListener(val timestamp: Ref.FloatRef, val result: ResultCallback, val links: Ref.ObjectRef<ArrayList<WebLink>>) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.childrenCount.toInt() == 0) {
            // In case of there is no notice
            LogUtils.logger.log("getLatestNoticeTimestamp result: ${timestamp.element}")
            // An empty snapshot leaves timestamp untouched, so the callback gets whatever value
            // the caller stored beforehand.
            result.onResult(false, timestamp.element)
        } else {
            dataSnapshot.children.forEach {
                var link = WebLink()
                try {
                    // A child that fails to convert keeps the default WebLink and is added only if
                    // that default passes the platform check.
                    link = FireModelConverter.fromSnapshot(it, WebLink::class.java) as WebLink
                } catch (e: Exception) {
                }
                if (link.required_app?.platform == "android") {
                    // links is appended to and never cleared, so entries the caller already placed
                    // in it stay and take part in the sort.
                    links.element.add(link)
                }
            }

            // WebNotice 중 타임스탬프가 가장 최신인 것 가져오기
            if (links.element.size != 0) {
                // Relies on WebLink's own ordering and treats the last element as the newest; a
                // null created_at gives 0.
                links.element.sort()
                timestamp.element = links.element.last().created_at?.toFloat() ?: 0F
                LogUtils.logger.log("getLatestNoticeTimestamp result: ${timestamp.element}")
                result.onResult(true, timestamp.element)
            } else {
                LogUtils.logger.log("getLatestNoticeTimestamp result: ${timestamp.element}")
                result.onResult(false, timestamp.element)
            }
        }
    }

    /**
     * Cancellation does nothing, so the callback is not called in that case.
     */
    override fun onCancelled(p0: DatabaseError) {}
}
