/*
 * Fills a seven-column RecyclerView grid: the first seven positions are weekday headers, and every
 * later position is one day. days and dayCells are parallel lists, entry i of one matching entry i
 * of the other, so they must be the same length. Header cells wrap their height and hide the
 * events line. Day cells show the number, the joined names and a background by month, and pass
 * clicks to the callback.
 */
package com.lorbefen.android.monthview

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.monthview.model.CalendarDay
import com.lorbefen.android.monthview.model.DayPosition
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.weekview.WeekViewEvent
import java.time.format.TextStyle
import java.util.Locale

/**
 * The month grid of the calendar tab on 7 columns: a row of weekday names, then each of [days]
 * with its number and the names of its [dayCells] (the customer, or the break's title). A tapped
 * day goes to [onDayClick] with its cell view.
 */
class MonthAdapter(
    private val days: List<CalendarDay>,
    private val dayCells: List<List<WeekViewEvent>>,
    private val onDayClick: (View, CalendarDay, List<WeekViewEvent>) -> Unit
) : RecyclerView.Adapter<MonthAdapter.DayHolder>() {

    class DayHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayText: TextView = view.findViewById(R.id.month_day_text)
        val eventsText: TextView = view.findViewById(R.id.month_day_events)
    }

    /**
     * There are seven header cells plus one per day, so 42 days give 49 items.
     */
    override fun getItemCount() = 7 + days.size

    /**
     * View type 0 is a header and 1 is a day, so recycled holders never mix the two set-ups.
     */
    override fun getItemViewType(position: Int) = if (position < 7) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val holder = DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_month_day, parent, false))
        if (viewType == 0) {
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.eventsText.visibility = View.GONE
        }
        return holder
    }

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        if (position < 7) {
            // Header names come from the first seven days, so the first shown week fixes the
            // column order; days needs at least seven entries.
            holder.dayText.text = days[position].date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
            return
        }
        // Skips the headers, so position 7 is days[0].
        val day = days[position - 7]
        val cells = dayCells[position - 7]
        holder.dayText.text = day.date.dayOfMonth.toString()
        // Each event gets one line: the customer's name when there is a customer, otherwise the
        // event name, otherwise empty.
        holder.eventsText.text = cells.joinToString("\n") { it.customer?.name ?: it.name.orEmpty() }
        // A drawable of its own, as the day list popup tints the tapped day; other months' days are grey.
        holder.itemView.background = ColorDrawable(ContextCompat.getColor(holder.itemView.context,
            if (day.position == DayPosition.THIS_MONTH) R.color.backgroundWhite else R.color.backgroundLightGray))
        holder.itemView.setSafeOnClickListener { onDayClick(it, day, cells) }
    }
}
