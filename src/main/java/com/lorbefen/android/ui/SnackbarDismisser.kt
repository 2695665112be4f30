/*
 * A Task completion listener that dismisses the snackbar held in the Ref when the task finishes,
 * whether it succeeded or failed.
 */
package com.lorbefen.android.ui

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref

class SnackbarDismisser<TResult>(private val snackbar: Ref.ObjectRef<Snackbar?>): OnCompleteListener<Void> {
    override fun onComplete(p0: Task<Void>) {
        // The Ref must hold a snackbar by now; !! throws on null.
        snackbar.element!!.dismiss()
    }
}
