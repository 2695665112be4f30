/*
 * Converts between Calendar, Date, Joda DateTime and epoch seconds held as Double, and turns them
 * into display text such as durations, relative times paired with an absolute date, 12- or 24-hour
 * clock text with a locale AM/PM marker, and month and weekday names. It also splits a month into
 * numbered weeks: getNumberOfWeeksInMonth bounds getNumberOfDaysInWeek, and getStartDateOfWeek
 * feeds getWeekRange, which feeds getWeekRangeText. Many formatting paths go through
 * formatTimestamp or DateFormatter, and several methods build a fresh Clock to reach sibling
 * methods. No state is kept, so results depend on the arguments plus the current time, default
 * locale and default time zone read at call time. The block at the end only forwards other names
 * to these methods.
 */
package com.lorbefen.android.utils

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.model.CalendarType
import org.joda.time.DateTime
import org.joda.time.Days
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.WeekFields
import java.text.DateFormatSymbols
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@Suppress(
    "unused", "MemberVisibilityCanBePrivate", "DEPRECATION", "SpellCheckingInspection",
    "unused", "AutoBoxing"
)
/**
 * Holds no fields, so instances are interchangeable and creating a new Clock() for each call gives
 * the same results as reusing one.
 */
class Clock {

    /**
     * Splits end minus start into total hours, minutes within the hour and seconds within the
     * minute, then picks one of three texts. If minutes is 0, the text is hours only. If minutes
     * and seconds are both nonzero, the text is minutes and seconds. If minutes is nonzero and
     * seconds is 0, the text is minutes, preceded by hours when hours is not 0. For example, 0 h
     * 15 m 0 s gives "15 <min>".
     */
    fun getDurationText(startTime : Calendar, endTime : Calendar, mContext: Context): String {
        val startDate: Date = startTime.time
        val endDate: Date = endTime.time

        // Get msec from each, and subtract.
        val diff: Long = endDate.time - startDate.time
        // Integer division drops the milliseconds before the seconds remainder is taken.
        val diffSeconds = diff / 1000
        Logger.log(diff.toString())


        // calc hours
        val hours = TimeUnit.MILLISECONDS.toHours(diff).toInt()
        // calc minutes
        val minutes = (TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1)).toInt()
        // calc sec
        val sec = (diffSeconds % 60).toInt()

        // This default survives only when minutes is 0, so a 45-second span still yields "0 <hr>".
        var result = String.format("%d ${mContext.getString(R.string.date_symbol_hr)}", hours)

