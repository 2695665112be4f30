/*
 * Draws each slot of the current day timetable as a centred 48dp TextView built in code. The text
 * is the slot's start time in the device's 12 or 24 hour format. A slot's available_slot flag sets
 * both its dimming and whether it is enabled, and the click handler checks the flag again.
 * setDayTimeTable only swaps the timetable, so the caller notifies the adapter.
 */
package com.lorbefen.android.adapter

import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.model.DayTimetable
import com.lorbefen.android.model.Timeslot
import com.lorbefen.android.utils.ViewUtils
import java.util.Date

/**
 * The bookable slots of one day (getDayTimetables), one row per slot showing its start time. A
 * slot the server marks unavailable is dimmed and cannot be picked; a tap on the others tells the
 * [Listener] the slot's begin and end.
 */
class TimeslotAdapter(
    private var dayTimetable: DayTimetable,
    private val listener: Listener
) : RecyclerView.Adapter<TimeslotAdapter.SlotHolder>() {

    interface Listener {
        fun onItemClicked(v: View, position: Int, timeSlotNative: Timeslot)
    }

    class SlotHolder(val timeText: TextView) : RecyclerView.ViewHolder(timeText)

    fun setDayTimeTable(dayTimetable: DayTimetable) {
        this.dayTimetable = dayTimetable
    }

    override fun getItemCount(): Int = dayTimetable.timeslots.size

    /**
     * Uses the start time as the item id, so slots with the same start share an id.
     */
    override fun getItemId(position: Int): Long = dayTimetable.timeslots[position].begin_at.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotHolder {
        val text = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(48, parent.context))
            gravity = Gravity.CENTER
            textSize = 16f
        }
        return SlotHolder(text)
    }

    override fun onBindViewHolder(holder: SlotHolder, position: Int) {
        val slot = dayTimetable.timeslots[position]
        val context = holder.timeText.context
        // begin_at is read as seconds since the epoch and multiplied by 1000 for the milliseconds
        // Date expects.
        val begin = Date((slot.begin_at * 1000).toLong())
        holder.timeText.text = DateFormat.getTimeFormat(context).format(begin)
        holder.timeText.alpha = if (slot.available_slot) 1f else 0.3f
        holder.timeText.isEnabled = slot.available_slot
        holder.timeText.setOnClickListener { v ->
            val at = holder.adapterPosition
            // The position is read at click time; NO_POSITION means the row is no longer bound to
            // an item, and the tap is dropped.
            if (at != RecyclerView.NO_POSITION && slot.available_slot) {
                listener.onItemClicked(v, at, Timeslot(slot.begin_at, slot.end_at))
            }
        }
    }
}
