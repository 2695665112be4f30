/*
 * Shows a mixed list of ticket menus, prepaid menus and tickets as cards in a RecyclerView.
 * onBindViewHolder picks a branch by each element's runtime type. That branch fills the title, the
 * use count or balance, the prices, the payment method and the validity text from the element.
 * Every card, whatever its type, gets a tap handler that passes its bind-time position and element
 * to TicketItemListener. Each view holder looks up its card views once, and RecyclerView reuses it
 * across binds.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.PrepaidMenu;
import com.lorbefen.android.model.Ticket;
import com.lorbefen.android.model.TicketMenu;
import com.lorbefen.android.utils.CardLayout;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

public final class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    /**
     * item is the raw list element, so a receiver has to check its type the same way the adapter
     * does.
     */
    public interface TicketItemListener {
        void onItemAction(View view, int position, Object item);
    }

    /**
     * Elements are matched against TicketMenu, PrepaidMenu and Ticket. An element of any other
     * type sets no text but still gets a click handler.
     */
    private ArrayList<Object> items;
    private HashMap<String, Object> ticketPrepaidMenus;
    private TicketItemListener clickListener;
    private Context context;

    /**
     * The list and map are stored by reference, so later changes by the caller are seen on the
     * next bind.
     */
    public TicketAdapter(ArrayList<Object> items, HashMap<String, Object> ticketPrepaidMenusHash, TicketItemListener onItemClickListener, Context context) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(ticketPrepaidMenusHash, "ticketPrepaidMenusHash");
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListner");
        Intrinsics.checkNotNullParameter(context, "context");
        this.items = items;
        this.ticketPrepaidMenus = ticketPrepaidMenusHash;
        this.clickListener = onItemClickListener;
        this.context = context;
    }

    /**
     * Static accessor that TicketCardClick uses to reach the listener at tap time.
     */
    public static final TicketItemListener getClickListener(TicketAdapter adapter) {
        return adapter.clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Fills a card from items[position]. The element's type is tested in the order TicketMenu,
     * PrepaidMenu, Ticket, and only the first match runs.
     */
    @Override
    public void onBindViewHolder(TicketViewHolder ticketViewHolder, final int position) {
        Intrinsics.checkNotNullParameter(ticketViewHolder, "holder");
        final Object item = this.items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "items[position]");
        // Each branch sets only some fields. For example, the PrepaidMenu branch leaves the
        // original price paint flags as they were.
        if (item instanceof TicketMenu) {
            ticketViewHolder.getTitleText().setText(((TicketMenu) item).getName());
            ticketViewHolder.getServiceText().setVisibility(View.GONE);
            TextView timesText = ticketViewHolder.getTimesText();
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String timesFormat = this.context.getString(R.string.value_times_s);
            Intrinsics.checkNotNullExpressionValue(timesFormat, "context.getString(R.string.value_times_s)");
            // Puts the maximum use count into the value_times_s format with the default locale.
            // Arrays.copyOf only builds the one-element argument array.
            String timesLabel = String.format(timesFormat, Arrays.copyOf(new Object[]{Integer.valueOf(((TicketMenu) item).getTicket_max_count())}, 1));
            Intrinsics.checkNotNullExpressionValue(timesLabel, "java.lang.String.format(format, *args)");
            timesText.setText(timesLabel);
            // A non-null original price is shown struck through by setting bit 16 of the paint
            // flags. Otherwise that bit is cleared with & -17 (-17 is the complement of 16) and
            // the view is hidden, so a recycled card does not keep the strike.
            if (((TicketMenu) item).getOriginal_price() != null) {
                Number original_price = ((TicketMenu) item).getOriginal_price();
                if (original_price != null) {
                    ticketViewHolder.getOriginalPriceText().setText(ViewUtils.formatCurrency(original_price.doubleValue()));
                }
                ticketViewHolder.getOriginalPriceText().setVisibility(View.VISIBLE);
                ticketViewHolder.getOriginalPriceText().setPaintFlags(ticketViewHolder.getOriginalPriceText().getPaintFlags() | 16);
            } else {
                TextView originalPriceText = ticketViewHolder.getOriginalPriceText();
                originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() & -17);
                ticketViewHolder.getOriginalPriceText().setVisibility(View.GONE);
            }
            ticketViewHolder.getSalePriceText().setText(ViewUtils.formatCurrency(((TicketMenu) item).getPrice()));
            // Payment line mapping: null hides the line, "Credit card" and "Cash" are replaced by
            // localized strings, and any other name is shown exactly as stored.
            if (((TicketMenu) item).getPayment_method_name() != null) {
                ticketViewHolder.getPaymentText().setVisibility(View.VISIBLE);
                if (Intrinsics.areEqual(((TicketMenu) item).getPayment_method_name(), "Credit card")) {
                    ticketViewHolder.getPaymentText().setText(this.context.getString(R.string.receipt_payment_credit_card));
                } else if (!Intrinsics.areEqual(((TicketMenu) item).getPayment_method_name(), "Cash")) {
                    ticketViewHolder.getPaymentText().setText(((TicketMenu) item).getPayment_method_name());
                } else {
                    ticketViewHolder.getPaymentText().setText(this.context.getString(R.string.receipt_payment_cash));
                }
            } else {
                ticketViewHolder.getPaymentText().setVisibility(View.GONE);
            }
            // Validity: null shows the unlimited text, 0 hides the line, and any other value is
            // passed as the single argument to date_symbol_short_d_month. For example, 6 is
            // formatted into that string.
            if (((TicketMenu) item).getExpired_in_month() == null) {
                ticketViewHolder.getDurationText().setText(this.context.getString(R.string.desc_Unlimited));
                ticketViewHolder.getDurationText().setVisibility(View.VISIBLE);
            } else {
                Integer expired_in_month = ((TicketMenu) item).getExpired_in_month();
                if (expired_in_month != null && expired_in_month.intValue() == 0) {
                    ticketViewHolder.getDurationText().setVisibility(View.GONE);
                } else {
                    TextView durationText = ticketViewHolder.getDurationText();
                    String monthFormat = this.context.getString(R.string.date_symbol_short_d_month);
                    Intrinsics.checkNotNullExpressionValue(monthFormat, "context.getString(R.stri\u2026ate_symbol_short_d_month)");
                    String expiryLabel = String.format(monthFormat, Arrays.copyOf(new Object[]{((TicketMenu) item).getExpired_in_month()}, 1));
                    Intrinsics.checkNotNullExpressionValue(expiryLabel, "java.lang.String.format(format, *args)");
                    durationText.setText(expiryLabel);
                    ticketViewHolder.getDurationText().setVisibility(View.VISIBLE);
                }
            }
        } else if (item instanceof PrepaidMenu) {
            ticketViewHolder.getTitleText().setText(((PrepaidMenu) item).getName());
            ticketViewHolder.getServiceText().setVisibility(View.GONE);
            // For prepaid menus the times line shows the prepaid balance as currency instead of a
            // use count.
            ticketViewHolder.getTimesText().setText(ViewUtils.formatCurrency(((PrepaidMenu) item).getPrepaid_balance_price()));
            // Only visibility changes here, so the text and paint flags from an earlier bind stay
            // on the hidden view.
            ticketViewHolder.getOriginalPriceText().setVisibility(View.GONE);
            ticketViewHolder.getSalePriceText().setText(ViewUtils.formatCurrency(((PrepaidMenu) item).getPrice()));
            if (((PrepaidMenu) item).getPayment_method_name() != null) {
                ticketViewHolder.getPaymentText().setVisibility(View.VISIBLE);
                // Uses the same payment mapping as the TicketMenu branch.
                if (Intrinsics.areEqual(((PrepaidMenu) item).getPayment_method_name(), "Credit card")) {
                    ticketViewHolder.getPaymentText().setText(this.context.getString(R.string.receipt_payment_credit_card));
                } else if (!Intrinsics.areEqual(((PrepaidMenu) item).getPayment_method_name(), "Cash")) {
                    ticketViewHolder.getPaymentText().setText(((PrepaidMenu) item).getPayment_method_name());
                } else {
                    ticketViewHolder.getPaymentText().setText(this.context.getString(R.string.receipt_payment_cash));
                }
            } else {
                ticketViewHolder.getPaymentText().setVisibility(View.GONE);
            }
            // Unlike the TicketMenu branch, zero months is formatted like any other value here,
            // and the line is always shown.
            if (((PrepaidMenu) item).getExpired_in_month() == null) {
                ticketViewHolder.getDurationText().setText(this.context.getString(R.string.desc_Unlimited));
            } else {
                TextView durationText2 = ticketViewHolder.getDurationText();
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                String monthFormat = this.context.getString(R.string.date_symbol_short_d_month);
                Intrinsics.checkNotNullExpressionValue(monthFormat, "context.getString(R.stri\u2026ate_symbol_short_d_month)");
                String expiryLabel = String.format(monthFormat, Arrays.copyOf(new Object[]{((PrepaidMenu) item).getExpired_in_month()}, 1));
                Intrinsics.checkNotNullExpressionValue(expiryLabel, "java.lang.String.format(format, *args)");
                durationText2.setText(expiryLabel);
            }
            ticketViewHolder.getDurationText().setVisibility(View.VISIBLE);
        } else if (item instanceof Ticket) {
            this.ticketPrepaidMenus.get(((Ticket) item).getKey());
            // Ticket cards hide both the payment line and the validity line.
            ticketViewHolder.getPaymentText().setVisibility(View.GONE);
            ticketViewHolder.getDurationText().setVisibility(View.GONE);
            ticketViewHolder.getTitleText().setText(((Ticket) item).getName());
            ticketViewHolder.getServiceText().setVisibility(View.GONE);
            TextView timesText2 = ticketViewHolder.getTimesText();
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String timesFormat = this.context.getString(R.string.value_times_s);
            Intrinsics.checkNotNullExpressionValue(timesFormat, "context.getString(R.string.value_times_s)");
            // The ticket's max count goes into the same times format that TicketMenu uses.
            String timesLabel = String.format(timesFormat, Arrays.copyOf(new Object[]{Integer.valueOf(((Ticket) item).getMax_count())}, 1));
            Intrinsics.checkNotNullExpressionValue(timesLabel, "java.lang.String.format(format, *args)");
            timesText2.setText(timesLabel);
            ((Ticket) item).getInitial_price();
            // The struck-through original price and the sale price both show the initial price.
            // Bit 16 is set every time, as in the TicketMenu branch.
            ticketViewHolder.getOriginalPriceText().setText(ViewUtils.formatCurrency(((Ticket) item).getInitial_price()));
            ticketViewHolder.getOriginalPriceText().setVisibility(View.VISIBLE);
            ticketViewHolder.getOriginalPriceText().setPaintFlags(ticketViewHolder.getOriginalPriceText().getPaintFlags() | 16);
            ticketViewHolder.getSalePriceText().setText(ViewUtils.formatCurrency(((Ticket) item).getInitial_price()));
        }
        // TicketCardClick captures this bind's position and element, so a tap reports the values
        // from the card's most recent bind, including for unmatched types.
        SafeClickKt.setSafeOnClickListener(ticketViewHolder.getDetailLayout(), new TicketCardClick(position, item));
        // On every bind, whatever the element type, the service text gets a BOLD TextStyler and
        // the title and item type text get one with a null weight.
        new TextStyler(null, FontWeight.BOLD, ticketViewHolder.getServiceText());
        new TextStyler(null, null, ticketViewHolder.getTitleText());
        new TextStyler(null, null, ticketViewHolder.getItemTypeText());
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the card view to the parent itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(pare\u2026cket_card, parent, false)");
        return new TicketViewHolder(inflate);
    }

    /**
     * Each card view is looked up once and null-checked. A layout missing any of these ids fails
     * when the holder is constructed, not later during a bind.
     */
    public final class TicketViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final TextView serviceText;
        private final TextView timesText;
        private final TextView originalPriceText;
        private final TextView salePriceText;
        private final TextView durationText;
        private final TextView paymentText;
        private final TextView itemTypeText;
        private final CardLayout detailLayout;

        public TicketViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "v");
            TextView titleView = view.findViewById(R.id.ticket_title);
            Intrinsics.checkNotNullExpressionValue(titleView, "v.ticket_title");
            this.titleText = titleView;
            TextView serviceView = view.findViewById(R.id.ticket_service);
            Intrinsics.checkNotNullExpressionValue(serviceView, "v.ticket_service");
            this.serviceText = serviceView;
            TextView timesView = view.findViewById(R.id.ticket_times);
            Intrinsics.checkNotNullExpressionValue(timesView, "v.ticket_times");
            this.timesText = timesView;
            TextView originalPriceView = view.findViewById(R.id.item_price_original);
            Intrinsics.checkNotNullExpressionValue(originalPriceView, "v.item_price_original");
            this.originalPriceText = originalPriceView;
            TextView salePriceView = view.findViewById(R.id.item_sale_price);
            Intrinsics.checkNotNullExpressionValue(salePriceView, "v.item_sale_price");
            this.salePriceText = salePriceView;
            TextView durationView = view.findViewById(R.id.item_duration);
            Intrinsics.checkNotNullExpressionValue(durationView, "v.item_duration");
            this.durationText = durationView;
            TextView paymentView = view.findViewById(R.id.payment_text);
            Intrinsics.checkNotNullExpressionValue(paymentView, "v.payment_text");
            this.paymentText = paymentView;
            TextView itemTypeView = view.findViewById(R.id.item_type);
            Intrinsics.checkNotNullExpressionValue(itemTypeView, "v.item_type");
            this.itemTypeText = itemTypeView;
            CardLayout detailView = view.findViewById(R.id.detail_layout);
            Intrinsics.checkNotNullExpressionValue(detailView, "v.detail_layout");
            this.detailLayout = detailView;
        }

        public final CardLayout getDetailLayout() {
            return this.detailLayout;
        }

        public final TextView getDurationText() {
            return this.durationText;
        }

        public final TextView getItemTypeText() {
            return this.itemTypeText;
        }

        public final TextView getOriginalPriceText() {
            return this.originalPriceText;
        }

        public final TextView getPaymentText() {
            return this.paymentText;
        }

        public final TextView getSalePriceText() {
            return this.salePriceText;
        }

        public final TextView getServiceText() {
            return this.serviceText;
        }

        public final TextView getTimesText() {
            return this.timesText;
        }

        public final TextView getTitleText() {
            return this.titleText;
        }
    }

    /**
     * Function1 click handler whose invoke casts its argument to View and forwards it to onClick.
     * As an inner class it reaches the enclosing adapter's listener.
     */
    final class TicketCardClick extends Lambda implements Function1 {
        private final int position;
        private final Object item;

        TicketCardClick(int position, Object item) {
            super(1);
            this.position = position;
            this.item = item;
        }

        /**
         * The listener is fetched through the static accessor at tap time, and the stored position
         * and item are passed unchanged.
         */
        public final void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            TicketAdapter.getClickListener(TicketAdapter.this).onItemAction(view, this.position, this.item);
        }

        @Override
        public Object invoke(Object obj) {
            onClick((View) obj);
            return Unit.INSTANCE;
        }
    }
}
