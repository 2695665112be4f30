// Stand-in for weekdays-selector (com.github.DavidProdinger:weekdays-selector, not served by the registries
// here): seven day buttons that can be switched on and off.
package com.dpro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekdaysPicker extends LinearLayout {
    private final boolean[] selected = new boolean[8]; // indexed by Calendar.SUNDAY..SATURDAY (1..7)
    private boolean sundayFirstDay = true;
    private OnWeekdaysChangeListener listener;

    public WeekdaysPicker(Context context) { this(context, null); }

    public WeekdaysPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        build();
    }

    private void build() {
        removeAllViews();
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            final int day = sundayFirstDay ? i + 1 : (i + 1) % 7 + 1;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setText(names[day].substring(0, 1));
            tv.setTag(day);
            tv.setOnClickListener(v -> {
                selected[day] = !selected[day];
                refresh();
                if (listener != null) listener.onChange(this, day, getSelectedDays());
            });
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(selected[(Integer) tv.getTag()] ? Color.BLACK : Color.GRAY);
        }
    }

    public void setSundayFirstDay(boolean sundayFirstDay) {
        this.sundayFirstDay = sundayFirstDay;
        build();
    }

    public void selectDay(int dayOfWeek) {
        if (dayOfWeek >= Calendar.SUNDAY && dayOfWeek <= Calendar.SATURDAY) selected[dayOfWeek] = true;
        refresh();
    }

    public List<Integer> getSelectedDays() {
        List<Integer> days = new ArrayList<>();
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) if (selected[d]) days.add(d);
        return days;
    }

    /** The full names of the selected days, e.g. [Sunday, Monday]. */
    public List<String> getSelectedDaysText() {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        List<String> texts = new ArrayList<>();
        for (int d : getSelectedDays()) texts.add(names[d]);
        return texts;
    }

    public void setOnWeekdaysChangeListener(OnWeekdaysChangeListener listener) { this.listener = listener; }
}
