/*
 * Control runs from onCreate to loadMessage. loadMessage either binds the passed ActionItem at
 * once or reads one once from Realtime Database through readMessage. bindMessage then fills the
 * emoji, title and body and rebuilds the attachment rows. actionItem and attachments are the
 * shared state: the coupon editor's result swaps the coupon in both, and sendMessage appends
 * attachmentText to the body. writeMyMessage is the only writer, used by Save and, for an existing
 * message of the employee's own, after each send.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.model.Coupon
import com.lorbefen.android.model.MessageFormat
import com.lorbefen.android.ui.adapter.AttachmentAdapter
import com.lorbefen.android.utils.CouponEditor
import com.lorbefen.android.utils.CouponViewBinder
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MessageType
import com.lorbefen.android.utils.ReservationItemType
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.SmsEditorActivityArgs
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.skydoves.transformationlayout.TransformationLayout
import com.skydoves.transformationlayout.onTransformationEndContainer

/**
 * Writes a text message and hands it to the phone's messaging app. The message starts from the
 * employee's own message (myMessage, employee_action_items/{employee}), a preset card's localized
 * action item (presetMessage), or the context message for sharing a booking link or a receipt.
 * "Send" opens the messaging app for the customer's phone, or the share sheet when there is no
 * customer; "Save" keeps the text as one of the employee's own messages and returns RESULT_OK.
 * The message's attachments (the booking link when its attachment_types names it, its coupon)
 * are listed under the text and sent after it.
 */
class SmsEditorActivity : BaseActivity(), AttachmentAdapter.AttachmentClickListener {

    companion object {
        // HomeFragment's trailing blank item: tapping it writes a new message.
        private const val BLANK_PLACEHOLDER_KEY = "BLANK_PLACEHOLDER_KEY"
        /**
         * The request code for CouponEditor; onActivityResult accepts a coupon only under this
         * code.
         */
        private const val REQ_COUPON_DETAIL = 351
    }

    /**
     * Parsed from the intent on first use, so it is ready from onCreate onward.
     */
    private val args: SmsEditorActivityArgs by lazy { SmsEditorActivityArgs.fromIntent(intent) }

    /**
     * The message being edited. bindMessage replaces it, and writeMyMessage copies the text boxes
     * back into it before writing.
     */
    private var actionItem = ActionItem()

    // The key under employee_action_items/{employee}; null until a new message is first saved.
    private var actionItemKey: String? = null

