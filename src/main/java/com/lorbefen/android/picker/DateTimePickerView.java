/*
 * Keeps one selected Calendar and rebuilds all wheel columns whenever a setting that shapes them
 * changes. buildColumns fills each column with Label rows whose value is a day offset, a year, a
 * month index, an hour or a minute. Each column's callback writes its value into selectedDate and
 * reports a copy. showSelectedDate goes the other way, turning selectedDate into a row per column.
 * The start date always sits at midnight, and the selection always has zero seconds and
 * milliseconds.
 */
package com.lorbefen.android.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Date and time wheels side by side, one PickerView per column. The type chooses the columns:
 * TYPE_DATE_HOUR_MINUTE (the default) shows a day column of numberOfItems days from the start
 * date, then hours and minutes; TYPE_HOUR_MINUTE shows hours and minutes only; TYPE_YEAR_MONTH
 * shows numberOfItems years from the start date's year, then months. Fields without a column keep
 * the value of the selected date.
 */
public class DateTimePickerView extends LinearLayout {

    /**
     * buildColumns tests only for year-month and hour-minute, so any other value builds the same
     * columns as the date type.
     */
    public static final int TYPE_DATE_HOUR_MINUTE = 0;
    public static final int TYPE_HOUR_MINUTE = 4;
    public static final int TYPE_YEAR_MONTH = 7;

    /**
     * Told the newly selected date each time the user settles one of the wheels.
     */
    public interface DateChangedListener {
        void onDateChanged(Calendar date);
    }

    private int type = TYPE_DATE_HOUR_MINUTE;
    /**
     * The minute step is at least 1, with minutes listed from 0 while below 60; for example, 15
     * gives 00, 15, 30 and 45.
     */
    private int minutesInterval = 1;
    private boolean curved = false;
    private int numberOfItems = 365;
    private Calendar startDate = Calendar.getInstance();
    private Calendar selectedDate = Calendar.getInstance();
    private DateChangedListener listener;

