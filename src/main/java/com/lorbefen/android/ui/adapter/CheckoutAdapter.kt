/*
 * Shows a mixed list of ticket menus, prepaid menus and products in a RecyclerView, with every row
 * built from the item_service layout. onCreateViewHolder inflates a row, ViewHolder looks up its
 * child views once, and onBindViewHolder fills in the name and formatted price according to the
 * item's runtime type. The count button area is relabelled with the delete string, and its
 * dropdown icon, type label and divider are hidden. Tapping it passes the row's view, position,
 * count text and item to the OnItemClickListener given to the constructor.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.PrepaidMenu
import com.lorbefen.android.model.Product
import com.lorbefen.android.model.TicketMenu
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

class CheckoutAdapter(
    private val items: ArrayList<Any>,
    val onItemClickListner: OnItemClickListener,
    private val context: Context
) : RecyclerView.Adapter<CheckoutAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val price: TextView = view.findViewById(R.id.priceTxt)
        val serviceName: TextView = view.findViewById(R.id.serviceName)
        val isReserve: TextView = view.findViewById(R.id.isReserve)
        val btnCountContainer: ConstraintLayout = view.findViewById(R.id.btn_count_container)
        val countText: TextView = view.findViewById(R.id.count_text)
        val countDropDownIcon: ImageView = view.findViewById(R.id.count_drop_down_icon)
        val serviceType: TextView = view.findViewById(R.id.serviceType)
        val dividerLine: View = view.findViewById(R.id.dividerLine)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Builds the id from the hash of the item's key, so two keys with equal hashes give equal ids.
     * Items of any other type all get 0 and share that id.
     */
    override fun getItemId(position: Int): Long {
        return if (items[position] is TicketMenu) {
            (items[position] as TicketMenu).key.hashCode().toLong()
        } else if (items[position] is PrepaidMenu) {
            (items[position] as PrepaidMenu).key.hashCode().toLong()
        } else if (items[position] is Product) {
            (items[position] as Product).key.hashCode().toLong()
        } else {
            0L
        }
    }

    /**
     * Along with the tapped view and the item, the callback gets the row's count TextView, so the
     * caller can change its text directly.
     */
    interface OnItemClickListener {
        fun onItemClick(
            view: View,
            position: Int,
            spinnerText: TextView,
            item: Any
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Any = items[position]
        // Resets the reserve label on every bind because rows are recycled. This adapter never
        // shows it.
        holder.isReserve.visibility = View.GONE
        // The lambda captures the position and item from this bind, so each rebind replaces the
        // listener with one for the current item.
        holder.btnCountContainer.setSafeOnClickListener {
            onItemClickListner.onItemClick(
                it,
                position,
                holder.countText,
                item
            )
        }
        // Items of other types leave the name and price text from the view's previous use.
        when (item) {
            is TicketMenu -> {
                holder.serviceName.text = item.name
                holder.price.text = ViewUtils.formatCurrency(item.price)
                holder.price.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.listTextSecondary
                    )
                )
            }

            is PrepaidMenu -> {
                holder.serviceName.text = item.name
                holder.price.text =
                    ViewUtils.formatCurrency(item.price)
                holder.price.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.listTextSecondary
                    )
                )
            }

            is Product -> {
                holder.serviceName.text = item.name
                holder.price.text = ViewUtils.formatCurrency(item.price)
                holder.price.setTextColor(ContextCompat.getColor(context, R.color.listTextSecondary))
            }
        }
        // Every row shows the delete string in place of a count.
        holder.countText.text = context.getString(R.string.btn_Delete)
        holder.countDropDownIcon.isVisible = false
        holder.serviceType.isVisible = false
        holder.dividerLine.isVisible = false
        TextStyler(
            null,
            null,
            holder.serviceName
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is only
        // passed so the layout params can be resolved.
        val view =
            LayoutInflater.from(parent.context).inflate(com.lorbefen.android.R.layout.item_service,
                parent, false)
        return ViewHolder(view)
    }

}
