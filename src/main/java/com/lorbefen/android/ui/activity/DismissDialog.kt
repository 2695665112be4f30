package com.lorbefen.android.ui.activity

import j.a.a.d

/**
 * Takes the dialog as a plain parameter and calls its dismiss().
 */
private val DismissDialog: (d) -> Unit = { dialog: d -> dialog.dismiss() }
