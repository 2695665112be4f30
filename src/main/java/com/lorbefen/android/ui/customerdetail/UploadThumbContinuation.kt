package com.lorbefen.android.ui.customerdetail

import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.UploadTask

/**
 * Continuation for handling thumbnail upload results
 * 
 * This continuation processes the result of the thumbnail upload and
 * transforms it into a download URI task for the thumbnail image.
 */
internal class UploadThumbContinuation(
    // Reference to the parent full upload complete listener for error handling
    private val listener: UploadFullCompleteListener
) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    
    /**
     * Processes the thumbnail upload result and initiates the download URI fetch
     * @param task The completed thumbnail upload task
     * @return A task that will resolve to the thumbnail's download URI
     */
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // Check if the thumbnail upload was successful
        if (!task.isSuccessful) {
            // Handle thumbnail upload failure: the chain stops here, and UploadCompleteHandler's
            // failure branch hides the progress overlay and shows the error toast once.
            throw task.exception ?: Exception("Thumbnail upload did not complete")
        }
        
        // Return the task to get the thumbnail's download URI
        return listener.thumbRef.element.downloadUrl
    }
}
