/*
 * Stores calendar display options for the day and month views plus shared ones, each with a
 * default that stays in place when its JSON key is missing.
 */
package com.lorbefen.android.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

// カレンダーの設定情報をモデル化したクラス
@Keep
class CalendarSetting : FireModel() {
    @field:JsonProperty("day_hide_personal")
    var day_hide_personal: Boolean = false

    @field:JsonProperty("day_hide_canceled")
    var day_hide_canceled: Boolean = false

    @field:JsonProperty("day_hide_workhour")
    var day_hide_workhour: Boolean = false

    /**
     * The property says dayoff but the JSON key is month_hide_offday; the key, not the property
     * name, decides the stored field.
     */
    @field:JsonProperty("month_hide_offday")
    var month_hide_dayoff: Boolean = false

    @field:JsonProperty("month_hide_personal")
    var month_hide_personal: Boolean = false

    @field:JsonProperty("month_hide_canceled")
    var month_hide_canceled: Boolean = false

    /**
     * Read from the key common_default_calendar and defaults to the day calendar.
     */
    @field:JsonProperty("common_default_calendar")
    var common_default_calendarViewMode: CalendarType = CalendarType.DAY_CALENDAR

    /**
     * Among the booleans, only this one and day_show_24h default to true.
     */
    @field:JsonProperty("common_shake_change")
    var common_shake_change: Boolean = true

    @field:JsonProperty("month_calendar_select_mode")
    var month_calendar_select_mode: SelectionType = SelectionType.SELECTED_EVENT

    // 新規イべントを追加のリゾルーション
    @field:JsonProperty("day_new_event_resolution")
    var day_new_event_resolution: Int = 15

    @field:JsonProperty("day_show_24h")
    var day_show_24h: Boolean = true
}
