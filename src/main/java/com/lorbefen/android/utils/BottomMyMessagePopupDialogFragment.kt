package com.lorbefen.android.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.model.ActionItem
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The bottom sheet shown on a long press on one of the employee's own messages. "Use first" hands
 * the message back to the caller's onActivityResult (ACTION_ITEM, under the request code given
 * to launch), which stamps it as just used so it moves to the front. "Edit" opens the message in
 * SmsEditorActivity, and "Delete" removes it from employee_action_items/{employee} and hands
 * back a result without it, on which Home reloads. A preset message (isPresetMessage) can only be
 * used, not edited or deleted.
 */
class BottomMyMessagePopupDialogFragment() : BottomSheetDialogFragment() {

    // Kept in the arguments, so a sheet that the system recreates (rotation, process restore) has them.
    constructor(isPresetMessage: Boolean, actionItem: ActionItem) : this() {
        arguments = bundleOf("IS_PRESET_MESSAGE" to isPresetMessage, "ACTION_ITEM" to actionItem)
    }

    private val isPresetMessage get() = requireArguments().getBoolean("IS_PRESET_MESSAGE")
    private val actionItem get() = requireArguments().getSerializable("ACTION_ITEM") as ActionItem
    private val requestCode get() = requireArguments().getInt("REQUEST_CODE")

    /**
     * Shows the sheet over the activity; the chosen message comes back to that activity's
     * onActivityResult with this request code.
     */
    fun launch(activity: AppCompatActivity, requestCode: Int) {
        requireArguments().putInt("REQUEST_CODE", requestCode)
        show(activity.supportFragmentManager, "BottomMyMessagePopupDialogFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.popup_bottom_my_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.my_message_title).text =
            listOfNotNull(actionItem.emoji, actionItem.title).joinToString(" ")

        view.findViewById<View>(R.id.option_use_first).setSafeOnClickListener {
            returnResult()
        }

        val editOption = view.findViewById<View>(R.id.option_edit)
        val deleteOption = view.findViewById<View>(R.id.option_delete)
        val coverOption = view.findViewById<View>(R.id.option_cover)
        if (isPresetMessage) {
            editOption.visibility = View.GONE
            coverOption.visibility = View.GONE
            deleteOption.visibility = View.GONE
        }
        // The list's trailing blank item holds no message yet: it can only be written.
        if (actionItem.key == "BLANK_PLACEHOLDER_KEY") {
            view.findViewById<View>(R.id.option_use_first).visibility = View.GONE
            deleteOption.visibility = View.GONE
            coverOption.visibility = View.GONE
        }
        editOption.setSafeOnClickListener {
            openEditor()
        }
        deleteOption.setSafeOnClickListener {
            deleteMessage()
        }
        // The cover (title, emoji, colour) is edited on its own screen, whose edited message comes
        // back like "Use first" under the request code.
        coverOption.setSafeOnClickListener {
            activity?.let { CoverEditActivityArgs(false, actionItem).launchForResult(it, requestCode) }
            dismiss()
        }
        view.findViewById<View>(R.id.option_cancel).setSafeOnClickListener {
            dismiss()
        }
    }

    private fun returnResult(item: ActionItem? = actionItem) {
        val host = activity ?: return
        val data = Intent()
        item?.let { data.putExtra("ACTION_ITEM", it) }
        // A pending result reaches the activity's onActivityResult like any started screen's.
        val flags = PendingIntent.FLAG_ONE_SHOT or
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        try {
            host.createPendingResult(requestCode, data, flags).send(Activity.RESULT_OK)
        } catch (e: PendingIntent.CanceledException) {
            LogUtils.log("BottomMyMessagePopupDialogFragment : returnResult : ${e.localizedMessage}")
        }
        dismiss()
    }

    private fun openEditor() {
        val host = activity ?: return
        SmsEditorActivityArgs(
            actionItem.key,
            actionItem,
            null,
            null,
            null,
            MessageType.myMessage,
            null,
            App.getSalonPair().salon.language_code
        ).start(host)
        dismiss()
    }

    private fun deleteMessage() {
        val key = actionItem.key
        val ref = if (key.isNullOrEmpty()) null else DataService().employeeActionItemsRef(App.getEmployeePair().key)?.child(key)
        if (ref == null) {
            dismiss()
            return
        }
        val context = requireContext().applicationContext
        ref.removeValue().addOnFailureListener { e ->
            LogUtils.log("BottomMyMessagePopupDialogFragment : deleteMessage : ${e.localizedMessage}")
            Toast.makeText(context, context.getString(R.string.btn_Update_failed), Toast.LENGTH_SHORT).show()
        }
        returnResult(null)
    }
}
