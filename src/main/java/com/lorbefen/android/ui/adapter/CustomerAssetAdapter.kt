/*
 * Turns each CustomerAssetViewModel into a card whose value and sub line depend on asset_type.
 * Taps are reported to OnItemClickListener along with the bound model. setItems only swaps the
 * list reference, so the caller must notify the adapter after it.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.CustomerAssetViewModel
import com.lorbefen.android.utils.ProductCategory
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import java.util.ArrayList

/**
 * The horizontal asset row of a customer (CustomerEventsActivity): the reserve fund, then the
 * tickets (remaining / initial count, expiry) and prepaids (balance / initial balance).
 */
class CustomerAssetAdapter(
    private var items: ArrayList<CustomerAssetViewModel>,
    private val context: Context,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<CustomerAssetAdapter.AssetViewHolder>() {

    interface OnItemClickListener {
        fun onAssetClick(view: View, position: Int, assetViewModel: CustomerAssetViewModel?, context: Context)
    }

    fun setItems(items: ArrayList<CustomerAssetViewModel>) {
        // Nothing is notified here; rows change only after the caller notifies.
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    // Stable ids are switched on by the host, so each row needs its own id.
    override fun getItemId(position: Int): Long = (items[position].key ?: position.toString()).hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder =
        AssetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_asset, parent, false))

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.main_text ?: ""
        // A null main_value is shown as zero.
        val mainValue = item.main_value ?: 0.0
        when (item.asset_type) {
            ProductCategory.ticket -> {
                // For tickets, main_value 3.0 and sub_value 10.0 show "3 / 10"; toInt drops any
                // fraction, so 2.7 shows 2.
                holder.value.text = "${mainValue.toInt()} / ${(item.sub_value ?: 0.0).toInt()}"
                holder.sub.text = item.sub_text ?: ""
            }
            ProductCategory.prepaid -> {
                holder.value.text = ViewUtils.formatCurrency(mainValue)
                // For prepaids, the sub line is the formatted initial balance, or empty when
                // sub_value is null.
                holder.sub.text = item.sub_value?.let { ViewUtils.formatCurrency(it) } ?: ""
            }
            else -> {
                holder.value.text = ViewUtils.formatCurrency(mainValue)
                holder.sub.text = ""
            }
        }
        // The sub line is hidden when empty, so cards without one lose the gap.
        holder.sub.visibility = if (holder.sub.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        TextStyler(null, null, holder.value)
        // adapterPosition is read at tap time, while item is captured at bind. The position can be
        // NO_POSITION (-1) while the list is being changed.
        holder.itemView.setSafeOnClickListener { view ->
            listener.onAssetClick(view, holder.adapterPosition, item, context)
        }
    }

    class AssetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.asset_title)
        val value: TextView = view.findViewById(R.id.asset_value)
        val sub: TextView = view.findViewById(R.id.asset_sub)
    }
}
