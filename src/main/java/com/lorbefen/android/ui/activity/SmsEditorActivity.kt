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
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.ActionItem
import com.lorbefen.android.model.MessageFormat
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MessageType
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
 */
class SmsEditorActivity : BaseActivity() {

    companion object {
        // HomeFragment's trailing blank item: tapping it writes a new message.
        private const val BLANK_PLACEHOLDER_KEY = "BLANK_PLACEHOLDER_KEY"
    }

    private val args: SmsEditorActivityArgs by lazy { SmsEditorActivityArgs.fromIntent(intent) }

    private var actionItem = ActionItem()

    // The key under employee_action_items/{employee}; null until a new message is first saved.
    private var actionItemKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screen grows out of the tapped card when the caller passed its transformation.
        intent.getParcelableExtra<TransformationLayout.Params>("FOR_TRANSFORMATION")?.let { onTransformationEndContainer(it) }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_editor)

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<TextView>(R.id.send_button).setSafeOnClickListener {
            sendMessage()
        }
        findViewById<TextView>(R.id.save_button).setSafeOnClickListener {
            saveAsMyMessage()
        }

        findViewById<TextView>(R.id.toolbarTitle).text = args.mCustomer?.name?.takeIf { it.isNotEmpty() }
            ?.let { String.format(getString(R.string.title_Message_to_s), it) }
            ?: getString(R.string.title_Message_editor)

        loadMessage()
    }

    private fun loadMessage() {
        when (args.mActionItemType) {
            MessageType.myMessage -> {
                val item = args.mActionItem
                if (item != null && args.mActionItemKey != BLANK_PLACEHOLDER_KEY && item.key != BLANK_PLACEHOLDER_KEY) {
                    actionItemKey = args.mActionItemKey ?: item.key
                    bindMessage(item)
                } else {
                    bindMessage(ActionItem())
                }
            }
            MessageType.presetMessage -> {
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
        if (ref == null) {
            bindMessage(ActionItem())
            return
        }
        setProgress(true)
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                setProgress(false)
                LogUtils.log("SmsEditorActivity : readMessage : onCancelled : ${error.message}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                setProgress(false)
                val item = if (snapshot.exists()) FireModelConverter.fromSnapshot(snapshot, ActionItem::class.java) else null
                bindMessage(item ?: ActionItem())
            }
        })
    }

    private fun bindMessage(item: ActionItem) {
        actionItem = item
        findViewById<TextView>(R.id.message_emoji).text = item.emoji ?: ""
        findViewById<EditText>(R.id.message_title_edit).setText(item.title ?: "")
        findViewById<EditText>(R.id.message_body_edit).setText(item.message_format?.format ?: item.desc ?: "")
    }

    private fun messageText(): String {
        return findViewById<EditText>(R.id.message_body_edit).text.toString()
    }

    private fun sendMessage() {
        val text = messageText()
        if (text.isBlank()) {
            Toast.makeText(this, getString(R.string.msg_Type_message_first), Toast.LENGTH_SHORT).show()
            return
        }
        val phone = args.mCustomer?.phone
        val intent = if (!phone.isNullOrEmpty()) {
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", text)
        } else {
            Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
        }
        try {
            startActivity(intent)
            App.logMessageSent(args.mCustomer?.key)
            // A sent message of the employee's own moves to the front of the list.
            if (args.mActionItemType == MessageType.myMessage && actionItemKey != null) {
                writeMyMessage(false)
            }
        } catch (e: Exception) {
            LogUtils.log("SmsEditorActivity : sendMessage : ${e.localizedMessage}")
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
        val itemsRef = DataService().employeeActionItemsRef(employeeKey) ?: return
        val ref = actionItemKey?.let { itemsRef.child(it) } ?: itemsRef.push()
        actionItemKey = ref.key

        val now = System.currentTimeMillis() / 1000.0
        val item = actionItem
        item.title = findViewById<EditText>(R.id.message_title_edit).text.toString()
        item.desc = messageText()
        val format = item.message_format ?: MessageFormat()
        format.format = messageText()
        format.language_code = args.mLanguageCode
        item.message_format = format
        if (item.created_at == null) {
            item.created_at = now
        }
        item.updated_at = now
        item.recent_used_at = now
        item.editor_employee_key = employeeKey
        item.key = null

        setProgress(true)
        ref.setValue(FireModelConverter.toMap(item))
            .addOnSuccessListener {
                setProgress(false)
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
                Toast.makeText(this, getString(R.string.btn_Update_failed), Toast.LENGTH_SHORT).show()
            }
    }

    private fun setProgress(isOn: Boolean) {
        findViewById<ProgressBar>(R.id.progressBarTotal).visibility = if (isOn) View.VISIBLE else View.GONE
    }
}
