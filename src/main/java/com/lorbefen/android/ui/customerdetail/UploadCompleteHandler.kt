/*
 * Finishes the two-step image upload once the thumbnail's download-URL task completes. It stores
 * both URLs in the parent listener's shared refs, builds an ImageUrl stamped in seconds, attaches
 * it to the Customer or Employee target and saves the record through
 * CustomerCreateActivity.saveProfileRecord. The full-image URI arrives through the constructor,
 * while the task result is the thumbnail URI. On failure it hides the progress overlay and shows
 * the update-failed toast.
 */
package com.lorbefen.android.ui.customerdetail

import android.net.Uri
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Handles the completion of thumbnail upload and creates the final ImageUrl object
 */
internal class UploadCompleteHandler(
    private val listener: UploadFullCompleteListener,
    private val fullUri: Uri
) : OnCompleteListener<Uri> {
    
    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            // Both full and thumb uploads completed successfully
            val downloadUriThumb = task.result
            // These shared refs are the ones UploadFullCompleteListener holds, so its creator can
            // read the final URLs afterwards.
            listener.fullUrl.element = fullUri.toString()
            listener.thumbUrl.element = downloadUriThumb.toString()
            
            val imageUrl = ImageUrl()
            // The ref points at the same object whose fields are filled next, so those writes are
            // visible through it.
            listener.imageUrl.element = imageUrl
            imageUrl.full = listener.fullUrl.element
            imageUrl.thumb = listener.thumbUrl.element
            // Integer division drops the milliseconds, for example 12345 ms gives 12 s, before the
            // conversion to Double.
            val timeStampInSeconds = System.currentTimeMillis() / 1000
            imageUrl.created_at = timeStampInSeconds.toDouble()
            
            LogUtils.log("Upload completed. : " + fullUri.toString() +
                    "\t imageFull : " + listener.fullUrl.element)
            LogUtils.log("Upload completed. : " + downloadUriThumb.toString() +
                    "\t imageThumb : " + listener.thumbUrl.element)

            // Determine whether this is a customer or employee and update accordingly
            val currentTarget = listener.target
            val currentKey = listener.key
            if (currentTarget is Customer) {
                currentTarget.image_url = imageUrl
                // A save needs a key that is neither null nor empty; otherwise control falls to
                // the update-failed path below even though both uploads succeeded.
                if (currentKey != null && currentKey != "") {
                    CustomerCreateActivity.saveProfileRecord(listener.activity, listener.customerRef, false, 
                        currentKey, currentTarget, listener.label)
                    // Returning here skips the error handling below.
                    return
                }
            } else if (currentTarget is Employee) {
                currentTarget.image_url = imageUrl
                if (currentKey != null && currentKey != "") {
                    // Employees are saved with employeeRef and true, customers with customerRef
                    // and false.
                    CustomerCreateActivity.saveProfileRecord(listener.activity, listener.employeeRef, true,
                        currentKey, currentTarget, listener.label)
                    return
                }
            } else {
                // Any other target type ends here with no save and no change to the UI.
                return
            }

            // Record could not be saved, display error message
            val activity = listener.activity
            activity.showToastMessage(activity.getString(R.string.btn_Update_failed))
            // Hides the progress overlay without animation.
            val layout = activity.findCachedViewById(R.id.progress) as ConstraintLayout
            ViewUtils.setViewVisibilityAnimated(layout, false, false)
            val profileProgress = listener.activity.findCachedViewById(R.id.progress) as ConstraintLayout
            profileProgress.isEnabled = true
        } else {
            // Thumbnail upload failed, display error message
            val activity = listener.activity
            // If the thumbnail upload or its URL fetch fails, the progress overlay is hidden and
            // the layout disabled before the error toast.
            val layout = activity.findCachedViewById(R.id.progress) as ConstraintLayout
            ViewUtils.setViewVisibilityAnimated(layout, false, false)
            val profileProgress = listener.activity.findCachedViewById(R.id.progress) as ConstraintLayout
            profileProgress.isEnabled = false
            activity.showToastMessage(activity.getString(R.string.btn_Update_failed))
        }
    }
}
