/*
 * Completes one image's upload once its full-size download URL is known. It scales the bitmap into
 * a thumbnail, uploads it and fetches its URL. Both URLs are then stored as an ImageUrl in the
 * activity's shared imageUrlMap under urlKey. Each stored image updates the progress notification
 * on the UI thread. When the map reaches totalUploadCount, the memo is written to the database,
 * then the completion notification and save event follow. Any failed step reports through
 * callShowUpdateFailed.
 */
package com.lorbefen.android.ui.activity

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Memo
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.google.firebase.storage.StorageReference
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.io.ByteArrayOutputStream

class UploadCompleteListener<TResult>(
        private val uriRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
        private val bitmap: Bitmap,
        private val thumbRef: StorageReference,
        private val urlKey: String,
        private val index: Int,
        private val activity: MemoActivity,
        private val eventKeyRef: kotlin.jvm.internal.Ref.ObjectRef<String?>,
        private val dbRef: com.google.firebase.database.DatabaseReference?,
        private val memoRef: kotlin.jvm.internal.Ref.ObjectRef<Any?>
) : OnCompleteListener<Uri> {

    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            val imageUrl = ImageUrl()
            val fullUri = task.result

            // The decoded original image is not used further
            MediaStore.Images.Media.getBitmap(activity.contentResolver, uriRef.element as Uri)
            // The thumbnail comes from the bitmap passed in and is bounded by 320 by 320.
            val scaledBitmap = ViewUtils.scaleBitmapToFit(bitmap, 320, 320)
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 60 does not change the output bytes.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 60, baos)
            val thumbData = baos.toByteArray()

            val thumbUploadTask = thumbRef.putBytes(thumbData)
            // A failed thumbnail upload is reported here, yet downloadUrl is still requested. The
            // listener below then branches on that request's result.
            thumbUploadTask.continueWithTask { taskThumb ->
                if (!taskThumb.isSuccessful) {
                    MemoActivity.callShowUpdateFailed(activity)
                }
                thumbRef.downloadUrl
            }.addOnCompleteListener { taskThumb ->
                if (taskThumb.isSuccessful) {
                    val thumbUri = taskThumb.result
                    imageUrl.full = fullUri.toString()
                    imageUrl.thumb = thumbUri.toString()
                    // Long division gives whole seconds: 12345678 ms becomes 12345, stored as
                    // 12345.0.
                    imageUrl.created_at = (System.currentTimeMillis() / 1000).toDouble()
                    imageUrl.key = urlKey

                    // The map is keyed by urlKey, so a repeated key replaces its entry and does
                    // not raise the count checked below.
                    activity.imageUrlMap.put(imageUrl.key!!, imageUrl)

                    // Hops to the UI thread from a worker thread
                    val firstThread = Thread(Runnable {
                        activity.runOnUiThread {
                            // Only the completed and total counts are passed; progress, byte
                            // counts and bitmap are null.
                            MemoActivity.callUpdateNotification(activity, null, null, null, activity.imageUrlMap.size, activity.totalUploadCount, null)
                            LogUtils.log("uploadFile() : " + activity.imageUrlMap.size + " / " + activity.totalUploadCount)
                            // The write happens when the map size equals totalUploadCount. With 3
                            // uploads, the block that runs after the third entry sees 3 == 3.
                            if (activity.imageUrlMap.size == activity.totalUploadCount) {
                                (memoRef.element as Memo).image_urls = activity.imageUrlMap
                                // setValue replaces the whole node at the event key with the
                                // converted memo; the !! throws if dbRef is null.
                                dbRef?.child(eventKeyRef.element as String)!!.setValue(FireModelConverter.toMap(memoRef.element as Memo))
                                        .addOnSuccessListener(OnSuccessListener<Void> {
                                            LogUtils.log("Upload completed. : #$index ${fullUri.toString()}")
                                            MemoActivity.callCompleteNotification(activity, activity.imageUrlMap.size, activity.totalUploadCount)
                                            MemoActivity.callSaveEvent(activity, eventKeyRef.element as String, memoRef.element as Memo)
                                        })
                                        .addOnFailureListener(OnFailureListener {
                                            MemoActivity.callShowUpdateFailed(activity)
                                        })
                            }
                        }
                    })
                    firstThread.start()
                } else {
                    // Reached when fetching the thumbnail URL fails.
                    MemoActivity.callShowUpdateFailed(activity)
                }
            }
        } else {
            // The full-size URL task failed, so no thumbnail is made.
            MemoActivity.callShowUpdateFailed(activity)
        }
    }

}
