package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.LogUtils
import com.google.firebase.storage.k_2
import j.h.a.c.k.h_2

class DeleteSuccessListener<TResult>(
        private val fileRef: k_2
) : h_2<Void> {
    override fun a(v: Void?) {
        // Logs which file was deleted, for tracing cleanup.
        LogUtils.log("deleteFile : Success : ${fileRef.toString()}")
    }
}
