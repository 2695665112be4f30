/*
 * The init block sets up the grid with an inline adapter over the shared EmojiTable.EMOJIS list,
 * so a grid position is also a table index. Each cell is a centred TextView showing the emoji's
 * text. A tap looks the emoji up at that same index and hands it to the listener if one was given.
 */
package com.lorbefen.android.emojiPicker.Helper

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.TextView
import com.lorbefen.android.emoji.Emoji
import com.lorbefen.android.emoji.EmojiTable

/**
 * A grid of every emoji of EmojiTable, in table order; a tap hands the emoji to the listener.
 */
class EmojiconGridView(context: Context, private val listener: OnEmojiconClickedListener?) : GridView(context) {

    interface OnEmojiconClickedListener {
        fun onEmojiconClicked(emojicon: Emoji?)
    }

    init {
        // Columns are at least 48 dp wide; AUTO_FIT fits as many as the width allows, and the
        // stretch mode widens them to fill the row.
        val cell = (48 * resources.displayMetrics.density).toInt()
        columnWidth = cell
        numColumns = AUTO_FIT
        stretchMode = STRETCH_COLUMN_WIDTH
        gravity = Gravity.CENTER
        adapter = object : BaseAdapter() {
            override fun getCount(): Int = EmojiTable.EMOJIS.size

            override fun getItem(position: Int): Emoji = EmojiTable.EMOJIS[position]

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Recycled cells are reused as they are, and only their text is replaced.
                val view = convertView as? TextView ?: TextView(context).apply {
                    gravity = Gravity.CENTER
                    textSize = 26f
                    minHeight = cell
                }
                view.text = getItem(position).emoji
                return view
            }
        }
        setOnItemClickListener { _, _, position, _ -> listener?.onEmojiconClicked(EmojiTable.EMOJIS[position]) }
    }
}