        if (minutes != 0) {
            if (sec != 0) {
                result = "$minutes ${mContext.getString(R.string.date_symbol_min)} ${
                    String.format(
                        mContext.getString(R.string.date_symbol_sec_value_d),
                        sec
                    )
                }"
            } else {
                // Leading hours are kept only when nonzero. For example, 2 h 5 m gives "2 <hr> 5
                // <min>".
                result =
                    if (hours == 0) "" else "$result " // 0 hr은 표시하지 않는다.
                result += "$minutes ${mContext.getString(R.string.date_symbol_min)}"
            }
        }

        return result
    }

    /**
     * Passing a null context makes getRelativeTimeText fall back to "H:mm" and to its built-in
     * year pattern.
     */
    fun formatCalendarTime(time: Calendar, showToday: Boolean): String {
        return Clock().getRelativeTimeText(time.timeInMillis, showToday, null)
    }

    /**
     * Calendar.getInstance uses the default locale. The get call forces field computation before
     * firstDayOfWeek is read. getDayOfWeekName compares the result with 2, which is Monday.
     */
    fun getFirstDayOfWeek(): Int {
        val cal = Calendar.getInstance()
        cal.get(Calendar.WEEK_OF_YEAR)
        val res = cal.firstDayOfWeek // Sunday == 1, Monday == 2 ...
        Logger.log("getFirstDayOfWeek : $res")
        return res
    }

    /**
     * The pattern is treated as a skeleton. Android reorders it and adds the separators the
     * default locale prefers before SimpleDateFormat applies it.
     */
    fun formatDateWithPattern(date: Date, pattern: String): String {
        val bestDateTimePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern)
        return SimpleDateFormat(bestDateTimePattern, Locale.getDefault()).format(date)
    }

    /**
     * Formats the seconds timestamp in the default zone as 24-hour "HH-mm" and splits it on the
     * dash. For example, 09:05 gives ("09", "05").
     */
    fun splitTimeRange(timestamp: Double): Pair<String, String> {
        val dateString = formatTimestamp(timestamp, "HH-mm")
        return Pair(dateString.split("-")[0], dateString.split("-")[1])
    }

    /**
     * month is 1-based and indexes the 0-based DateFormatSymbols months array as month-1, so a
     * month of 0 throws. Only a non-null year that differs from the current year, together with
     * fromBack, yields "MMM, yyyy" text. Every other case yields the full month name in the
     * default locale.
     */
    fun getMonthName(month: Int, year : Int?, fromBack : Boolean): String {
        if (year != null) {
            val nowYearValue = DateTime.now()
            if (year != nowYearValue.getYear()) {
                if (fromBack) {
                    // Starts from now and replaces the year, then the month, then sets day 1, so
                    // the result is the first day of the requested month.
                    val targetYear = nowYearValue.withYear(year).withMonthOfYear(month).withDayOfMonth(1)
                    return DateFormatter().formatDateWithDefaultLocale(targetYear.getMillis(), "MMM, yyyy")
                } else {
                    return DateFormatSymbols().months[month-1]
                }
            } else {
                return DateFormatSymbols().months[month-1]
            }
        } else {
            return DateFormatSymbols().months[month-1]
        }
    }

    /**
     * Because the minimum resolution is DAY_IN_MILLIS, the span is counted in days, not hours or
     * minutes, relative to the current time.
     */
    fun getRelativeTimeSpan(timeMillis: Long) : String {
        return DateUtils.getRelativeTimeSpanString(
            timeMillis,
            System.currentTimeMillis(),
            DateUtils.DAY_IN_MILLIS
        ).toString()
    }

    /**
     * Chooses a band from the absolute distance to now. The band sets both the resolution for
     * getRelativeTimeSpanString and the absolute pattern. Within 2629743 seconds, the relative
     * phrase is put in front of the absolute text. For example, 90 seconds ago gives something
     * like "1 minute ago, 14:03".
     */
    fun getRelativeTimeText(timeMillis: Long, showTimeOfDay: Boolean, context: Context? ): String {
        val currentMillis = System.currentTimeMillis()
        // abs lets future times fall into the same bands as past ones.
        val diffSeconds = abs((currentMillis - timeMillis)/1000)
        // Years are compared as formatted strings in the default zone, which only matters for the
        // 31556916-second band.
        val year = formatTimestamp((currentMillis/1000).toDouble(), "yyyy")
        val targetYear = formatTimestamp((timeMillis/1000).toDouble(), "yyyy")
        // isMonth24 holds a time pattern, not a flag. Without a context it is "H:mm".
        val isMonth24 = context?.let { DateFormatter().getTimeFormat(it, true) } ?: "H:mm"
        // Every when branch must assign this val exactly once, because Kotlin requires definite
        // assignment before its later use.
        val diff2TimeInterval : Long
        var dateTimeHour = when {
            diffSeconds < 60 -> {
                diff2TimeInterval = DateUtils.SECOND_IN_MILLIS
                DateFormatter().formatDateLocalized(Locale.getDefault(), timeMillis, isMonth24)
            }
            diffSeconds < 60*60 -> {
                diff2TimeInterval = DateUtils.MINUTE_IN_MILLIS
                DateFormatter().formatDateLocalized(Locale.getDefault(), timeMillis, isMonth24)
            }
            diffSeconds < 60*60*24 -> {
                diff2TimeInterval = DateUtils.HOUR_IN_MILLIS
                DateFormatter().formatDateLocalized(Locale.getDefault(), timeMillis, "MMM.d. EEE H:mm")
            }
            diffSeconds < 60*60*24*7 -> {
                diff2TimeInterval = DateUtils.DAY_IN_MILLIS
                DateFormatter().formatDateLocalized(Locale.getDefault(), timeMillis, "MMM.d. EEE H:mm")
            }
            diffSeconds < 2629743.0 -> {
                diff2TimeInterval = DateUtils.WEEK_IN_MILLIS
                DateFormatter().formatDateLocalized(Locale.getDefault(), timeMillis, "MMM.d. EEE H:mm")
            }
            // Both conditions must hold. A time in another calendar year drops to the else branch
            // even when it is close to now.
            diffSeconds < 31556916.0 && year == targetYear -> {
                diff2TimeInterval = DateUtils.WEEK_IN_MILLIS
                DateFormatter().formatDateLocalized(Locale.getDefault(), timeMillis, "MMM.d. EEE H:mm")
            }
            else -> {
                // A non-null context is cast to AppCompatActivity, so any other Context type
                // throws ClassCastException here. A null pattern from DimenUtils falls back to the
                // year-bearing default.
                val currDefaultDateFormat = if (context != null) DimenUtils.getDateTimePattern(context as AppCompatActivity) ?: "yyyy.MM.d. EEE H:mm" else "yyyy.MM.d. EEE H:mm"
                diff2TimeInterval = 52 * DateUtils.WEEK_IN_MILLIS
                DateFormatter().formatDateLocalized(
                    Locale.getDefault(),
                    timeMillis,
                    currDefaultDateFormat
                )
            }
        }

        // Times farther off than this get only the absolute text.
        if ( diffSeconds < 2629743.0) {
            // Under an hour, the separator is always a comma, whatever showTimeOfDay says.
            if (diffSeconds < 60*60) {
                dateTimeHour = DateUtils.getRelativeTimeSpanString(
                    timeMillis,
                    currentMillis,
                    diff2TimeInterval
                ).toString() + ", " + dateTimeHour
            } else {
                // With showTimeOfDay, a newline puts the relative phrase and the date on separate
                // lines.
                dateTimeHour = if (showTimeOfDay) DateUtils.getRelativeTimeSpanString(
                    timeMillis,
                    currentMillis,
                    diff2TimeInterval
                ).toString() + "\n" + dateTimeHour
                else DateUtils.getRelativeTimeSpanString(
                    timeMillis,
                    currentMillis,
                    diff2TimeInterval
                ).toString() + ", " + dateTimeHour
            }
        }
        return dateTimeHour
    }

    /**
     * Returns how many days of the 1-based week weekIndex fall inside the month. The arithmetic
     * uses DAY_OF_WEEK values directly, where Sunday is 1. Week 1 and the last week are partial,
     * and any other week reports 7.
     */
    fun getNumberOfDaysInWeek(year : Int, month: Int, weekIndex: Int) : Int {
        val mCalendar : Calendar = Calendar.getInstance()
        // 해당년/월의 총 주차 수
        val numOfWeeksInMonth = getNumberOfWeeksInMonth(year, month)

        // Stays 7 if setting or reading the calendar throws.
        var result = 7
        Logger.log( "getNumberOfDayInWeekOfMonth : $year/$month : #$weekIndex / numOfWeeksInMonth : #$numOfWeeksInMonth")
        try {
            // 해당년월의 Day 세팅
            mCalendar.set(year, month-1, 1)
            val indexOfFirstDay = mCalendar.get(Calendar.DAY_OF_WEEK)
            val minimalDays = mCalendar.minimalDaysInFirstWeek
            // For example, with minimalDays 1 and a month starting on Wednesday (DAY_OF_WEEK 4),
            // 7-(4-1) gives 4 days, Wednesday to Saturday.
            result = 7 - (indexOfFirstDay - minimalDays)
            Logger.log( "getNumberOfDayInWeekOfMonth : numOfFirstWeek : $result = 7 - (indexOfFirstDayOfMonth:$indexOfFirstDay - minimalDaysInFirstWeek:$minimalDays)")
        } catch (e : Exception) {
            Logger.log( "getNumberOfDayInWeekOfMonth : ${e.localizedMessage}")
        }
        // Week 1 is tested first, so a single-week month returns the first-week count.
        if (weekIndex == 1) {
            Logger.log( "getNumberOfDayInWeekOfMonth Result: $weekIndex -> $result")
            return result
        } else {
            if (weekIndex == numOfWeeksInMonth) {
                val nextMonthCalendar = Calendar.getInstance()
                // first day of the next month
                nextMonthCalendar.set(year, month, 1)
                val indexOfFirstDayOfMonth = nextMonthCalendar.get(Calendar.DAY_OF_WEEK)
                val minimalDaysInFirstWeek = nextMonthCalendar.minimalDaysInFirstWeek

                // For example, if the next month starts on Wednesday (4) with minimalDays 1, this
                // gives 3 days, Sunday to Tuesday.
                result = indexOfFirstDayOfMonth - minimalDaysInFirstWeek
                // A result of 0 means the next month starts on Sunday, so the last week is full.
                if (result == 0) result = 7
                Logger.log( "getNumberOfDayInWeekOfMonth Result: $weekIndex -> $result")
                return result
            } else {
                // The actual maximum of DAY_OF_WEEK is 7.
                result = mCalendar.getActualMaximum(Calendar.DAY_OF_WEEK)
                Logger.log( "getNumberOfDayInWeekOfMonth Result: $weekIndex -> $result")
                return result
            }
        }
    }

    /**
     * Calendar.set defers recomputation until a get, so setting DATE to 1 after MONTH still
     * prevents a current day of 31 from rolling into the next month. The count depends on the
     * locale's first day of week and its minimal days. For example, a 30-day month starting on
     * Saturday spans 6 Sunday-based weeks.
     */
    fun getNumberOfWeeksInMonth(year: Int, month: Int): Int {
        val calendar= Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month - 1)
        calendar.set(Calendar.DATE, 1)
        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH)
    }

    /**
     * Returns the day of the month on which the Sunday-based week begins, using 2 - DAY_OF_WEEK of
     * the 1st + (weekIndex-1)*7. Values of 0 or less point into the previous month. For example,
     * if the 1st is a Wednesday (4), week 1 gives -2 (the Sunday three days before the 1st) and
     * week 2 gives 5.
     */
    fun getStartDateOfWeek(year: Int, month: Int, weekIndex: Int) : Int {
        var mCalendar : Calendar = Calendar.getInstance()
        DateTime(year, month, 1, 0, 0)

        val numOfWeeksInMonth = getNumberOfWeeksInMonth(year, month)
        Logger.log( "getStartDateOfWeek : $year/$month : #$weekIndex / numOfWeeksInMonth : #$numOfWeeksInMonth")
        // Stays 1 if the calendar work throws.
        var result = 1
        try {
            // 해당년월의 Day 세팅
            mCalendar.apply {
                set(year, month-1, 1, 0, 0, 0)
                val indexOfFirstDayOfMonth = get(Calendar.DAY_OF_WEEK)
                val minimalDaysInFirstWeek = this.minimalDaysInFirstWeek
                result = 1 - indexOfFirstDayOfMonth + 1 + (weekIndex-1)*7

                Logger.log( "getStartDateOfWeek : $year/$month $weekIndex th week : startDate:$result = ((1-indexOfFirstDayOfMonth:$indexOfFirstDayOfMonth) + 1) + (weekIndex:$weekIndex - 1) * 7")
            }

        } catch (e : Exception) {
            Logger.log( "getNumberOfDayInWeekOfMonth : ${e.localizedMessage}")
        }
        return result
    }

    /**
     * Adds 1 and subtracts 2 from month as a 0-based Calendar month, with day 1 at midnight. For
     * example, month 5 gives a start of April 1 and an end just before July 1, spanning April to
     * June. Lenient Calendar rolls out-of-range months into adjacent years. Milliseconds are not
     * cleared, but the integer division by 1000 drops them.
     */
    fun getMonthTimestampRange(year: Int, month: Int, calendarViewMode: CalendarType): Pair<Double, Double> {

        val todayCalendar = Calendar.getInstance(Locale.getDefault()).apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month + 1)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }


        val prevCalendar =Calendar.getInstance(Locale.getDefault()).apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 2)
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        val start = prevCalendar.timeInMillis / 1000

        // Ending 10 seconds before the next boundary keeps the end inside the last included day.
        val end = (todayCalendar.timeInMillis / 1000).toDouble() - 10

        return Pair(start.toDouble(), end)
    }

    /**
     * Shifts dayNum by one when the locale week starts on Monday, wraps values above 7, clamps
     * values of 0 or less to 1, and returns "error" for inputs above 7. For example, dayNum 7
     * under a Monday-first locale becomes 8 and wraps to 1.
     */
    fun getDayOfWeekName(dayNum : Int, fullName: Boolean) : String {
        if (dayNum > 7) return "error"
        val r = (if (getFirstDayOfWeek() == 2) {
            dayNum + 1
        } else dayNum)
        val dayOfTheWeek = if (r > 7) {
            r - 7
        } else if (r <= 0) 1 else r
        // DayOfWeek.of uses ISO numbering, where 1 is Monday and 7 is Sunday.
        val day = DayOfWeek.of(dayOfTheWeek)

        val displayName = if (fullName) day.getDisplayName(TextStyle.FULL, Locale.getDefault())
        else day.getDisplayName(TextStyle.SHORT, Locale.getDefault())
        return displayName
    }


    /**
     * Expects "yyyy-MM-dd". Missing parts or non-digits throw. The value returned is
     * WEEK_OF_MONTH, the week within the month, under the default locale's week rules.
     */
    fun getWeekOfYear(date : String) : Int {
        val cal = Calendar.getInstance()
        val dateInfo = date.split("-").toTypedArray()
        // The indexed set is Calendar.set(year, month, date), with the month converted to 0-based.
        cal[dateInfo[0].toInt(), dateInfo[1].toInt() - 1] = dateInfo[2].toInt()
        return cal[Calendar.WEEK_OF_MONTH]
    }

    fun getWeekRangeText(year : Int, month: Int, weekIndex: Int, context: Context) : String {
        // With toSeconds true, getWeekRange returns Doubles, so these casts match.
        val startEnd = getWeekRange(year, month, weekIndex, true)
        val start : Double = startEnd.first as Double
        val end : Double = startEnd.second as Double
        return Clock().formatTimestamp(start, "yyyy.MMM.dd") + " - " + Clock().formatTimestamp(end, "MMM.dd")
    }

    /**
     * The Pair holds epoch seconds as Double when toSeconds is true, and Joda DateTime values
     * otherwise, so callers must cast to the matching type.
     */
    fun getWeekRange(year : Int, month: Int, weekIndex: Int, toSeconds : Boolean) : Pair<Any, Any> {
        DateTime()
        DateTime()
        val startDateOfWeek = Clock().getStartDateOfWeek(year, month, weekIndex)

        // A start of 0 or less steps back from the 1st by 1-start days. For example, -2 steps back
        // 3 days to the preceding Sunday.
        val startDateTime = if (startDateOfWeek <= 0) {
            DateTime().withDate(year, month, 1).withTimeAtStartOfDay().minusDays(-1*(startDateOfWeek-1))
        } else DateTime().withDate(year, month, startDateOfWeek).withTimeAtStartOfDay()
        // One week minus one millisecond keeps the end inside the seventh day, so the range never
        // touches the next week's start.
        val endDateTime = startDateTime.plusWeeks(1).minusMillis(1)
        val start = startDateTime.getMillis() / 1000
        val end = endDateTime.getMillis() / 1000
        Logger.log( "getStartEndTimestamp() : " +  Clock().toCalendar(start.toDouble()).time + " -> " + Clock().toCalendar(end.toDouble()).time)

        return if (toSeconds) Pair(start.toDouble(), end.toDouble()) else Pair(startDateTime, endDateTime)
    }

    /**
     * Two timestamps count as the same day when their local calendar dates in the default zone are
     * equal, whatever the hours.
     */
    fun Double.isSameDay(from: Double): Boolean {
        return formatTimestamp(this, "yyyy-MM-dd") == formatTimestamp(from, "yyyy-MM-dd")
    }

    /**
     * Compares year and day-of-year, both read in each calendar's own zone.
     */
    fun isToday(calendar: Calendar): Boolean {
        val today = getCurrentCalendar()
        return today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * minutes counts from midnight and may exceed a day. AM is chosen below 12 hours or above 23.
     * In 12-hour mode, hours wrap modulo 24 and then drop 12. For example, 810 gives "PM 01:30"
     * and 1470 gives "AM 00:30". In 24-hour mode there is no wrapping, so 1470 gives "24:30".
     */
    fun formatMinutesOfDay(minutes: Int, context: Context): String {
        var hours = minutes / 60
        val minute = minutes % 60
        val marker = getAmPmMarker(hours > 23 || hours < 12)
        val formatter = DecimalFormat("00")

        // 오전/오후 24시 형식 처리
        val timeText = if (DateFormat.is24HourFormat(context)) ""
        else {
            if (hours > 23) {
                hours %= 24
            }
            if (hours > 12) {
                hours -= 12
            }
            "$marker "
        }

        return "$timeText${formatter.format(hours)}:${formatter.format(minute)}"
    }

    /**
     * The receiver is epoch seconds. SimpleDateFormat uses the default locale and zone.
     */
    fun Long.formatEpochSeconds(pattern: String): String {
        return SimpleDateFormat(pattern).format(Date(TimeUnit.SECONDS.toMillis(this)))
    }

    /**
     * Seconds are scaled to milliseconds and truncated, so a fractional part keeps millisecond
     * precision.
     */
    fun toCalendar(timestamp: Double): Calendar {
        val date = Date(((timestamp * 1000).toLong()))
        return Calendar.getInstance().apply {
            time = date
        }
    }

    /**
     * Mutates the caller's calendar to midnight. Milliseconds are left unset but vanish in the
     * integer division.
     */
    fun getDayStartSeconds(calendar: Calendar): Double {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return (calendar.timeInMillis / 1000).toDouble()
    }

    fun toSeconds(time: Calendar): Double {
        return (time.timeInMillis / 1000).toDouble()
    }

    /**
     * Returns milliseconds, not seconds. convertDateFormat divides by 1000 itself. A string that
     * does not match the pattern throws ParseException.
     */
    @Suppress("SameParameterValue")
    fun parseToMillis(date: String, pattern: String): Double {
        val dateFormat = SimpleDateFormat(pattern)
        val dateToParse = dateFormat.parse(date) as Date
        return dateToParse.time.toDouble()
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    fun Int.formatHourMinute(view: View): String {
        var hour = TimeUnit.SECONDS.toHours(this.toLong())
        val minute = (TimeUnit.SECONDS.toMinutes(this.toLong())
                - TimeUnit.SECONDS.toHours(this.toLong()) * 60)

        // 오전/오후 24시 형식 처리
        val timeText: String
        if (DateFormat.is24HourFormat(view.context)) {
            timeText = ""
        } else {
            // Hours 13 to 23 and hours past 23 both drop 12. Past 23 the marker is AM, and at
            // exactly 12 it is PM without a change.
            timeText = (if (hour < 12) {
                "${getAmPmMarker(true)}"
            } else if (hour == 12L) {
                "${getAmPmMarker(false)}"
            } else if (hour > 12 && hour <= 23) {
                hour -= 12
                "${getAmPmMarker(false)} "
            } else if (hour > 23) {
                hour -= 12
                "${getAmPmMarker(true)} "
            } else "") + " "
        }

        val result = if (minute < 10) "$timeText$hour:0$minute" else "$timeText$hour:$minute"

        return result
    }

    /**
     * Divides the receiver by 60 and then splits the result into whole hours and a remainder,
     * which is printed with the minute label. For example, 5400 gives 90.0, which becomes "1<hr>
     * 30<min>".
     */
    fun Int.formatMinutesDuration(view: View): String {
        val secText = view.context.resources.getString(R.string.date_symbol_sec_value_d)
        // 자정,0분 일 경우 초만 표시.
        if (this == 0) return String.format(secText, 0)

        val duration = this / 60.0

        // calc hours, minutes
        val hour = (duration / 60).toInt()
        // Receivers from 1 to 59 give an hour of 0 and a remainder below 1, so nothing is
        // appended.
        val seconds = duration % 60

        val hrText = view.context.resources.getString(R.string.date_symbol_hr)
        val minText = view.context.resources.getString(R.string.date_symbol_min)

        var result = ""
        if (hour != 0) result = "$hour$hrText"

        result = if (seconds.toInt() != 0) "$result ${seconds.toInt()}$minText" else result

        return result
    }

    /**
     * Copies the date into a new calendar, so the caller's Date is left alone, unlike
     * getDayStartSeconds.
     */
    fun getDayStartSecondsFromDate(date: Date): Double {
        val dayStart = Calendar.getInstance(Locale.getDefault())
        dayStart.timeInMillis = date.time
        dayStart.set(Calendar.HOUR_OF_DAY, 0)
        dayStart.set(Calendar.MINUTE, 0)
        dayStart.set(Calendar.SECOND, 0)

        return (dayStart.timeInMillis / 1000).toDouble()
    }

    /**
     * Takes the local date of the timestamp in the default zone and rebuilds its start of day
     * through Joda. withTimeAtStartOfDay gives the first valid instant of that day.
     */
    fun getDayStartFromSeconds(date: Double): Double {
        val dateString = formatTimestamp(date, "yyyy-MM-dd")
        val year = dateString.split("-")[0].toInt()
        val month = dateString.split("-")[1].toInt()
        val day = dateString.split("-")[2].toInt()

        return (DateTime().withDate(year, month, day).withTimeAtStartOfDay().getMillis() / 1000).toDouble()
    }

    /**
     * Truncates to the start of the hour in the default zone.
     */
    fun getHourStartSeconds(date: Date): Double {
        val dayStart = Calendar.getInstance(Locale.getDefault())
        dayStart.timeInMillis = date.time
        dayStart.set(Calendar.MINUTE, 0)
        dayStart.set(Calendar.SECOND, 0)

        return (dayStart.timeInMillis / 1000).toDouble()
    }

    /**
     * Central seconds-to-text path. The pattern follows android.text.format.DateFormat, and the
     * default zone applies.
     */
    fun formatTimestamp(timestamp: Double, timeFormat: String): String {
        // Unix 타임스탬프(1970년 1월 1일부터의 차이(초)) 표시를 시간 형식 문자열로 변환
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = (timestamp * 1000).toLong()
        return DateFormat.format(timeFormat, calendar).toString()
    }

    /**
     * Drops minutes and seconds. For example, 90000 gives (1, 1).
     */
    fun Int.splitSecondsToDaysHours() : Pair<Int, Int> {
        val secondsOfDay = 24*60*60

        val day = this / secondsOfDay
        val hour = this % secondsOfDay / 60 / 60
        return Pair(day, hour)
    }

    /**
     * With days at 0, hours are always shown, even "0<hr>". With days present, zero hours are
     * omitted.
     */
    fun formatDaysHours(days: Int, hours : Int, context: Context) : String {
        return if (days == 0) {
            "${hours}${context.getString(R.string.date_symbol_hr)}"
        } else {
            if (hours == 0) "${days}${context.getString(R.string.date_symbol_days)}"
            else "${days}${context.getString(R.string.date_symbol_days)} ${hours}${context.getString(R.string.date_symbol_hr)}"
        }
    }

    /**
     * Any valid day in the month serves, since the maximum depends only on year and month. A
     * leap-year February gives 29, and an invalid month makes the constructor throw.
     */
    fun getDaysInMonth(year: Int, month: Int): Int {
        val yearMonth = DateTime(year, month, 14, 12, 0, 0, 0)
        return yearMonth.dayOfMonth().getMaximumValue()
    }

    /**
     * Removes the dashes from "yyyy-MM-dd", giving an 8-digit number that sorts in calendar order.
     */
    fun getTodayDateNumber(): Int {
        val today12 = Calendar.getInstance()
        println("Current time => " + today12.time)

        val sdfDate = SimpleDateFormat("yyyy-MM-dd")
        val currentTimestamp = sdfDate.format(today12.time)

        // 날짜만 파싱한다. (ex: 2018년 11월 6일 => 20181106)
        var todayDigitsOnly = ""
        for (i in 0 until currentTimestamp.length)
            if (currentTimestamp[i] != '-') todayDigitsOnly += currentTimestamp[i]

        return todayDigitsOnly.toInt()
    }

    /**
     * 요일을 순서대로 반환한다.
     */
    fun getWeekDays(): Array<DayOfWeek> {
        // DayOfWeek.values() starts on Monday. Rotating at the locale's first day makes a
        // Sunday-first locale, with ordinal 6, give SUNDAY then MONDAY through SATURDAY.
        val startWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()
        var daysIterator: Array<DayOfWeek> = DayOfWeek.values()

        if (startWeek != DayOfWeek.MONDAY) {
            val startWeekIndex = startWeek.ordinal
            daysIterator = daysIterator.sliceArray(startWeekIndex..daysIterator.indices.last) +
                    daysIterator.sliceArray(0 until startWeek.ordinal)
        }

        return daysIterator
    }

    /**
     * Compares the two dates at the start of their days, so the time of day is ignored, and
     * returns the unsigned count.
     */
    fun getDaysBetween(date1: DateTime, date2: DateTime): Int {
        val diff = Days.daysBetween(date1.withTimeAtStartOfDay(), date2.withTimeAtStartOfDay())
        val res = abs(diff.getDays())
        Logger.log( "diffBetweenDatesJoda : ${date1.toString()} -> ${date2.toString()} \t : $res")
        return res
    }

    /**
     * Signed result, positive when date2 falls on a later day than date1.
     */
    fun getDaysBetweenMinus(date1: DateTime, date2: DateTime) : Int{
        var diffInDays = Days.daysBetween(date1.withTimeAtStartOfDay(), date2.withTimeAtStartOfDay()).getDays()
        Logger.log( "diffBetweenDatesJodaMinus : ${date1.toString()} -> ${date2.toString()} \t : $diffInDays Day")
        return diffInDays
    }

    /**
     * Same signed day count as getDaysBetweenMinus, for java.util.Date inputs.
     */
    fun getDaysBetweenDates(startDate: Date, endDate: Date): Int {
        val dt1 = DateTime(startDate)
        val dt2 = DateTime(endDate)

        val diffInDays = Days.daysBetween(dt1.withTimeAtStartOfDay(), dt2.withTimeAtStartOfDay()).getDays()
        Logger.log( "diffBetweenDatesMinus : ${dt1.toString()} -> ${dt2.toString()} \t : $diffInDays")

        return diffInDays
    }

    /**
     * 현재 시간 기준 날짜/시간 오전 1시/오후 2시 형태로 표시
     */
    fun getAmPmMarker(isAm: Boolean) : String {
        // Hour 1 or 14 on today's date sits on the right side of noon, so formatting "aa" yields
        // the locale's AM or PM text. The English fallback is used only if formatting throws.
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, if (isAm) 1 else 14)
        cal.set(Calendar.MINUTE, 0)
        try {
            val format = SimpleDateFormat("aa", Locale.getDefault())
            return format.format(cal.time)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return if (isAm) "AM" else "PM"
    }

    fun formatMillis(millis: Long, pattern: String): String {
        val date = Date(millis)
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    fun getCurrentCalendar(): Calendar {
        return Calendar.getInstance()
    }

    fun getNowSeconds(): Double {
        // Whole seconds since the epoch, with milliseconds dropped before the conversion to
        // Double.
        return (System.currentTimeMillis() / 1000).toDouble()
    }

    /**
     * Parses in inputFormat and reformats in outputFormat. When the instant lies within 259200
     * seconds of now, in either direction, the day-resolution relative span is appended in
     * parentheses.
     */
    fun convertDateFormat(dateString: String, inputFormat: String, outputFormat: String): String {
        val date = Clock().parseToMillis(dateString, inputFormat) / 1000
        val date2 = DateFormatter().formatDateWithDefaultLocale((date*1000).toLong(), outputFormat)

        return if (abs(date - System.currentTimeMillis()/1000) <= 259200) {
            return "$date2 (${getRelativeTimeSpan((date*1000).toLong())})"
        } else date2
    }

    /**
     * Same rule as convertDateFormat, with the receiver already in epoch seconds.
     */
    fun Double.formatTimestampWithRelative(format: String): String {
        val date = Clock().formatTimestamp(this, format)
        return if (abs(this - System.currentTimeMillis()/1000) <= 259200) {
            return "$date (${getRelativeTimeSpan((this*1000).toLong())})"
        } else date
    }

    /**
     * Rebuilds each calendar's local year, month and day as a Joda start of day. Joda months are
     * 1-based, hence +1. The result is the unsigned day count from getDaysBetween.
     */
    fun getDiffDay(fromCalendar: Calendar, toCalendar: Calendar): Int {
        val destYear = toCalendar.get(Calendar.YEAR)
        val destMonth = toCalendar.get(Calendar.MONTH) + 1
        val destDay = toCalendar.get(Calendar.DAY_OF_MONTH)
        val destDate = DateTime().withDate(destYear, destMonth, destDay).withTimeAtStartOfDay()
        Logger.log("getDiffDay : destDate :$destYear/$destMonth/$destDay -> $destDate")

        val fromYear = fromCalendar.get(Calendar.YEAR)
        val fromMonth = fromCalendar.get(Calendar.MONTH) + 1
        val fromDay = fromCalendar.get(Calendar.DAY_OF_MONTH)
        val fromDate = DateTime().withDate(fromYear, fromMonth, fromDay).withTimeAtStartOfDay()
        Logger.log("getDiffDay : fromDate :$fromYear/$fromMonth/$fromDay -> $fromDate")

        return Clock().getDaysBetween(fromDate, destDate)
    }

    // The other names under which callers reach the members above (as DateFormatter2).
    @get:JvmName("nowSecondsValue") val nowSeconds: Double get() = getNowSeconds()
    /**
     * The property above renames its getter because the default name getNowSeconds would clash
     * with the function of that name.
     */
    fun now() = getNowSeconds()
    fun nowInSeconds() = getNowSeconds()
    fun nowSeconds() = getNowSeconds()
    fun toDate(timestamp: Double) = toCalendar(timestamp)
    fun startOfDay(timestamp: Double) = getDayStartFromSeconds(timestamp)
    fun getCurrentTimestamp() = getNowSeconds()
    fun fromSeconds(timestamp: Double) = toCalendar(timestamp)
    fun timestampToDate(timestamp: Double) = toCalendar(timestamp)
    fun toTimestamp(time: Calendar) = toSeconds(time)
    /**
     * Despite its name, this returns the same truncated seconds as toTimestamp.
     */
    fun toEndSeconds(time: Calendar) = toSeconds(time)
    /**
     * Like getDayStartSeconds, this mutates the calendar it is given.
     */
    fun startOfDay(calendar: Calendar) = getDayStartSeconds(calendar)
    fun toMillis(date: String, pattern: String) = parseToMillis(date, pattern)
    fun format(timestamp: Double, timeFormat: String) = formatTimestamp(timestamp, timeFormat)
    fun formatDate(timestamp: Double, timeFormat: String) = formatTimestamp(timestamp, timeFormat)
    fun formatDateWithPattern(timestamp: Double, pattern: String) = formatDateWithPattern(toCalendar(timestamp).time, pattern)
    fun convertFormat(dateString: String, inputFormat: String, outputFormat: String) = convertDateFormat(dateString, inputFormat, outputFormat)
    fun dateText(time: Calendar, showToday: Boolean) = formatCalendarTime(time, showToday)
    fun formatTime(time: Calendar, showToday: Boolean) = formatCalendarTime(time, showToday)
    fun durationText(startTime: Calendar, endTime: Calendar, mContext: Context) = getDurationText(startTime, endTime, mContext)
    fun getMonthLabel(month: Int, year: Int?, fromBack: Boolean) = getMonthName(month, year, fromBack)
    fun getDaysUntilWeek(year: Int, month: Int, weekIndex: Int) = getNumberOfDaysInWeek(year, month, weekIndex)
    fun getWeekCount(year: Int, month: Int) = getNumberOfWeeksInMonth(year, month)
    fun firstDayOfWeek(year: Int, month: Int, weekIndex: Int) = getStartDateOfWeek(year, month, weekIndex)
    fun getWeekStartDay(year: Int, month: Int, weekIndex: Int) = getStartDateOfWeek(year, month, weekIndex)
    fun weekTitle(year: Int, month: Int, weekIndex: Int, context: Context) = getWeekRangeText(year, month, weekIndex, context)
    fun splitHourMinute(timestamp: Double) = splitTimeRange(timestamp)
    /**
     * The member extension Double.isSameDay compiles to the same JVM signature, so this overload
     * needs its own JVM name, as do the other JvmName forwards below.
     */
    @JvmName("isSameDayOf") fun isSameDay(timestamp: Double, from: Double) = timestamp.isSameDay(from)
    @JvmName("formatHourMinuteOf") fun formatHourMinute(seconds: Int, view: View) = seconds.formatHourMinute(view)
    /**
     * Forwards to the same receiver-seconds formatter as formatHourMinute.
     */
    fun formatSecondsOfDay(seconds: Int, view: View) = seconds.formatHourMinute(view)
    @JvmName("formatMinutesDurationOf") fun formatMinutesDuration(duration: Int, view: View) = duration.formatMinutesDuration(view)
    @JvmName("splitSecondsToDaysHoursOf") fun splitSecondsToDaysHours(seconds: Int) = seconds.splitSecondsToDaysHours()
    fun daysBetween(date1: DateTime, date2: DateTime) = getDaysBetween(date1, date2)
}

/** Clock under the name most callers use. */
typealias DateFormatter2 = Clock


/** Clock under the name the file-name and date helpers use. */
typealias TimestampFormatter = Clock
