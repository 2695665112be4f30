/*
 * Shows an emoji panel for one or more EmojiconEditText fields and writes the picked emoji into
 * whichever registered field last gained focus. The constructor registers the given field, builds
 * the EmojiPopupWindow over rootView and then calls setupPopup, which needs that window to exist.
 * Keyboard open and close callbacks from the window go to an optional VisibilityListener. Picking
 * an emoji clears focus and toggles the popup. Setting useSystemDefault passes the flag to every
 * registered field and to the window.
 */
package com.lorbefen.android.emoji.popup

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.PopupWindow
import com.lorbefen.android.emoji.Emoji
import com.lorbefen.android.emojiPicker.Helper.EmojiPopupWindow
import com.lorbefen.android.emojiPicker.Helper.EmojiconEditText
import com.lorbefen.android.emojiPicker.Helper.EmojiconGridView
import com.lorbefen.android.utils.DimenUtils

class EmojiPopup(
    ctx: Context,
    rootView: View,
    text: EmojiconEditText?,
    view: ImageView?
) : View.OnFocusChangeListener {
    /**
     * Fields added through addEditTexts; setupPopup and showPopup fall back to index 0, so the
     * list needs at least one entry, which the constructor supplies.
     */
    private val editTexts: ArrayList<EmojiconEditText?> = ArrayList()
    private val context: Context = ctx
    /**
     * Set by onFocusChange; null until a registered field gains focus, then defaulted to the first
     * field.
     */
    private var focusedEditText: EmojiconEditText? = null
    val popup: EmojiPopupWindow
    var listener: VisibilityListener? = null

    private fun applySystemDefault() {
        popup.setUseSystemDefault(useSystemDefault)
    }

    /**
     * Shows the popup when hidden, otherwise dismisses it.
     */
    private fun togglePopup() {
        if (!popup.isShowing) showPopup() else {
            dismissPopup()
        }
    }

    /**
     * Assigning onFocusChangeListener replaces any focus listener the field already had, so this
     * popup becomes its only one.
     */
    fun addEditTexts(vararg emojiconEditText: EmojiconEditText) {
        editTexts.addAll(listOf(*emojiconEditText))
        for (text in emojiconEditText) {
            text.onFocusChangeListener = this
        }
    }

    fun dismissPopup() {
        if (popup != null) {
            if (popup.isShowing) {
                popup.dismiss()
            }
        }
    }

    fun setupPopup() {
        if (focusedEditText == null) focusedEditText = editTexts[0]
        popup.initView()
        // A no-op listener, so dismissing the window runs no extra code here.
        popup.setOnDismissListener(EmptyDismissListener)
        popup.setPopupListener(object : EmojiPopupWindow.PopupListener {
            // Notifies the listener first, then hides the popup if it is still showing.
            override fun onKeyboardClosed() {
                if (listener != null) listener!!.onDismissed()
                if (popup.isShowing) popup.dismiss()
            }

            override fun onKeyboardOpened(keyboardSize: Int) {
                if (listener != null) listener!!.onShown()
            }
        })
        popup.setEmojiconClickListener(object : EmojiconGridView.OnEmojiconClickedListener {
            override fun onEmojiconClicked(emojicon: Emoji?) {
                if (emojicon == null) return
                // an empty field gets the emoji appended, any other text is replaced by it
                if (focusedEditText != null && focusedEditText!!.text != null && focusedEditText!!.text!!.length == 0) {
                    focusedEditText!!.append(emojicon.emoji)
                } else {
                    focusedEditText!!.setText(emojicon.emoji)
                }
                // The popup is showing at this point, so togglePopup dismisses it after the emoji
                // is written.
                focusedEditText!!.clearFocus()
                togglePopup()
            }
        })
        popup.setPopupClickListener(object : EmojiPopupWindow.PopupClickListener {
            // Tapping the popup clears focus and calls DimenUtils.toggleKeyboard with false for
            // the focused field.
            override fun onClick(isKeyboardOpening: View) {
                focusedEditText!!.clearFocus()
                DimenUtils.toggleKeyboard(false, focusedEditText!!)
            }
        })
    }

    private object EmptyDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {}
    }

    fun showPopup() {
        if (focusedEditText == null) focusedEditText = editTexts[0]
        // With the keyboard already open, the window only swaps to the emoji panel. Otherwise the
        // field is focused, soft input is requested, and the keyboard panel is shown.
        val keyboardOpen = popup.isKeyBoardOpen
        if (keyboardOpen) popup.showEmojiPanel() else {
            focusedEditText!!.isFocusableInTouchMode = true
            focusedEditText!!.requestFocus()
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(focusedEditText, InputMethodManager.SHOW_IMPLICIT)
            popup.showKeyboardPanel()
        }
        // Runs after both branches, so the field never keeps focus after showPopup.
        if (focusedEditText != null) focusedEditText!!.clearFocus()
    }

    /**
     * Only a field gaining focus is recorded; losing focus leaves the last focused field as the
     * target.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus && view is EmojiconEditText) {
            focusedEditText = view
        }
    }

    /**
     * This initializer runs before the init block, so the window is built with false.
     */
    var useSystemDefault = false
        set(value) {
            field = value
            for (text in editTexts) {
                text!!.useSystemDefault = (value)
            }
            applySystemDefault()
        }

    init {
        // text must be non-null, or the constructor throws before the window exists.
        addEditTexts(text!!)
        popup = EmojiPopupWindow(rootView, ctx, useSystemDefault)
        setupPopup()
    }

    /**
     * onShown fires when the window reports the keyboard opened, and onDismissed fires when it
     * closes.
     */
    interface VisibilityListener {
        fun onDismissed()
        fun onShown()
    }
}
