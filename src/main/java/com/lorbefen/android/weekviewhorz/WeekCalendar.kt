/*
 * Expands the builder's date range into a list of local-midnight days, then lets an inner adapter
 * render one fixed-width button per day from that list and the shared selected position. Every
 * selection, from a tap or from selectDate, goes through select, which moves the highlight,
 * scrolls the day near the middle of the strip and then calls the listener. Builder fields are
 * read by the constructor and the adapter, so from and to must be set before build. build must run
 * once the activity's layout holds a RecyclerView with the builder's id.
 */
package com.lorbefen.android.weekviewhorz

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A horizontal strip of day buttons from [Builder.from] to [Builder.to] shown in the RecyclerView
 * with the builder's id. Each button shows the day name, the date and the month in the builder's
 * formats; [Builder.button_style] days fit on the screen. Tapping a day (or long-pressing it, when
 * [Builder.long_click] is on) selects it, centres it and tells the [WeekCalendarListener].
 */
class WeekCalendar private constructor(private val builder: Builder, private val recyclerView: RecyclerView) {

    /**
     * Stays null until setCalendarListener is called, so selections made before that only move the
     * highlight.
     */
    private var listener: WeekCalendarListener? = null
    /**
     * One entry per calendar day at local midnight, from the start day to the end day inclusive;
     * the list is empty when the end lies before the start.
     */
    private val days = ArrayList<Date>()
    private var selectedPosition = 0

    init {
        // Stepping by DAY_OF_YEAR keeps each entry at midnight across daylight-saving changes;
        // from Monday 15:00 to Wednesday 09:00 this gives Monday, Tuesday and Wednesday.
        val cursor = dayStart(builder.startDate)
        val end = dayStart(builder.endDate)
        while (!cursor.after(end)) {
            days.add(cursor.time)
            cursor.add(Calendar.DAY_OF_YEAR, 1)
        }
        selectedPosition = positionOf(builder.defaultDate)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = DayAdapter()
        // Posted so the first scroll runs after this setup pass, once the layout manager and
        // adapter are attached.
        recyclerView.post { centre(selectedPosition) }
    }

    fun setCalendarListener(listener: WeekCalendarListener) {
        this.listener = listener
    }

    /**
     * Selects the day of [date] (clamped to the strip) and tells the listener.
     */
    fun selectDate(date: Date) {
        select(positionOf(date))
    }

    /**
     * Both the old and the new cell are rebound so only one day shows the highlight; the listener
     * is told even when the same day is picked again.
     */
    private fun select(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        recyclerView.adapter?.notifyItemChanged(previous)
        recyclerView.adapter?.notifyItemChanged(position)
        centre(position)
        listener?.onDateSelected(days[position], position)
    }

    private fun centre(position: Int) {
        // Puts the day in the middle slot: with button_style 5 the offset is 2, so position 10
        // scrolls to first-visible 8. Near the start the value is held at 0, leaving early days
        // left of centre.
        val offset = builder.button_style / 2
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            (position - offset).coerceAtLeast(0), 0
        )
    }

    private fun positionOf(date: Date): Int {
        val start = dayStart(builder.startDate).timeInMillis
        val day = dayStart(date).timeInMillis
        // Rounds the millisecond difference because a day across a daylight-saving change lasts 23
        // or 25 hours; 25 h / 24 h = 1.04 gives 1.
        val index = Math.round((day - start) / (24 * 60 * 60 * 1000.0)).toInt()
        // Dates outside the strip clamp to its first or last day; an empty strip gives 0.
        return index.coerceIn(0, (days.size - 1).coerceAtLeast(0))
    }

    /**
     * Midnight in the device's default time zone.
     */
    private fun dayStart(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private inner class DayHolder(val root: LinearLayout, val dayName: TextView, val date: TextView, val month: TextView) :
        RecyclerView.ViewHolder(root)

    /**
     * The three formats are built once from the builder's patterns, so changing a pattern after
     * build has no effect; button_style, long_click and week_of_day_style are read on each create
     * or bind.
     */
    private inner class DayAdapter : RecyclerView.Adapter<DayHolder>() {
        private val dayFormat = SimpleDateFormat(builder.button_day_format, Locale.getDefault())
        private val dateFormat = SimpleDateFormat(builder.button_date_format, Locale.getDefault())
        private val monthFormat = SimpleDateFormat(builder.button_month_format, Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
            val context = parent.context
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                // Width is the strip width split by button_style: 1080 px over 5 gives 216 px per
                // day.
                layoutParams = RecyclerView.LayoutParams(
                    parent.width / builder.button_style.coerceAtLeast(1),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            val dayName = TextView(context).apply { gravity = Gravity.CENTER; textSize = 12f }
            val date = TextView(context).apply { gravity = Gravity.CENTER; textSize = 18f }
            val month = TextView(context).apply { gravity = Gravity.CENTER; textSize = 12f }
            root.addView(dayName)
            root.addView(date)
            root.addView(month)
            return DayHolder(root, dayName, date, month)
        }

        override fun getItemCount(): Int = days.size

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val day = days[position]
            holder.dayName.text = dayFormat.format(day)
            holder.date.text = dateFormat.format(day)
            holder.month.text = monthFormat.format(day)
            // Rebinding after notifyItemChanged is what moves the bold text and background to the
            // new day.
            val selected = position == selectedPosition
            holder.date.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            holder.root.setBackgroundColor(if (selected) Color.parseColor("#EDE7F6") else Color.TRANSPARENT)
            // With the day-of-week style on, Sundays and Saturdays are coloured.
            val weekDay = Calendar.getInstance().apply { time = day }.get(Calendar.DAY_OF_WEEK)
            holder.dayName.setTextColor(
                when {
                    !builder.week_of_day_style -> Color.DKGRAY
                    weekDay == Calendar.SUNDAY -> Color.RED
                    weekDay == Calendar.SATURDAY -> Color.BLUE
                    else -> Color.DKGRAY
                }
            )
            // adapterPosition is read at tap time, not at bind time.
            holder.root.setOnClickListener { select(holder.adapterPosition) }
            if (builder.long_click) {
                holder.root.setOnLongClickListener {
                    select(holder.adapterPosition)
                    true
                }
            } else {
                // Holders are recycled, so a long-click listener set in an earlier bind must be
                // cleared.
                holder.root.setOnLongClickListener(null)
            }
        }
    }

    /**
     * All three dates default to the moment the builder was made, so leaving from and to unset
     * gives a one-day strip.
     */
    class Builder(private val activity: Activity, @IdRes private val viewId: Int) {
        internal var startDate: Date = Date()
        internal var endDate: Date = Date()
        internal var defaultDate: Date = Date()

        // Day buttons that fit on the screen.
        var button_style: Int = 5
        var button_day_format: String = "EEE"
        var button_date_format: String = "d"
        var button_month_format: String = "MMM"
        var long_click: Boolean = false
        var week_of_day_style: Boolean = false

        fun from(date: Date): Builder {
            startDate = date
            return this
        }

        fun to(date: Date): Builder {
            endDate = date
            return this
        }

        fun defaultTime(date: Date): Builder {
            defaultDate = date
            return this
        }

        fun build(): WeekCalendar {
            val view: View = activity.findViewById(viewId)
            return WeekCalendar(this, view as RecyclerView)
        }
    }
}
