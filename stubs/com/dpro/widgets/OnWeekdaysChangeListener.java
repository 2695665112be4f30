// Stand-in for weekdays-selector (com.github.DavidProdinger:weekdays-selector, not served by the registries
// here): seven day buttons that can be switched on and off.
package com.dpro.widgets;

import android.view.View;

import java.util.List;

public interface OnWeekdaysChangeListener {
    void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays);
}
