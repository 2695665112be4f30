/*
 * Turns a list of per-day checkout records into rows that each show a date title, a total price
 * and two count lines, with a week header above some rows. For each row, onBindViewHolder builds a
 * year-month-day string from the model, reading a missing month or day as 1. It then compares that
 * row's week of year with the previous item's week to decide whether the header container shows.
 * Taps on the price or on the whole row go to the click listener with the parsed date parts. The
 * item list and context are stored as passed and read at bind and click time.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.CheckoutDayModel;
import com.lorbefen.android.utils.DateFormatter;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class CheckoutDayAdapter extends RecyclerView.Adapter<CheckoutDayAdapter.CheckoutDayViewHolder> {
    /**
     * Backs every row and is read by index both during binding and later inside the click
     * callbacks; setItems replaces it.
     */
    private ArrayList<CheckoutDayModel> items;
    private CheckoutDayClickListener onItemClickListener;
    /**
     * Supplies the week header format string and is handed to each view holder so it can load its
     * two labels.
     */
    private Context context;

    public CheckoutDayAdapter(ArrayList<CheckoutDayModel> items, CheckoutDayClickListener onItemClickListener, Context context) {
        this.items = items;
        this.onItemClickListener = onItemClickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final ArrayList<CheckoutDayModel> getItems() {
        return this.items;
    }

    public final CheckoutDayClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    public final void setItems(ArrayList<CheckoutDayModel> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CheckoutDayViewHolder viewHolder, int position) {
        // Only the year is used as given, while month and day fall back to "1" when null. A record
        // with month 3 and no day therefore becomes "<year>-3-1".
        String position_y = this.items.get(position).getYear();
        String position_m = this.items.get(position).getMonth();
        if (position_m == null) position_m = "1";
        String position_d = this.items.get(position).getDay();
        if (position_d == null) position_d = "1";

        String dateformat = position_y + "-" + position_m + "-" + position_d;
        Clock dateFormatter2 = new Clock();
        // Week of year for this row, compared below with the previous row's week to choose header
        // visibility.
        int weeknumber = dateFormatter2.getWeekOfYear(dateformat);
        // Stays 1 if the lookup in the try block below throws before it is reassigned.
        int weeknumbernext = 1;

        String dateformatlast;
        int count = 1;
        try {
            // Positions 1 and up look back at the previous item; position 0 reuses its own
            // week number and always shows its header.
            if (position >= count) {
                String lastMonth = this.items.get(position - 1).getMonth();
                String lastDay = this.items.get(position - 1).getDay();
                // The previous item's date is built with the same "1" defaults, so both week
                // numbers come from strings of the same shape.
                dateformatlast = this.items.get(position - 1).getYear() + "-" + (lastMonth == null ? "1" : lastMonth) + "-" + (lastDay == null ? "1" : lastDay);
                weeknumbernext = dateFormatter2.getWeekOfYear(dateformatlast);
            } else {
                dateformatlast = dateformat;
                weeknumbernext = weeknumber;
            }
            LogUtils.Companion.log("DayCheckoutAdapter : " + dateformat + " / " + weeknumber + " -> " + dateformatlast + " / " + weeknumbernext);
        } catch (Exception e) {
        }

        if (position < 0) {
            return;
        }
        // the week header is shown only when the week changes from the previous item
        if (position == 0 || weeknumber != weeknumbernext) {
            viewHolder.getContainer().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getContainer().setVisibility(View.GONE);
        }

        //section holder month view
        try {
            // The header reads as the month name, a comma, then the localized week text with
            // weeknumber filled in. Any failure, such as a non-numeric month string, shows "error"
            // instead.
            String monthname = new Clock().getMonthName(Integer.parseInt(position_m), Integer.parseInt(position_y), true);
            String stringFirst = String.format(context.getString(R.string.desc_d_th_week), weeknumber);
            viewHolder.getSectionHeaderText().setText(StringsKt.trim((CharSequence) (monthname + ", " + stringFirst)));
        } catch (Exception e) {
            viewHolder.getSectionHeaderText().setText("error");
        }

        //title dateformater
        try {
            long _timeNow = System.currentTimeMillis();
            // Row date in milliseconds, parsed from the same string with pattern yyyy-MM-dd, then
            // used for the month/day text, the weekday name and the relative phrase.
            double _timeDataRespond = new Clock().parseToMillis(dateformat, "yyyy-MM-dd");

            DateFormatter dateFormatter = new DateFormatter();
            String monthName = dateFormatter.formatDateLocalized(
                    Locale.getDefault(),
                    (long) _timeDataRespond,
                    "MMM/d"
            );
            // Day
            String day = new SimpleDateFormat("E", Locale.getDefault()).format(
                    new Date((long) _timeDataRespond)
            );
            // Relative time
            double subtract = Math.abs(_timeDataRespond - _timeNow) / 1000;
            // if less than 3 days, we can show "n units ago"
            String dateName;
            // subtract is the distance from now in seconds, on either side. 60*60*24*3 = 259200
            // seconds is three days, so only dates within three days of now get a relative phrase
            // appended in parentheses.
            if (subtract <= 60 * 60 * 24 * 3) {
                // DAY_IN_MILLIS as the minimum resolution makes DateUtils phrase the gap in whole
                // days rather than hours or minutes.
                dateName = monthName + ", " + day + " (" + DateUtils.getRelativeTimeSpanString(
                        (long) _timeDataRespond,
                        _timeNow,
                        DateUtils.DAY_IN_MILLIS
                ).toString() + ")";
            } else {
                dateName = monthName + ", " + day;
            }

            viewHolder.getItemTitleText().setText(dateName);
        } catch (Exception e) {
            viewHolder.getItemTitleText().setText("error");
        }

        try {
            // The total is formatted as currency; if this throws, the price shows "error".
            viewHolder.getPriceText().setText(String.valueOf(ViewUtils.formatCurrency(this.items.get(position).getPriceTotal())));
        } catch (Exception e) {
            viewHolder.getPriceText().setText("error");
        }
        // Two lines: the revenue label with the complete value, then the other-sales label with
        // the sale value.
        viewHolder.getCompleteText().setText(viewHolder.getRevenueLabel() + " " + this.items.get(position).getComplete() + "\n" + viewHolder.getOtherSalesLabel() + " " + this.items.get(position).getSale());

        // Date parts are copied into finals so the click lambdas can capture them. They are parsed
        // to ints only when a tap happens, together with the position bound here.
        final String clickYear = position_y;
        final String clickMonth = position_m;
        final String clickDay = position_d;
        // The price view gets its own listener making the same call as the whole row.
        SafeClickKt.setSafeOnClickListener(viewHolder.getPriceText(), it -> {
            getOnItemClickListener().onDayClick(it, position, getItems().get(position), Integer.parseInt(clickYear), Integer.parseInt(clickMonth), Integer.parseInt(clickDay));
            return Unit.INSTANCE;
        });
        SafeClickKt.setSafeOnClickListener(viewHolder.itemView, it -> {
            getOnItemClickListener().onDayClick(it, position, getItems().get(position), Integer.parseInt(clickYear), Integer.parseInt(clickMonth), Integer.parseInt(clickDay));
            return Unit.INSTANCE;
        });
    }

    @Override
    public CheckoutDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_month_list,
                parent,
                false);
        // The adapter's stored context, not the parent's, is passed for loading label strings.
        return new CheckoutDayViewHolder(v, context);
    }

    /**
     * Caches the row's views and the two label strings so binding does no lookups.
     */
    public static final class CheckoutDayViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionHeaderText;
        private TextView itemTitleText;
        private TextView priceText;
        private TextView completeText;
        private ConstraintLayout container;
        private String revenueLabel;
        private String otherSalesLabel;

        /**
         * Labels are loaded once per holder, not once per bind.
         */
        public CheckoutDayViewHolder(View v, Context context) {
            super(v);
            sectionHeaderText = (TextView) v.findViewById(R.id.section_header_text);
            itemTitleText = (TextView) v.findViewById(R.id.item_title_text);
            priceText = (TextView) v.findViewById(R.id.price);
            completeText = (TextView) v.findViewById(R.id.complete);
            container = (ConstraintLayout) v.findViewById(R.id.container);
            revenueLabel = context.getString(R.string.title_Procedure_Revenue);
            otherSalesLabel = context.getString(R.string.chart_Other_sales);
        }

        public final TextView getSectionHeaderText() {
            return sectionHeaderText;
        }

        public final String getRevenueLabel() {
            return revenueLabel;
        }

        public final String getOtherSalesLabel() {
            return otherSalesLabel;
        }

        public final TextView getCompleteText() {
            return completeText;
        }

        public final ConstraintLayout getContainer() {
            return container;
        }

        public final TextView getItemTitleText() {
            return itemTitleText;
        }

        public final TextView getPriceText() {
            return priceText;
        }
    }

    /**
     * The last three parameters receive the year, month and day parsed from the row's date
     * strings.
     */
    public interface CheckoutDayClickListener {
        void onDayClick(View view, int position, CheckoutDayModel place, int datetimeMonth_y, int datetimeMonth_m, int datetimeMonth_d);
    }
}
