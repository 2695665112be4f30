package com.lorbefen.android.ui.activity

import j.h.a.c.k.g_2

class ImageUrlUploadFailureListener(private val saveRunnable: SaveMemoRunnable) : g_2 {

    override fun b(it: Exception) {
        // Shows the failure message; the memo is not retried.
        MemoActivity.callShowUpdateFailed(saveRunnable.uploadRunnable.activity)
    }
}
