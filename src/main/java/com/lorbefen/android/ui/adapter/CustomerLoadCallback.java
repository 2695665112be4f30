/*
 * Fills in the name, avatar and click handling for one customer rank row after the asynchronous
 * customer lookup started by CustomerRankAdapter.onBindViewHolder returns. On success it shows the
 * customer's name and image. It then attaches a click listener that passes the customer, its key,
 * the avatar view, the bind-time position and the row view to the adapter's OnItemClickListener.
 * On failure it shows the localized sub_Customer label and the ic_person_container drawable. The
 * activity, the Glide manager and the listener are all read back from the adapter. The
 * checkoutRankRef constructor argument is not kept.
 */
package com.lorbefen.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.lorbefen.android.R;
import com.lorbefen.android.data.CustomerPairCallback;
import com.lorbefen.android.model.CheckoutRank;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.model.CustomerPair;
import com.lorbefen.android.model.FireModel;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/**
 * Fills one rank row once the customer lookup returns; holds the holder it was created for and
 * skips the result when that holder has since been rebound to another position.
 */
public final class CustomerLoadCallback implements CustomerPairCallback {
    final CustomerRankAdapter.CustomerRankViewHolder holder;
    final CustomerRankAdapter adapter;
    /**
     * Adapter position captured at bind time, compared against the holder's current position when
     * the result arrives.
     */
    final int position;

    CustomerLoadCallback(CustomerRankAdapter.CustomerRankViewHolder holder, CustomerRankAdapter adapter, Ref.ObjectRef<CheckoutRank> checkoutRankRef, int position) {
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onResult(boolean success, CustomerPair customerPair) {
        // A recycled holder reports a different index, or -1 when detached, so a late result for
        // position 3 never lands in a holder now showing position 7.
        if (this.holder.getAdapterPosition() != this.position) {
            return;
        }
        Ref.ObjectRef<Customer> customerRef = new Ref.ObjectRef<>();
        // Starts with an empty Customer so the name and image reads below never dereference null,
        // even when the lookup succeeds with a null pair or customer.
        customerRef.element = new Customer();
        if (success) {
            Customer customer = null;
            try {
                if (customerPair != null) {
                    customer = customerPair.getCustomer();
                }
                // A null pair or customer throws here; the catch logs it and customerRef keeps the
                // empty Customer, so the row still renders.
                Objects.requireNonNull(customer);
                customerRef.element = customer;
            } catch (Exception e) {
                LogUtils.INSTANCE.logError("ReceiptActivity : getCheckoutData() Customer: Exception : :" + e.getLocalizedMessage());
            }
            TextView itemName = this.holder.getNameText();
            itemName.setText(customerRef.element.getName());
            TextView textView = this.holder.getNameText();
            new TextStyler(null, null, textView);
            ViewUtils.loadImageFullOrThumb(customerRef.element.getImage_url(), R.drawable.ic_person_container, this.adapter.getGlideRequestManager(), this.holder.getAvatarImage(), null, false);
            View view = this.holder.itemView;

            // The listener reads customerRef when clicked and reports this.position, the index
            // captured at bind time, not the holder's current one.
            SafeClickKt.setSafeOnClickListener(view, it -> {
                CustomerRankAdapter.OnItemClickListener listener = this.adapter.getItemClickListener();
                Customer clickedCustomer = customerRef.element;
                FireModel model = customerRef.element;
                String key;
                // model is the same object as clickedCustomer; a missing key is passed on as the
                // literal "error".
                if (model == null || (key = model.getKey()) == null) {
                    key = "error";
                }
                CircleImageView ovalIcon = this.holder.getAvatarImage();
                int i = this.position;
                View itemView = this.holder.itemView;
                listener.onItemClick(clickedCustomer, key, ovalIcon, i, itemView);
                return Unit.INSTANCE;
            });
        } else {
            // This branch sets no click listener, so one attached by an earlier successful bind of
            // this holder is not replaced.
            TextView itemName2 = this.holder.getNameText();
            itemName2.setText(this.adapter.getActivity().getString(R.string.sub_Customer));
            this.holder.getAvatarImage().setImageResource(R.drawable.ic_person_container);
            TextView textView2 = this.holder.getNameText();
            new TextStyler(null, null, textView2);
        }
    }

}
