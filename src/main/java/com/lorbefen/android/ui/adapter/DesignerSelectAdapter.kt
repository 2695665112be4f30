/*
 * A RecyclerView adapter that lists employees for picking one. Each row shows a name, a rank line,
 * an optional check mark, a join tag, a strike-through for removed employees and a profile image.
 * The mode passed in changes what a row shows. In mode 226 a row keyed "STAT_SALON_SELECTED"
 * stands for the salon itself. Profile images load through a DesignerImageLoadTask posted to the
 * image view, and the holder keeps the pending task so a rebind can cancel it. Clicks go to
 * ItemClickListener with the row's employee and key.
 */
package com.lorbefen.android.ui.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.Employee
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import de.hdodenhof.circleimageview.CircleImageView

class DesignerSelectAdapter(
    private val activity: AppCompatActivity,
    val items: ArrayList<Employee>, var selectedPosition: Int,
    val itemClickListener: DesignerSelectAdapter.ItemClickListener,
    private val mode: Int,
    private val requestManager: RequestManager
) : RecyclerView.Adapter<DesignerSelectAdapter.ViewHolder>() {

    /**
     * Public so that DesignerImageLoadTask can build its Glide request through the adapter.
     */
    val imageRequestManager: RequestManager

    init {
        imageRequestManager = requestManager
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the key's hash, and any item with a null key gets 0.
        return items[position].key?.hashCode()?.toLong() ?: 0L
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_designer, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.nameView.context
        // Both branches set visibility because recycled holders keep whatever state their last
        // bind left.
        if (position == itemCount - 1) {
            holder.dividerLine.visibility = View.GONE
        } else {
            holder.dividerLine.visibility = View.VISIBLE
        }
        holder.nameView.text = items[position].name
        if (SalonMainActivity.isExtremeBold(activity)) {
            TextStyler(null, FontWeight.BOLD, holder.nameView)
        } else {
            TextStyler(null, null, holder.nameView)
        }

        // The check mark needs selectedPosition and a mode other than 228 or 951. Mode 226 then
        // hides it again below.
        if (position == selectedPosition && mode != 228 && mode != 951) {
            holder.checkedView.visibility = View.VISIBLE
        } else {
            holder.checkedView.visibility = View.GONE
        }
        // mode 226 selects a statistics target: the salon or a designer
        if (mode == 226) {

            holder.checkedView.visibility = View.GONE
            // This key marks the salon row. Its rank line reads as salon sales, while every other
            // row in this mode reads as designer sales.
            if (items[position].key == "STAT_SALON_SELECTED")
                holder.rankView.text = activity.getString(R.string.sub_select_stat_target_cell_Sales_of_salon)
            else
                holder.rankView.text = activity.getString(R.string.sub_select_stat_target_cell_Sales_of_designer) 
            holder.joinTag.visibility = View.GONE
        } else {
            // The rank line is the designers label. Managers get ", " plus the manager label
            // appended to it.
            var des = (context.applicationContext as App).getString(R.string.title_employees_Designers)
            val man = (context.applicationContext as App).getString(R.string.desc_employee_Manager)
            if (items[position].is_manager) {
                des = "$des, $man"
            }

            holder.rankView.text = des

            // The join tag shows when uid is null or empty.
            if (items[position].uid.isNullOrEmpty()) {
                holder.joinTag.visibility = View.VISIBLE
            } else {
                holder.joinTag.visibility = View.GONE
            }
        }
        TextStyler(null, null, holder.rankView)


        LogUtils.logger.log(" DesignerSelectAdapter :img : ${items[position].image_url?.thumb}")
        if (items[position].is_removed) {
            // Removed employees get a strike-through and a dim colour. The else branch clears the
            // flag with and/inv so a recycled row loses an earlier strike.
            holder.nameView.paintFlags = holder.nameView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.nameView.setTextColor(
                ContextCompat.getColor(
                    holder.nameView.context,
                    R.color.dividerColorDark
                )
            )
        } else {
            holder.nameView.paintFlags = holder.nameView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            holder.nameView.setTextColor(
                ContextCompat.getColor(
                    holder.nameView.context,
                    R.color.bornBlack
                )
            )
        }


        // A task posted for an earlier bind of this holder is removed first. Without this it would
        // still run, read items at its old position and load that image into the reused view.
        holder.pendingImageTask?.let { holder.profileView.removeCallbacks(it) }
        holder.pendingImageTask = null
        if (mode == 226
            && items[position].key == "STAT_SALON_SELECTED"
        ) {
 

            // Clearing the view cancels any Glide load in flight, so a late result cannot replace
            // the home icon. The icon is drawn without circular cropping and with 15 px padding.
            imageRequestManager.clear(holder.profileView)
            holder.profileView.setImageDrawable(
                ViewUtils.getDrawableCompat(activity, R.drawable.ic_home)
            )
            holder.profileView.setDisableCircularTransformation(true)
            holder.profileView.setPadding(15, 15, 15, 15)
        } else {

            // The load is posted only when a thumb URL is non-empty. Posting runs it after the
            // current bind returns, on the view's message queue.
            if (items[position].image_url != null
                && !items[position].image_url?.thumb.isNullOrEmpty()
            ) {

                val task = DesignerImageLoadTask(
                    holder,
                    this,
                    position,
                    context
                )
                holder.pendingImageTask = task
                holder.profileView.post(task)
            } else {

                // With no thumb, any earlier request on the view is cleared before the default
                // drawable is set, so a recycled row does not show another employee's image.
                imageRequestManager.clear(holder.profileView)
                holder.profileView.setImageResource(R.drawable.ic_person_container_designer)
            }
        }


        // The listener captures the bind-time position. A click is forwarded only when that item's
        // key is non-null, together with the profile image found inside the clicked row.
        holder.itemView.setSafeOnClickListener {
            items[position].key?.let { key ->
                itemClickListener.onItemClick(
                    it, it.findViewById<CircleImageView>(R.id.designerProfile),
                    position, items[position], key
                )
            }
        }
    }



    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val containerView = itemView.findViewById<ConstraintLayout>(R.id.itemLayout)
        }
        var nameView: TextView = itemView.findViewById(R.id.designerName)
        val rankView: TextView = itemView.findViewById(R.id.designerRank)
        var profileView: CircleImageView = itemView.findViewById(R.id.designerProfile)
        var checkedView: ImageView = itemView.findViewById(R.id.isChecked)
        val dividerLine = itemView.findViewById<View>(R.id.dividerLine)
        val joinTag = itemView.findViewById<TextView>(R.id.joinTag)
        /**
         * Holds the load task posted during the latest bind. onBindViewHolder cancels and replaces
         * it on every bind.
         */
        var pendingImageTask: Runnable? = null
    }

    /**
     * Implemented by the caller to react to a row tap. It receives the row, its profile image, the
     * position, the employee and its non-null key.
     */
    interface ItemClickListener {
        fun onItemClick(
            itemView: View,
            profileView: View,
            position: Int, obj: Employee,
            key: String
        )
    }
}