    private PickerView firstPicker;
    private PickerView secondPicker;
    private PickerView thirdPicker;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Day offsets are counted from midnight of the start date, so its time is cleared here and
        // again in setStartDate.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        // Seconds and milliseconds never get a wheel, so they are zeroed to keep reported dates on
        // whole minutes.
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        buildColumns();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // Changing the type, interval, item count or start date rebuilds every column and then
        // reselects selectedDate.
        buildColumns();
    }

    public int getMinutesInterval() {
        return minutesInterval;
    }

    public void setMinutesInterval(int minutesInterval) {
        // Values below 1 become 1, which also keeps the minute loop from never ending on a step of
        // 0.
        this.minutesInterval = Math.max(1, minutesInterval);
        buildColumns();
    }

    public boolean isCurved() {
        return curved;
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        // Updates the existing wheels in place without a rebuild; columns made later get the flag
        // in addColumn.
        for (int i = 0; i < getChildCount(); i++) {
            ((PickerView) getChildAt(i)).setCurved(curved);
        }
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    /** The number of rows of the first column: days for the date type, years for year-month. */
    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = Math.max(1, numberOfItems);
        buildColumns();
    }

    public Calendar getStartDate() {
        return (Calendar) startDate.clone();
    }

    public void setStartDate(Calendar startDate) {
        // Copies the caller's calendar before clearing its time, so the argument is left
        // unchanged.
        this.startDate = (Calendar) startDate.clone();
        this.startDate.set(Calendar.HOUR_OF_DAY, 0);
        this.startDate.set(Calendar.MINUTE, 0);
        this.startDate.set(Calendar.SECOND, 0);
        this.startDate.set(Calendar.MILLISECOND, 0);
        buildColumns();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    /** Selects the given date on the wheels; null selects the present moment. */
    public void setSelectedDate(Calendar date) {
        // The date is copied, so later changes by the caller do not reach the wheels.
        selectedDate = date == null ? Calendar.getInstance() : (Calendar) date.clone();
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        showSelectedDate();
    }

    public void setOnSelectedDateChangedListener(DateChangedListener listener) {
        this.listener = listener;
    }

    private PickerView addColumn() {
        PickerView picker = new PickerView(getContext());
        picker.setCurved(curved);
        // Zero width with weight 1 gives every column an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private void buildColumns() {
        // References are cleared too, so a type without some column leaves that picker null for
        // showSelectedDate.
        removeAllViews();
        firstPicker = null;
        secondPicker = null;
        thirdPicker = null;
        if (type == TYPE_YEAR_MONTH) {
            List<Label> years = new ArrayList<>();
            int firstYear = startDate.get(Calendar.YEAR);
            // Each row's value is the year itself; a start year Y with 5 items gives Y to Y+4.
            for (int i = 0; i < numberOfItems; i++) years.add(new Label(String.valueOf(firstYear + i), firstYear + i));
            List<Label> months = new ArrayList<>();
            // Months are shown as 1 to 12 but carry Calendar's 0-based month as their value.
            for (int m = 0; m < 12; m++) months.add(new Label(String.valueOf(m + 1), m));
            firstPicker = addColumn();
            firstPicker.setItems(years, item -> {
                // The day is set to 1 first because a lenient Calendar would otherwise roll over.
                // Day 31 moved into a 30-day month, or 29 February moved into a non-leap year,
                // would land in the following month. The month column below does the same.
                selectedDate.set(Calendar.DAY_OF_MONTH, 1);
                selectedDate.set(Calendar.YEAR, item.value);
                notifyChanged();
            });
            secondPicker = addColumn();
            secondPicker.setItems(months, item -> {
                selectedDate.set(Calendar.DAY_OF_MONTH, 1);
                selectedDate.set(Calendar.MONTH, item.value);
                notifyChanged();
            });
        } else {
            if (type != TYPE_HOUR_MINUTE) {
                List<Label> days = new ArrayList<>();
                DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                Calendar day = (Calendar) startDate.clone();
                for (int i = 0; i < numberOfItems; i++) {
                    // A row's value is its offset in days from the start date.
                    days.add(new Label(format.format(day.getTime()), i));
                    // Adding by calendar day rather than by 24 hours keeps each label on its own
                    // date across daylight saving changes.
                    day.add(Calendar.DAY_OF_YEAR, 1);
                }
                firstPicker = addColumn();
                firstPicker.setItems(days, item -> {
                    // Rebuilds the chosen day from the start date and copies only year, month and
                    // day, so the selected hour and minute are kept.
                    Calendar day1 = (Calendar) startDate.clone();
                    day1.add(Calendar.DAY_OF_YEAR, item.value);
                    selectedDate.set(day1.get(Calendar.YEAR), day1.get(Calendar.MONTH), day1.get(Calendar.DAY_OF_MONTH));
                    notifyChanged();
                });
            }
            List<Label> hours = new ArrayList<>();
            for (int h = 0; h < 24; h++) hours.add(new Label(String.format(Locale.getDefault(), "%02d", h), h));
            List<Label> minutes = new ArrayList<>();
            // Each row's value is the minute itself, not its row index, which is why
            // showSelectedDate divides by the interval.
            for (int m = 0; m < 60; m += minutesInterval) minutes.add(new Label(String.format(Locale.getDefault(), "%02d", m), m));
            secondPicker = addColumn();
            secondPicker.setItems(hours, item -> {
                selectedDate.set(Calendar.HOUR_OF_DAY, item.value);
                notifyChanged();
            });
            thirdPicker = addColumn();
            thirdPicker.setItems(minutes, item -> {
                selectedDate.set(Calendar.MINUTE, item.value);
                notifyChanged();
            });
        }
        // Puts the wheels back on selectedDate after every rebuild.
        showSelectedDate();
    }

    private void showSelectedDate() {
        if (type == TYPE_YEAR_MONTH) {
            // The row is the difference in years; selected year Y+2 with start year Y gives row 2.
            if (firstPicker != null) firstPicker.setSelectedItemPosition(selectedDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR));
            if (secondPicker != null) secondPicker.setSelectedItemPosition(selectedDate.get(Calendar.MONTH));
            return;
        }
        if (firstPicker != null) {
            Calendar day = (Calendar) selectedDate.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            // Rounding absorbs a 23- or 25-hour day across a daylight saving change; for example,
            // 71 hours is about 2.96 days and rounds to 3.
            long days = Math.round((day.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000.0);
            firstPicker.setSelectedItemPosition((int) days);
        }
        if (secondPicker != null) secondPicker.setSelectedItemPosition(selectedDate.get(Calendar.HOUR_OF_DAY));
        // A minute between steps shows the step below it; minute 37 with interval 15 gives row 2,
        // which is 30.
        if (thirdPicker != null) thirdPicker.setSelectedItemPosition(selectedDate.get(Calendar.MINUTE) / minutesInterval);
    }

    private void notifyChanged() {
        // Passes a copy, so the listener cannot change the view's own selection.
        if (listener != null) listener.onDateChanged(getSelectedDate());
    }

    /** A wheel row: the label shown and the calendar value it stands for. */
    private static class Label implements PickerView.PickerItem {
        private final String text;
        /**
         * The column callbacks in buildColumns read value directly; only the text goes through
         * PickerItem.
         */
        private final int value;

        Label(String text, int value) {
            this.text = text;
            this.value = value;
        }

        @Override
        public String getText() {
            return text;
        }
    }
}
