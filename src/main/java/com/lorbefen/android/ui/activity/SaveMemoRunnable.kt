/*
 * Saves a memo once every item has an image URL. If the activity's URL map has as many entries as
 * the memo has items, it sets the map on the memo and merges the converted memo into the database
 * node at the event key.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Memo
import com.lorbefen.android.utils.LogUtils

class SaveMemoRunnable(
        internal val uploadRunnable: MemoUploadRunnable
) : Runnable {

    override fun run() {
        LogUtils.log("uploadFile() : ${uploadRunnable.activity.imageUrlMap.size} / ${uploadRunnable.activity.totalUploadCount}")
        if (uploadRunnable.activity.imageUrlMap.size == MemoActivity.getMemoItems(uploadRunnable.activity).size) {
            (uploadRunnable.memoRef.element as Memo).image_urls = uploadRunnable.activity.imageUrlMap
            val memoMap = FireModelConverter.toMap(uploadRunnable.memoRef.element as Memo)
            // A null dbRef skips the write and both listeners.
            uploadRunnable.dbRef?.child(uploadRunnable.eventKeyRef.element as String)?.updateChildren(memoMap)
                    ?.addOnSuccessListener(ImageUrlUploadSuccessListener<Void>(this))
                    ?.addOnFailureListener(ImageUrlUploadFailureListener(this))
        }
    }
}
