/*
 * Copies text shared to it through an ACTION_SEND intent onto the system clipboard, shows a short
 * confirmation toast, and closes at once. onCreate reads the text extra, passes it to
 * copyToClipboard, then finishes.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.lorbefen.android.R

class CopyToClipboardActivity : Activity() {
    private var sharedText: String? = null

    private fun copyToClipboard(url: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE)
            as ClipboardManager
        // "URL" is only the clip's label; the shared text is stored unchanged.
        val clip = ClipData.newPlainText("URL", url)
        clipboard.setPrimaryClip(clip)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // For any other action, sharedText stays null and nothing is copied.
        if ((intent != null) && (this.intent.action == Intent.ACTION_SEND))
            sharedText = this.intent.getStringExtra(Intent.EXTRA_TEXT)

        if (sharedText != null) {
            copyToClipboard(sharedText.toString())
            Toast.makeText(this, this.getString(R.string.msg_copy_succeded),
                Toast.LENGTH_SHORT).show()
        }
        // This runs whether or not anything was copied, so the activity never stays open.
        finish()
    }
}
