/*
 * Callback that dismisses whichever MaterialDialog it is given and keeps no reference to it.
 */
package com.lorbefen.android.ui.activity

import com.afollestad.materialdialogs.MaterialDialog

private val DismissDialog: (MaterialDialog) -> Unit = { dialog: MaterialDialog -> dialog.dismiss() }
