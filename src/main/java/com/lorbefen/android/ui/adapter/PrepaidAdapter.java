/*
 * Lists Prepaid entries, each row showing the entry's name and a labelled, currency-formatted
 * balance. Every holder created gets its own PriceTextWatcher attached to the row's
 * CurrencyEditText. The watcher's callbacks are empty, so text typed there changes nothing in the
 * adapter or the list. The customer constructor argument is not kept, and the context is used only
 * to resolve the title_Prepaid_right label.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.model.Prepaid;
import com.lorbefen.android.utils.CurrencyEditText;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;

public final class PrepaidAdapter extends RecyclerView.Adapter<PrepaidAdapter.PrepaidViewHolder> {

    private Context context;
    /**
     * Held by reference; the row count follows its current size.
     */
    private ArrayList<Prepaid> prepaids;

    public PrepaidAdapter(ArrayList<Prepaid> items, Customer customer, Context context) {
        this.prepaids = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.prepaids.size();
    }

    @Override
    public void onBindViewHolder(PrepaidViewHolder holder, int position) {
        Object obj = this.prepaids.get(position);
        Prepaid prepaid = (Prepaid) obj;

        // The check is false only for a null element; then both texts are skipped, and a recycled
        // holder keeps its earlier title and price.
        if (prepaid instanceof Prepaid) {
            // String.valueOf shows a null name as "null".
            holder.getTitleText().setText(String.valueOf(prepaid.getName()));
            String string = this.context.getString(R.string.title_Prepaid_right);
            String valueOf = ViewUtils.formatCurrency(prepaid.getBalance_price());
            // The label, ": ", then the formatted balance; the balance is passed straight to
            // formatCurrency.
            holder.getPriceText().setText(string + ": " + valueOf);
        }
        TextView textView = holder.getTitleText();
        new TextStyler(null, null, textView);

        TextView textView2 = holder.getPriceText();
        new TextStyler(null, null, textView2);
    }

    @Override
    public PrepaidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkout_confirm_prepaid, parent, false);
        // A new watcher is created per holder, not per bind, so it stays on the same edit field
        // across rebinds.
        return new PrepaidViewHolder(v, new PriceTextWatcher());
    }

    /**
     * An inner class, so each instance holds a reference to its adapter.
     */
    public final class PriceTextWatcher implements TextWatcher {

        public PriceTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    public final class PrepaidViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        /**
         * Only given the watcher in the constructor; binding never reads or writes this field.
         */
        private CurrencyEditText priceEdit;
        private TextView titleText;

        public final TextView getPriceText() {
            return this.priceText;
        }

        public final TextView getTitleText() {
            return this.titleText;
        }

        public PrepaidViewHolder(View v, PriceTextWatcher myCustomEditTextListener) {
            super(v);
            TextView titleText = (TextView) v.findViewById(R.id.prepaidTitle);
            this.titleText = titleText;
            TextView priceTxt = (TextView) v.findViewById(R.id.priceTxt);
            this.priceText = priceTxt;
            CurrencyEditText priceValueEdit = (CurrencyEditText) v.findViewById(R.id.priceValueEdit);
            this.priceEdit = priceValueEdit;
            this.priceEdit.addTextChangedListener(myCustomEditTextListener);
        }
    }

}
