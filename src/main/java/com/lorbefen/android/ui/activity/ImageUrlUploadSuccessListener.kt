/*
 * Runs after the memo's image URLs are written to the database. It logs the stored image count
 * against the memo item count, then passes the event key and memo to MemoActivity.callSaveEvent.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.model.Memo
import com.lorbefen.android.utils.LogUtils
import com.google.android.gms.tasks.OnSuccessListener

class ImageUrlUploadSuccessListener<TResult>(private val saveRunnable: SaveMemoRunnable) : OnSuccessListener<Void> {

    override fun onSuccess(v: Void?) {
        LogUtils.log("ImageUrl uploaded : ${saveRunnable.uploadRunnable.activity.imageUrlMap.size} / ${MemoActivity.getMemoItems(saveRunnable.uploadRunnable.activity).size}")
        MemoActivity.callSaveEvent(saveRunnable.uploadRunnable.activity, saveRunnable.uploadRunnable.eventKeyRef.element as String, saveRunnable.uploadRunnable.memoRef.element as Memo)
    }

}
