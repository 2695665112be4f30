package com.lorbefen.android.resize

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * An activity's window decor view, whose visible frame shrinks when the keyboard opens, and its
 * content view (android.R.id.content), whose height follows that frame.
 */
class ContentViewHolder private constructor(val decorView: View, val contentView: ViewGroup) {

    /** Runs the action once the content view is detached from its window. */
    fun onDetach(action: () -> Unit) {
        contentView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {}

            override fun onViewDetachedFromWindow(view: View) {
                contentView.removeOnAttachStateChangeListener(this)
                action()
            }
        })
    }

    companion object {
        fun from(activity: Activity): ContentViewHolder =
            ContentViewHolder(activity.window.decorView, activity.findViewById(android.R.id.content))
    }
}
