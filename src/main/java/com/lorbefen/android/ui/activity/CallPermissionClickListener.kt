package com.lorbefen.android.ui.activity

import com.github.florent37.runtimepermission.kotlin.askPermission

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Click handler for the call button: requests CALL_PHONE, then opens the dialer with the
 * customer's number once the request is answered.
 */
class CallPermissionClickListener(val activity: CustomerEventsActivity) : (View) -> Unit {
  override fun invoke(it: View) {
    activity.askPermission(*arrayOf(Manifest.permission.CALL_PHONE)) {
      try {
        val dialPhone = Intent(Intent.ACTION_DIAL)
        // The number is appended to "tel:" as is; a null phone would give the text
        // "tel:null".
        dialPhone.data = Uri.parse("tel:" + activity.customer.phone)
        dialPhone.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Any failure starting the dialer is caught and dropped, so the click then does nothing.
        activity.startActivity(dialPhone)
      } catch (e: Exception) {
      }
    }
        .onDeclined(CallPermissionResultHandler(this))
  }
}
