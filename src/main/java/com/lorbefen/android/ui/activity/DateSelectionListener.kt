/*
 * Listens for date changes from a DateTimePickerView and stores each picked Calendar in the shared
 * reference, so the code holding that Ref reads the latest selection.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.picker.DateTimePickerView
import com.lorbefen.android.utils.LogUtils
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class DateSelectionListener(
    private val selected: Ref.ObjectRef<Calendar>
) :
    DateTimePickerView.DateChangedListener {
    override fun onDateChanged(date: Calendar) {
        selected.element = date
        LogUtils.log("CustomerCreateActivity : setOnSelectedDateChangedListener -> ${selected.element.time}")
    }

}
