package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.LogUtils
import j.h.a.c.k.g_2

class DeleteFailureListener : g_2 {

    override fun b(it: Exception) {
        // Failures are only logged; the caller is not told.
        LogUtils.log("deleteFile : Fail : ${it.localizedMessage}")
    }

}
