/*
 * Keyboard detection works by comparing rootView's visible window frame with the full height of
 * its root on every global layout. The panel's height follows the last measured keyboard. initView
 * must run before anything else, because it both builds the popup content and installs the layout
 * listener. That listener is the only writer of isKeyBoardOpen, keyboardHeight and the pending
 * flag. It reports each open and close transition once and completes a deferred showKeyboardPanel
 * request. Emoji taps and the button click reach whichever listener is set at the moment of the
 * tap.
 */
package com.lorbefen.android.emojiPicker.Helper

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lorbefen.android.R

/**
 * The emoji panel that takes the place of the soft keyboard at the bottom of rootView's window.
 * initView() builds it and starts watching rootView for the keyboard: the listener hears when the
 * keyboard opens (with its height, which the panel then takes) and closes. showEmojiPanel() shows
 * the panel now; showKeyboardPanel() shows it as soon as the keyboard has opened. The "ABC" button
 * on the panel goes to the popup click listener (back to the keyboard).
 */
class EmojiPopupWindow(
    private val rootView: View,
    private val context: Context,
    private var useSystemDefault: Boolean
) : PopupWindow(context) {

    interface PopupListener {
        fun onKeyboardClosed()
        fun onKeyboardOpened(keyboardSize: Int)
    }

    interface PopupClickListener {
        fun onClick(isKeyboardOpening: View)
    }

    /**
     * Written only by the layout listener; it stays false until the first layout that shows a
     * keyboard.
     */
    var isKeyBoardOpen = false
        private set
    /**
     * Starts at 260 dp in pixels and is replaced by each measured keyboard height.
     */
    private var keyboardHeight = (260 * context.resources.displayMetrics.density).toInt()
    /**
     * Set by showKeyboardPanel and cleared by the layout listener just before it shows the panel.
     */
    private var pendingOpen = false
    private var popupListener: PopupListener? = null
    private var popupClickListener: PopupClickListener? = null
    private var emojiconClickListener: EmojiconGridView.OnEmojiconClickedListener? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun setUseSystemDefault(useSystemDefault: Boolean) {
        this.useSystemDefault = useSystemDefault
    }

    fun setPopupListener(listener: PopupListener) {
        popupListener = listener
    }

    fun setPopupClickListener(listener: PopupClickListener) {
        popupClickListener = listener
    }

    fun setEmojiconClickListener(listener: EmojiconGridView.OnEmojiconClickedListener) {
        emojiconClickListener = listener
    }

    fun initView() {
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val keyboardButton = TextView(context).apply {
            setText(R.string.btn_Emoji_keyboard)
            gravity = Gravity.CENTER
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            // The click reads popupClickListener at click time, so the listener may also be set
            // after initView.
            setOnClickListener { v -> popupClickListener?.onClick(v) }
        }
        panel.addView(keyboardButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        // the grid asks for the listener when tapped, so a listener set after initView still hears
        val grid = EmojiconGridView(context, object : EmojiconGridView.OnEmojiconClickedListener {
            override fun onEmojiconClicked(emojicon: com.lorbefen.android.emoji.Emoji?) {
                emojiconClickListener?.onEmojiconClicked(emojicon)
            }
        })
        // A height of 0 with weight 1 lets the grid fill whatever space the button leaves.
        panel.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        contentView = panel
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup takes the current keyboard height; the layout listener keeps it updated as
        // keyboards are measured.
        height = keyboardHeight
        watchKeyboard()
    }

    private fun watchKeyboard() {
        // Removes the listener left by an earlier initView call, so calling initView again does
        // not stack listeners.
        layoutListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val minKeyboard = 100 * context.resources.displayMetrics.density
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            rootView.getWindowVisibleDisplayFrame(visible)
            // This is the pixel height hidden below the visible frame. For example, a 2400 px root
            // with a visible bottom of 1500 gives 900 covered.
            val covered = rootView.rootView.height - visible.bottom
            // Only more than 100 dp counts as a keyboard, so smaller gaps are ignored. At density
            // 3 the threshold is 300 px, and 900 passes.
            if (covered > minKeyboard) {
                keyboardHeight = covered
                height = covered
                val wasOpen = isKeyBoardOpen
                isKeyBoardOpen = true
                // Only the change to open is reported, though every open layout still updates the
                // height.
                if (!wasOpen) popupListener?.onKeyboardOpened(covered)
                // A deferred request waits for a layout with a keyboard; it is cleared before
                // showing, so it fires once.
                if (pendingOpen) {
                    pendingOpen = false
                    showEmojiPanel()
                }
            } else if (isKeyBoardOpen) {
                isKeyBoardOpen = false
                popupListener?.onKeyboardClosed()
            }
        }
        layoutListener = listener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    fun showEmojiPanel() {
        // Does nothing while already showing; otherwise anchors at the bottom of rootView's window
        // with no offset.
        if (!isShowing) showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    fun showKeyboardPanel() {
        // Only marks the request; the panel appears at the next global layout in which a keyboard
        // is detected.
        pendingOpen = true
    }
}
