/*
 * A RecyclerView adapter over a list of ActionItemThumb. Each row shows emoji, title and
 * description, and a click goes to ActionItemAdapter.OnItemClickListener.onCardClick along with
 * the row's TransformationLayout, so the next screen can grow out of the row. The list is held by
 * reference, so its owner must notify the adapter after changing it.
 */
package com.lorbefen.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.ActionItemThumb
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.setSafeOnClickListener
import com.skydoves.transformationlayout.TransformationLayout

/**
 * Lists the action items of one preset message card. A tap hands the thumb, without an action
 * item, to the listener, which opens the preset message by the thumb's action_item_key.
 */
class ActionItemThumbAdapter(
    private val items: ArrayList<ActionItemThumb>,
    private val activity: AppCompatActivity,
    private val listener: ActionItemAdapter.OnItemClickListener
) : RecyclerView.Adapter<ActionItemThumbAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val transformationLayout: TransformationLayout = v.findViewById(R.id.item_poster_transformationLayout)
        val emoji: TextView = v.findViewById(R.id.item_emoji)
        val title: TextView = v.findViewById(R.id.item_title)
        val desc: TextView = v.findViewById(R.id.item_desc)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_action_item_thumb, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val thumb = items[position]
        holder.emoji.text = thumb.emoji ?: ""
        // The title is set as it is, while a null emoji or desc becomes empty text, so a recycled
        // row does not keep old values.
        holder.title.text = thumb.title
        holder.desc.text = thumb.desc ?: ""
        // Only the title gets MEDIUM weight; the description is styled with no weight.
        TextStyler(null, FontWeight.MEDIUM, holder.title)
        TextStyler(null, null, holder.desc)
        // false: a preset message, not one of the employee's own messages.
        holder.itemView.setSafeOnClickListener {
            // position is the one captured at bind time, not read at click time.
            listener.onCardClick(
                holder.itemView, position, thumb.action_item_key, null, thumb, activity, holder.transformationLayout,
                holder.transformationLayout.withView(holder.itemView, thumb.action_item_key), false
            )
        }
    }
}
