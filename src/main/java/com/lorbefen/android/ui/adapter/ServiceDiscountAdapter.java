/*
 * Lists a salon's discounts as selectable rows and marks a row as selected when the customer
 * already holds a discount of the same name. Each row reuses the item_service layout with the
 * header, type text and count button hidden, and the price column shows either a percentage or a
 * formatted currency amount. Tapping a row reports its position and its salon (key, Discount) pair
 * to the ItemClickListener, together with whether the row was shown as selected at bind time.
 */
package com.lorbefen.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Discount;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ServiceDiscountAdapter extends RecyclerView.Adapter<ServiceDiscountAdapter.ServiceViewHolder> {
    private ItemClickListener itemClickListener;
    /**
     * Discounts the customer already has; only their names are used, to decide which salon rows
     * appear selected.
     */
    private ArrayList<Pair<String, Discount>> customerDiscountItems;
    /**
     * Salon discounts, one row per entry; this list alone sets the item count and the row order.
     */
    private ArrayList<Pair<String, Discount>> salonDiscountItems;
    private AppCompatActivity activity;

    // True when the customer already has a discount with the same name.
    private boolean hasCustomerDiscount(Pair<String, Discount> salonItem) {
        Iterator<Pair<String, Discount>> iterator = customerDiscountItems.iterator();

        while (iterator.hasNext()) {
            Pair<String, Discount> customerItem = iterator.next();
            if (Intrinsics.areEqual(salonItem.getSecond().getName(), customerItem.getSecond().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The count follows the salon list only, so customer discounts with no salon match never
     * appear as rows.
     */
    public @Override int getItemCount() {
        return salonDiscountItems.size();
    }

    public final ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public final ArrayList<Pair<String, Discount>> getSalonDiscountItems() {
        return salonDiscountItems;
    }

    public @Override void onBindViewHolder(ServiceViewHolder holder,final int position) {
        // The type text, count button and check icon are reset on every bind because holders are
        // recycled; the icon is made visible again below only for matched discounts.
        TextView typeText = holder.getTypeText();
        typeText.setVisibility(View.GONE);
        ViewGroup countButton = holder.getCountButton();
        countButton.setVisibility(View.GONE);
        ((ImageView) holder.getSelectedIcon()).setImageResource(R.drawable.ic_check);
        ImageView selectedIcon = holder.getSelectedIcon();
        selectedIcon.setVisibility(View.GONE);
        ImageView selectedIconTint = holder.getSelectedIcon();
        selectedIconTint.setImageTintList(ContextCompat.getColorStateList(activity,R.color.bornPurple));
        TextView serviceName = holder.getServiceName();
        serviceName.setText(salonDiscountItems.get(position).getSecond().getName());
        TextView priceText;
        String priceString;
        // Rate discounts show the value times 100 truncated to an int, so 0.25 gives 25% and 0.259
        // also gives 25%; other discounts go through ViewUtils.formatCurrency.
        if (salonDiscountItems.get(position).getSecond().getValue_as_rate()) {
            priceText = holder.getPriceText();
            StringBuilder sb = new StringBuilder();
            sb.append((int) (getSalonDiscountItems().get(position).getSecond().getValue() * 100));
            sb.append('%');
            priceString = sb.toString();
        } else {
            priceText = holder.getPriceText();
            priceString = String.valueOf(ViewUtils.formatCurrency(getSalonDiscountItems().get(position).getSecond().getValue()));
        }

        priceText.setText(priceString);
        // The price is always drawn in the minus_color resource, for both rates and amounts.
        holder.getPriceText().setTextColor(ViewUtils.getColor2(activity,R.color.minus_color));
        Object item = salonDiscountItems.get(position);
        LinearLayout itemContainer;
        // Both listener classes are local to this bind and read the final position parameter, so a
        // tap reports the position from this bind. The pair, however, is read from
        // salonDiscountItems at tap time, so if that list changes without a rebind it may differ
        // from the row shown.
        final class SelectedClickListener extends Lambda implements Function1 {
            SelectedClickListener(ServiceViewHolder holder) {
                super(1);
            }

            public final void onClick(View view) {
                ServiceDiscountAdapter.ItemClickListener listener = ServiceDiscountAdapter.this.getItemClickListener();
                int index = position;
                Object item1 = ServiceDiscountAdapter.this.getSalonDiscountItems().get(position);
                // Reports isSelected true, because the row matched a customer discount when it was
                // bound.
                listener.onItemClick(view, index,(Pair<String, Discount>) item1,true);
            }

            @Override
            public Object invoke(Object view) {
                onClick((View)view);
                return Unit.INSTANCE;
            }
        }
        final class UnselectedClickListener extends Lambda implements Function1 {
            UnselectedClickListener(ServiceViewHolder holder) {
                super(1);
            }

            public final void onClick(View view) {
                ServiceDiscountAdapter.ItemClickListener listener = ServiceDiscountAdapter.this.getItemClickListener();
                int index = position;
                Object item1 = ServiceDiscountAdapter.this.getSalonDiscountItems().get(position);
                // Reports isSelected false for a row without a matching customer discount.
                listener.onItemClick(view, index,(Pair<String, Discount>) item1,false);
            }

            @Override
            public Object invoke(Object view) {
                onClick((View)view);
                return Unit.INSTANCE;
            }
        }
        // The selected state, the check icon and the listener type all follow the same name match,
        // so for any row the three always agree.
        if (hasCustomerDiscount((Pair<String, Discount>) item)) {
            LinearLayout container = holder.getItemContainer();
            container.setSelected(true);
            ImageView selectedIconView = holder.getSelectedIcon();
            selectedIconView.setVisibility(View.VISIBLE);
            itemContainer = holder.getItemContainer();
            SafeClickKt.setSafeOnClickListener(itemContainer, new SelectedClickListener(holder));
        } else {
            LinearLayout container = holder.getItemContainer();
            container.setSelected(false);
            ImageView selectedIconView = holder.getSelectedIcon();
            selectedIconView.setVisibility(View.GONE);
            itemContainer = holder.getItemContainer();
            SafeClickKt.setSafeOnClickListener(itemContainer, new UnselectedClickListener(holder));
        }
    }

    /**
     * Every view type uses the same item_service layout.
     */
    public @Override ServiceDiscountAdapter.ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service,parent ,false);
        return new ServiceViewHolder(view);
    }

    /**
     * The lists are kept by reference, not copied, so later changes to them show up on the next
     * bind.
     */
    public ServiceDiscountAdapter(AppCompatActivity activity,
                                  ArrayList<Pair<String, Discount>> salonDiscountItems,
                                  ArrayList<Pair<String, Discount>> customerDiscountItems,
                                  ItemClickListener itemClickListener) {
        super();
        this.activity = activity;
        this.salonDiscountItems = salonDiscountItems;
        this.customerDiscountItems = customerDiscountItems;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback for row taps: position and discountPair identify the tapped salon entry, and
     * isSelected tells whether it matched a customer discount at bind time.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position,Pair<String, Discount> discountPair,boolean isSelected);
    }

    /**
     * Caches the row's views by id; the header is hidden once here, and no bind ever shows it
     * again.
     */
    public final class ServiceViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout headerView;
        private TextView priceText;
        private TextView serviceName;
        private ImageView selectedIcon;
        private ConstraintLayout countButton;
        private TextView typeText;
        private LinearLayout itemContainer;

        public ServiceViewHolder( View itemView) {
            super(itemView);
            this.headerView = (ConstraintLayout) itemView.findViewById(R.id.headerView);
            this.priceText = (TextView) itemView.findViewById(R.id.priceText);
            this.serviceName = (TextView) itemView.findViewById(R.id.serviceName);
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.selectedIcon);
            this.countButton = (ConstraintLayout) itemView.findViewById(R.id.countButton);
            this.typeText = (TextView) itemView.findViewById(R.id.typeText);
            this.itemContainer = (LinearLayout) itemView.findViewById(R.id.itemContainer);
            ViewGroup headerView = this.headerView;
            headerView.setVisibility(View.GONE);
        }

        public final TextView getTypeText() {
            return this.typeText;
        }

        public final ImageView getSelectedIcon() {
            return this.selectedIcon;
        }

        public final ConstraintLayout getCountButton() {
            return this.countButton;
        }

        public final LinearLayout getItemContainer() {
            return this.itemContainer;
        }

        public final TextView getPriceText() {
            return this.priceText;
        }

        public final TextView getServiceName() {
            return this.serviceName;
        }
    }
}
