/*
 * Binds monthly checkout summaries to item_month_list rows. Each row shows a year header above the
 * first month of each year, the month name, the formatted total, and the procedure revenue and
 * other sales counts on two lines. setItems only swaps the list reference, so the caller must
 * notify the adapter before any row changes. A tap hands the row's merged events, year and month
 * to the listener.
 */
package com.lorbefen.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * One row per month of the monthly chart: the month, its total and its counts. A tap opens that
 * month.
 */
class CheckoutMonthAdapter(
    private var items: ArrayList<CheckoutDayModel>,
    private val context: Context,
    private val listener: OnMonthItemClickListener
) : RecyclerView.Adapter<CheckoutMonthAdapter.MonthViewHolder>() {

    interface OnMonthItemClickListener {
        fun onMonthItemClick(v: View, position: Int, mergedEvents: ArrayList<CheckoutMergedEventItem>, year: Int, month: Int)
    }

    class MonthViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val sectionHeaderText: TextView = v.findViewById(R.id.section_header_text)
        val itemTitleText: TextView = v.findViewById(R.id.item_title_text)
        val priceText: TextView = v.findViewById(R.id.price)
        val completeText: TextView = v.findViewById(R.id.complete)
        val container: View = v.findViewById(R.id.container)
    }

    /**
     * Keeps the given list itself, not a copy; later changes to it show on the next bind.
     */
    fun setItems(items: ArrayList<CheckoutDayModel>) {
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder =
        MonthViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_month_list, parent, false))

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val item = items[position]
        // A year that is not a number becomes 0, and a missing or non-numeric month becomes 1,
        // before either reaches the month name and the listener.
        val year = item.year.toIntOrNull() ?: 0
        val month = item.month?.toIntOrNull() ?: 1
        // The year is shown above the first month of each year.
        val newYear = position == 0 || items[position - 1].year != item.year
        // Example: rows with years A, A, B show the header at positions 0 and 2 only, and the
        // container is hidden on the same rows as the header.
        holder.sectionHeaderText.visibility = if (newYear) View.VISIBLE else View.GONE
        holder.container.visibility = if (newYear) View.VISIBLE else View.GONE
        holder.sectionHeaderText.text = item.year
        holder.itemTitleText.text = DateFormatter2().getMonthName(month, year, false)
        holder.priceText.text = formatCurrency(item.priceTotal)
        // Both counts share one TextView, separated by a line break.
        holder.completeText.text = context.getString(R.string.title_Procedure_Revenue) + " " + item.complete +
                "\n" + context.getString(R.string.title_sales_etc) + " " + item.sale
        TextStyler(null, null, holder.itemTitleText)
        holder.itemView.setSafeOnClickListener {
            listener.onMonthItemClick(it, position, item.eventItemInDayList, year, month)
        }
    }
}
