/*
 * Shows receipt lines, each a Pair of a service name and its price. The name is shown as text and
 * the price is formatted as currency. The constructor keeps only the list and ignores the event,
 * customer and context arguments. Every bind hides the row's divider, so the layout's divider
 * never appears regardless of position.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.model.Event;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;

import kotlin.Pair;

public final class ReceiptItemAdapter extends RecyclerView.Adapter<ReceiptItemAdapter.ReceiptViewHolder> {

    /**
     * Each Pair holds a service name first and its price second; held by reference, so the row
     * count follows the list's current size.
     */
    private ArrayList<Pair<String, Double>> items;

    public ReceiptItemAdapter(ArrayList<Pair<String, Double>> items, Event event, Customer customer, Context context) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {
        Object obj = this.items.get(position);
        Pair pair = (Pair) obj;
        // String.valueOf shows a null name as "null".
        holder.getServiceNameText().setText(String.valueOf(pair.getFirst()));
        // The cast lets the Double unbox for formatting; a null price throws here.
        holder.getServicePriceText().setText(ViewUtils.formatCurrency(((Number) pair.getSecond()).doubleValue()));
        // No receipt row shows a divider.
        holder.getDivider().setVisibility(View.GONE);
        TextView textView = holder.getServiceNameText();
        new TextStyler(null, null, textView);

    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_receipt, parent, false);
        return new ReceiptViewHolder(v);
    }


    /**
     * An inner class that caches the name, price and divider views found once per inflated row.
     */
    public final class ReceiptViewHolder extends RecyclerView.ViewHolder {
        private View divider;
        private TextView servicePrice;
        private TextView serviceName;

        public ReceiptViewHolder(View v) {
            super(v);
            TextView servicePriceEt = (TextView) v.findViewById(R.id.servicePrice);
            this.servicePrice = servicePriceEt;
            TextView serviceNameEt = (TextView) v.findViewById(R.id.serviceName);
            this.serviceName = serviceNameEt;
            View dividerEt = v.findViewById(R.id.services_divider);
            this.divider = dividerEt;
        }

        public final View getDivider() {
            return this.divider;
        }

        public final TextView getServicePriceText() {
            return this.servicePrice;
        }

        public final TextView getServiceNameText() {
            return this.serviceName;
        }
    }

}
