package com.lorbefen.android.ui.customerdetail

import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import kotlin.jvm.internal.Ref

/**
 * Complete listener for full image upload operations
 * 
 * This listener handles the first step of the dual-upload process:
 * 1. When the full image upload completes successfully, it initiates the thumbnail upload
 * 2. If the full image upload fails, it displays an error message
 */
internal class UploadFullCompleteListener(
    // Activity reference for UI operations
    val activity: CustomerCreateActivity,
    // Storage reference for the thumbnail image
    val thumbRef: Ref.ObjectRef<StorageReference>,
    // URL string for the full-size image
    val fullUrl: Ref.ObjectRef<String>,
    // URL string for the thumbnail image
    val thumbUrl: Ref.ObjectRef<String>,
    // Image URL model containing both full and thumb URLs
    val imageUrl: Ref.ObjectRef<ImageUrl>,
    // Target object (Customer or Employee) to update with image URL
    val target: Any,
    // Database key of the record
    val key: String?,
    // Database reference used when saving a customer
    val customerRef: DatabaseReference,
    // Value passed along when saving the record
    val label: String?,
    // Database reference used when saving an employee
    val employeeRef: DatabaseReference
) : OnCompleteListener<Uri> {
    
    /**
     * Handles completion of the full image upload
     */
    override fun onComplete(task: Task<Uri>) {
        // The thumbnail upload starts only after the full image succeeds, so a failed full upload
        // never leaves an orphan thumbnail.
        if (task.isSuccessful) {
            // Full image upload successful, get the download URI
            val downloadUri = task.result
            LogUtils.log("Full Success -> " + downloadUri)
            
            // Start the thumbnail upload using the provided path
            val uploadTaskThumb: UploadTask = thumbRef.element.putFile(CustomerCreateActivity.getThumbFilePath(activity)!!)
            // The full image URI is handed to the handler because it only learns the thumbnail URI
            // from the chained task.
            uploadTaskThumb.continueWithTask(UploadThumbContinuation(this@UploadFullCompleteListener))
                .addOnCompleteListener(UploadCompleteHandler(this@UploadFullCompleteListener, downloadUri))
        } else {
            // Full image upload failed, display error message
            val layout = activity.findCachedViewById(R.id.progress) as ConstraintLayout
            // On failure the progress overlay is hidden before the toast, so the user can see the
            // error and the screen underneath.
            ViewUtils.setViewVisibilityAnimated(layout, false, false)
            val profileProgress = activity.findCachedViewById(R.id.progress) as ConstraintLayout
            profileProgress.isEnabled = false
            activity.showToastMessage(activity.getString(R.string.btn_Update_failed))
        }
    }
}
