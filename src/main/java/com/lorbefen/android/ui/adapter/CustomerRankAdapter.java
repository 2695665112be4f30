/*
 * Shows a ranked list of CheckoutRank items, one row each. Binding fills the rank number, visit
 * count, price and divider straight from the item. If the item has a data_key, binding also starts
 * a FirebaseInterface customer lookup, and its CustomerLoadCallback fills the name and avatar
 * later. The callback reads the activity, the Glide manager and the click listener through the
 * getters here. The shown rank is the list index plus one, so ranking follows the order of the
 * list the caller passes in.
 */
package com.lorbefen.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorbefen.android.App;
import com.lorbefen.android.R;
import com.lorbefen.android.data.FirebaseInterface;
import com.lorbefen.android.model.CheckoutRank;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

public final class CustomerRankAdapter extends RecyclerView.Adapter<CustomerRankAdapter.CustomerRankViewHolder> {

    private AppCompatActivity activity;
    /**
     * Held by reference as given; the row count follows its current size.
     */
    private ArrayList<CheckoutRank> items;
    private RequestManager mGlideRequestManager;
    private OnItemClickListener itemClickListener;

    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    public final RequestManager getGlideRequestManager() {
        return this.mGlideRequestManager;
    }

    public final OnItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    public CustomerRankAdapter(ArrayList<CheckoutRank> items, AppCompatActivity activity, RequestManager mGlideRequestManager, OnItemClickListener onItemClickListener) {
        this.items = items;
        this.activity = activity;
        this.mGlideRequestManager = mGlideRequestManager;
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the key's String hash widened to long, e.g. "abc" gives 96354; every item with
        // a null key gets id 0.
        String data_key = this.items.get(position).getData_key();
        if (data_key != null) {
            return data_key.hashCode();
        }
        return 0L;
    }

    @Override
    public void onBindViewHolder(CustomerRankViewHolder holder, int position) {
        // Wrapper handed to CustomerLoadCallback together with the holder and position.
        Ref.ObjectRef<CheckoutRank> checkoutRankRef = new Ref.ObjectRef<>();
        Object obj = this.items.get(position);
        CheckoutRank checkoutRank = (CheckoutRank) obj;
        checkoutRankRef.element = checkoutRank;
        String data_key = checkoutRank.getData_key();
        if (data_key != null) {
            // Each bind issues a fresh lookup scoped by the salon key from App; when data_key is
            // null none is made, and the name and avatar keep whatever an earlier bind of this
            // holder left.
            new FirebaseInterface(this.activity).getCustomer(new CustomerLoadCallback(holder, this, checkoutRankRef, position), this.activity, null, App.Companion.getSalonPair().getKey(), data_key);
        }
        TextView rankText = holder.getRankText();
        // Ranks are 1-based: position 0 shows "1".
        rankText.setText(String.valueOf(position + 1));
        TextView countText = holder.getCountText();
        // A count of 3 shows "3 " followed by the localized chart_Visit string.
        countText.setText(checkoutRankRef.element.getCount() + " " + this.activity.getString(R.string.chart_Visit));
        TextView priceText = holder.getPriceText();
        Double price = checkoutRankRef.element.getPrice();
        // A null price is formatted as 0.0.
        priceText.setText(ViewUtils.formatCurrency(price != null ? price.doubleValue() : 0.0d));
        // size is the last index, e.g. 4 for five items; 8 is View.GONE and 0 is View.VISIBLE, set
        // on every bind so recycled holders get reset.
        int size = this.items.size() - 1;
        View dividerImage = holder.getDividerImage();
        // the last row has no divider
        dividerImage.setVisibility(position == size ? 8 : 0);
    }

    @Override
    public CustomerRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_rank, parent, false);
        return new CustomerRankViewHolder(v);
    }

    /**
     * Receives the resolved customer, its key or "error", the avatar view, the bind-time position
     * and the row view.
     */
    public interface OnItemClickListener {
        void onItemClick(Customer customer, String key, ImageView imageView, int position, View view);
    }

    /**
     * Looks up the six row views once per inflated row so binds reuse them.
     */
    public static final class CustomerRankViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView avatarImage;
        private final View dividerImage;
        private final TextView countText;
        private final TextView nameText;
        private final TextView priceText;
        private final TextView rankText;

        public CustomerRankViewHolder(View v) {
            super(v);
            this.rankText = (TextView) v.findViewById(R.id.rankNumberText);
            this.avatarImage = (CircleImageView) v.findViewById(R.id.customerRankImage);
            this.nameText = (TextView) v.findViewById(R.id.customerRankName);
            this.countText = (TextView) v.findViewById(R.id.customerRankCount);
            this.priceText = (TextView) v.findViewById(R.id.customerRankPrice);
            this.dividerImage = v.findViewById(R.id.customerRankDivider);
        }

        public final TextView getRankText() {
            return this.rankText;
        }

        public final TextView getPriceText() {
            return this.priceText;
        }

        public final TextView getCountText() {
            return this.countText;
        }

        public final View getDividerImage() {
            return this.dividerImage;
        }

        public final TextView getNameText() {
            return this.nameText;
        }

        public final CircleImageView getAvatarImage() {
            return this.avatarImage;
        }
    }

}
