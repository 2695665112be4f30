package com.lorbefen.android.weekview

import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Event
import java.util.Calendar

/**
 * One cell of the calendar: a booking, or a break when [id] is [ID_BREAKTIME]. The times come
 * from the event's begin_at/end_at (seconds).
 */
class WeekViewEvent {
    var id: String? = null
    var name: String? = null
    var event: Event = Event()
    var breaktime: Breaktime? = null
    var eventKey: String? = null
    var customerKey: String? = null
    var customer: Customer? = null

    val startTime: Calendar
        get() = Calendar.getInstance().apply { timeInMillis = (event.begin_at * 1000).toLong() }

    val endTime: Calendar
        get() = Calendar.getInstance().apply { timeInMillis = (event.end_at * 1000).toLong() }

    companion object {
        const val ID_BREAKTIME = "WEEKVIEW_EVENT_ID_BREAKTIME"
    }
}
