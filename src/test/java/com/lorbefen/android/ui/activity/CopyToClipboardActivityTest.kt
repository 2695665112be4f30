/*
 * These tests start CopyToClipboardActivity under Robolectric with a share intent, then check the
 * clipboard, the toast and whether the activity is finishing. Plain text sent with ACTION_SEND is
 * copied and confirmed by a toast. An image, or any other action, copies nothing. In every case
 * the activity is already finishing after create.
 */
package com.lorbefen.android.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.lorbefen.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CopyToClipboardActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so the clipboard is fetched at each assertion, after the activity has run.
     */
    private val clipboard get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Only create is run, so the activity must do its copying and call finish in onCreate for
     * these assertions to hold.
     */
    private fun share(intent: Intent) =
        Robolectric.buildActivity(CopyToClipboardActivity::class.java, intent).create().get()

    @Test
    fun sharedTextIsCopiedWithToast() {
        val activity = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://salon.example/b/42"))
        assertEquals("https://salon.example/b/42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(context.getString(R.string.msg_copy_succeded), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sharedImageCopiesNothing() {
        val activity = share(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/1")))
        assertFalse(clipboard.hasPrimaryClip())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun otherActionCopiesNothing() {
        val activity = share(Intent(Intent.ACTION_VIEW).putExtra(Intent.EXTRA_TEXT, "ignored"))
        assertFalse(clipboard.hasPrimaryClip())
        // No toast either, unlike the text case.
        assertNull(ShadowToast.getLatestToast())
        assertTrue(activity.isFinishing)
    }
}