    // The booking link (String) and the coupon, in AttachmentAdapter's rows.
    private val attachments = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screen grows out of the tapped card when the caller passed its transformation.
        intent.getParcelableExtra<TransformationLayout.Params>("FOR_TRANSFORMATION")?.let { onTransformationEndContainer(it) }
        // Must stay after the transformation setup above, so the enter transition is set before
        // the window content is created.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_editor)

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            // Back reports RESULT_CANCELED with no data, so a caller waiting for a saved message
            // gets nothing.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<TextView>(R.id.send_button).setSafeOnClickListener {
            sendMessage()
        }
        findViewById<TextView>(R.id.save_button).setSafeOnClickListener {
            saveAsMyMessage()
        }

        // A customer name fills the %s of title_Message_to_s. A null or empty name gives the
        // generic editor title.
        findViewById<TextView>(R.id.toolbarTitle).text = args.mCustomer?.name?.takeIf { it.isNotEmpty() }
            ?.let { String.format(getString(R.string.title_Message_to_s), it) }
            ?: getString(R.string.title_Message_editor)

        // Runs after the buttons are wired, so a message that binds at once is shown with working
        // controls.
        loadMessage()
    }

    private fun loadMessage() {
        // Only these four types are handled. Any other type leaves the fields empty and actionItem
        // as a fresh ActionItem.
        when (args.mActionItemType) {
            MessageType.myMessage -> {
                val item = args.mActionItem
                // The blank placeholder, whether passed as the key or as the item's own key, opens
                // an empty editor with actionItemKey still null, so Save pushes a new entry.
                if (item != null && args.mActionItemKey != BLANK_PLACEHOLDER_KEY && item.key != BLANK_PLACEHOLDER_KEY) {
                    // An explicit key in the args wins over the item's own key.
                    actionItemKey = args.mActionItemKey ?: item.key
                    bindMessage(item)
                } else {
                    bindMessage(ActionItem())
                }
            }
            MessageType.presetMessage -> {
                // The thumb's action_item_key wins over the passed key. A passed item is bound
                // directly, and only without one is the localized item read.
                val thumbKey = args.mActionItemThumb?.action_item_key ?: args.mActionItemKey
                val item = args.mActionItem
                if (item != null) {
                    bindMessage(item)
                } else if (!thumbKey.isNullOrEmpty()) {
                    readMessage(DataService().localizedActionItemRef(args.mLanguageCode, thumbKey))
                }
            }
            MessageType.contextBooklink, MessageType.contextReceipt -> {
                readMessage(DataService().contextActionItemRef(args.mLanguageCode, args.mActionItemType))
            }
        }
    }

    private fun readMessage(ref: DatabaseReference?) {
        // A null reference binds an empty message without showing the progress bar.
        if (ref == null) {
            bindMessage(ActionItem())
            return
        }
        setProgress(true)
        // A single read, so later changes to the stored message never overwrite text the user is
        // editing.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                setProgress(false)
                // On cancel nothing is bound; the fields stay as they were.
                LogUtils.log("SmsEditorActivity : readMessage : onCancelled : ${error.message}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                setProgress(false)
                // A missing node, or a null from the converter, binds an empty ActionItem.
                val item = if (snapshot.exists()) FireModelConverter.fromSnapshot(snapshot, ActionItem::class.java) else null
                bindMessage(item ?: ActionItem())
            }
        })
    }

    private fun bindMessage(item: ActionItem) {
        actionItem = item
        findViewById<TextView>(R.id.message_emoji).text = item.emoji ?: ""
        findViewById<EditText>(R.id.message_title_edit).setText(item.title ?: "")
        // The body prefers message_format.format, then desc. For example, a null format with desc
        // "Hi" shows "Hi". writeMyMessage stores the same text in both fields.
        findViewById<EditText>(R.id.message_body_edit).setText(item.message_format?.format ?: item.desc ?: "")
        bindAttachments(item.message_format)
    }

    private fun bindAttachments(format: MessageFormat?) {
        // Rows are rebuilt from the format on each bind, so an earlier coupon or link does not
        // linger.
        attachments.clear()
        format?.coupon?.let { attachments.add(it) }
        val list = findViewById<RecyclerView>(R.id.attachment_recycler)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter is handed this same list, so later adds and removals show after
        // notifyDataSetChanged. The third argument is true only when disable_edit_attachment is
        // true; null counts as false.
        list.adapter = AttachmentAdapter(attachments, this, format?.disable_edit_attachment == true, this)
        if (format?.attachment_types?.contains(ReservationItemType.book_link.name) == true) {
            // The employee's booking page; a built URL comes back on failure as well.
            FirebaseInterface(this).getEmployeeHomeDomain(this, null, object : ResultCallback {
                override fun onResult(success: Boolean, result: Any?) {
                    // Inserted at index 0, so the link sits above the coupon and is sent before
                    // it.
                    attachments.add(0, result as String)
                    list.adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /** A link follows the text after a space, as the booking link is shared; a coupon as its card text. */
    private fun attachmentText(): String = attachments.joinToString("") { item ->
        if (item is Coupon) CouponViewBinder(this).createCouponViewModel(item, this).getString(this) else " $item"
    }

    override fun onOpenLink(view: View, pos: Int, url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onRemoveLink(view: View, pos: Int) {
        // pos indexes attachments directly, since the adapter shows that list in order.
        attachments.removeAt(pos)
        findViewById<RecyclerView>(R.id.attachment_recycler).adapter?.notifyDataSetChanged()
    }

    override fun onItemClick(view: View, pos: Int, item: Any, title: String) {
        // Anything that is not a Coupon is taken as the link string.
        if (item is Coupon) onCouponClick(view, pos, item) else onOpenLink(view, pos, item as String)
    }

    override fun onCouponClick(view: View, pos: Int, item: Any) {
        // The edited coupon comes back in onActivityResult under REQ_COUPON_DETAIL.
        CouponEditor(item as Coupon, false).launchForResult(this, REQ_COUPON_DETAIL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read before the request code is checked. Null data or a missing extra gives null, and
        // the block below is skipped.
        val coupon = data?.getSerializableExtra("COUPON_MODEL") as Coupon?
        if (requestCode == REQ_COUPON_DETAIL && resultCode == Activity.RESULT_OK && coupon != null) {
            // The edited coupon takes the old one's place in the rows and in the message.
            attachments.replaceAll { if (it is Coupon) coupon else it }
            // Also set on the message, so a later save stores the edited coupon. With no
            // message_format, the coupon changes only in the rows.
            actionItem.message_format?.coupon = coupon
            findViewById<RecyclerView>(R.id.attachment_recycler).adapter?.notifyDataSetChanged()
        }
    }

    private fun messageText(): String {
        // The body box is the single source of text for both sending and saving.
        return findViewById<EditText>(R.id.message_body_edit).text.toString()
    }

    private fun sendMessage() {
        val text = messageText()
        // Empty or whitespace-only text stops here, so attachments are never sent on their own.
        if (text.isBlank()) {
            Toast.makeText(this, getString(R.string.msg_Type_message_first), Toast.LENGTH_SHORT).show()
            return
        }
        val phone = args.mCustomer?.phone
        // For example, body "See you" with a booking link L gives "See you L". A coupon's card
        // text follows directly after.
        val sent = text + attachmentText()
        val intent = if (!phone.isNullOrEmpty()) {
            // smsto with sms_body opens a conversation with that number, the text already filled
            // in.
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", sent)
        } else {
            // With no phone, a chooser lists any app that takes plain text; its title is null.
            Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sent), null)
        }
        try {
            startActivity(intent)
            // Logged once the messaging app has started, before the user actually sends. If
            // startActivity throws, this is skipped.
            App.logMessageSent(args.mCustomer?.key)
            // A sent message of the employee's own moves to the front of the list.
            if (args.mActionItemType == MessageType.myMessage && actionItemKey != null) {
                // finishAfter is false, so the screen stays open. The text as edited now is
                // written along with the new recent_used_at.
                writeMyMessage(false)
            }
        } catch (e: Exception) {
            LogUtils.log("SmsEditorActivity : sendMessage : ${e.localizedMessage}")
            // Any exception from startActivity, such as no app for the intent, ends here.
            Toast.makeText(this, getString(R.string.msg_No_app_to_send_message), Toast.LENGTH_SHORT).show()
        }
    }

    private fun saveAsMyMessage() {
        if (messageText().isBlank()) {
            Toast.makeText(this, getString(R.string.msg_Type_message_first), Toast.LENGTH_SHORT).show()
            return
        }
        // A preset or context message is kept as a new message of the employee's own.
        if (args.mActionItemType != MessageType.myMessage) {
            // A null key makes writeMyMessage push a new child rather than overwrite the key the
            // preset or context message came with.
            actionItemKey = null
        }
        writeMyMessage(true)
    }

    /**
     * Writes the message under employee_action_items/{employee}/{key}, with a new key for a new
     * message. When finishAfter is set, the screen closes with RESULT_OK once the write succeeded.
     */
    private fun writeMyMessage(finishAfter: Boolean) {
        val employeeKey = App.getEmployeePair().key
        // Without a reference there is no write and no message to the user.
        val itemsRef = DataService().employeeActionItemsRef(employeeKey) ?: return
        // push() creates a new unique key on the client. Storing it at once means a second save,
        // or a send after a save, writes to the same child.
        val ref = actionItemKey?.let { itemsRef.child(it) } ?: itemsRef.push()
        actionItemKey = ref.key

        // Seconds since the epoch as a Double; for example, 1500 ms gives 1.5.
        val now = System.currentTimeMillis() / 1000.0
        val item = actionItem
        item.title = findViewById<EditText>(R.id.message_title_edit).text.toString()
        item.desc = messageText()
        val format = item.message_format ?: MessageFormat()
        format.format = messageText()
        format.language_code = args.mLanguageCode
        item.message_format = format
        // created_at keeps its first value across later saves.
        if (item.created_at == null) {
            item.created_at = now
        }
        item.updated_at = now
        item.recent_used_at = now
        item.editor_employee_key = employeeKey
        // The key is left out of the stored map because the node's path already holds it. It is
        // put back on success.
        item.key = null

        setProgress(true)
        // setValue replaces the whole child, so fields absent from the map are removed from the
        // stored node.
        ref.setValue(FireModelConverter.toMap(item))
            .addOnSuccessListener {
                setProgress(false)
                // Restored so the item returned to the caller carries its key.
                item.key = actionItemKey
                if (finishAfter) {
                    val data = Intent()
                    data.putExtra("ACTION_ITEM", item)
                    data.putExtra("ACTION_ITEM_KEY", actionItemKey)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
            .addOnFailureListener { e ->
                setProgress(false)
                LogUtils.log("SmsEditorActivity : writeMyMessage : ${e.localizedMessage}")
                // On failure the screen stays open. actionItemKey keeps the pushed key, so a retry
                // writes to the same child.
                Toast.makeText(this, getString(R.string.btn_Update_failed), Toast.LENGTH_SHORT).show()
            }
    }

    private fun setProgress(isOn: Boolean) {
        // GONE takes the bar out of the layout while idle.
        findViewById<ProgressBar>(R.id.progressBarTotal).visibility = if (isOn) View.VISIBLE else View.GONE
    }
}
