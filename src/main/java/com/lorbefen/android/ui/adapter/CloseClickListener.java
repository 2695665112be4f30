/*
 * Click listener for a chip's close icon that forwards the holder's item view, plus the position
 * and customer captured at bind time, to the adapter's chip listener.
 */
package com.lorbefen.android.ui.adapter;

import android.view.View;

import com.lorbefen.android.model.Customer;

/**
 * ChipHolder onClose chip listener
 *
 */
final class CloseClickListener implements View.OnClickListener {

    final CustomerChipAdapter.ChipHolder holder;

    final CustomerChipAdapter adapter;

    final Customer customer;

    final int position;

    @Override
    public final void onClick(View it) {

        // The listener is read from the adapter at click time, but the position and customer are
        // the values stored at construction.
        CustomerChipAdapter.OnChipClickListener listener = this.adapter.getOnItemClickListener();
        View itemView = this.holder.itemView;
        listener.onCloseClick(itemView, this.position, this.customer);
    }

    CloseClickListener(CustomerChipAdapter.ChipHolder holder, CustomerChipAdapter ch, Customer customer, CustomerChipAdapter.ChipHolder chipHolder, int position) {
        this.holder = holder;
        this.adapter = ch;
        this.customer = customer;
        this.position = position;
    }
}
