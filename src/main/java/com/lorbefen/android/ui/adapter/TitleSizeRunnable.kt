/*
 * Sets the emoji text size from the title's line count: 34 for one line, 22 for three, otherwise
 * 30.
 */
package com.lorbefen.android.ui.adapter

class TitleSizeRunnable(
    private val holder: ActionItemAdapter.ViewHolder
) : Runnable {
    override fun run() {
        when (holder.title.lineCount) {
            1 -> holder.emoji.textSize = 34f
            3 -> holder.emoji.textSize = 22f
            else -> holder.emoji.textSize = 30f
        }
    }
}
