/*
 * Shows a placeholder chip at index 0, then one chip per customer, and reports chip taps and
 * close-icon taps to a single listener. The constructor and updateData both build chipItems as the
 * placeholder followed by the given customers, so adapter positions are one ahead of customer-list
 * indices. onBindViewHolder styles the placeholder as a "+" select prompt with no icons. Customer
 * rows get a name label, a close icon wired through CloseClickListener, and an avatar loaded by
 * Glide into a ChipIconTarget or a default person drawable.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.lorbefen.android.App;
import com.lorbefen.android.R;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.model.ImageUrl;
import com.lorbefen.android.utils.Logger;
import com.lorbefen.android.utils.NameDisplayMode;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.ViewUtils;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * A recyclerview adapter showing customers as chips, led by a placeholder chip for selecting a customer.
 * Listener callbacks on chip click and on close icon click.
 */
public final class CustomerChipAdapter extends RecyclerView.Adapter<CustomerChipAdapter.ChipHolder> {

    /**
     * Set only by the constructor; updateData rebuilds chipItems but leaves this field unchanged.
     */
    private ArrayList<Customer> customers;
    private AppCompatActivity activity;
    /**
     * Shared sentinel row reused across updates; its key is the only thing onBindViewHolder checks
     * to recognise it.
     */
    private final Customer placeholderCustomer;
    private RequestManager imageRequestManager;
    private OnChipClickListener onItemClickListener;
    private ArrayList<Customer> chipItems;

    public CustomerChipAdapter(ArrayList<Customer> items,
                               AppCompatActivity activity,
                               RequestManager mGlideImageRequest,
                               OnChipClickListener onItemClickListener) {

        this.customers = items;
        this.activity = activity;
        this.imageRequestManager = mGlideImageRequest;
        this.onItemClickListener = onItemClickListener;
        this.placeholderCustomer = new Customer();
        this.chipItems = new ArrayList<>();

        // Any real customer carrying this same key would also be drawn as the placeholder.
        placeholderCustomer.setKey("BLANK_PLACEHOLDER_KEY");
        chipItems.add(0, placeholderCustomer);
        chipItems.addAll(this.customers);
    }

    @Override
    public int getItemCount() {
        return chipItems.size();
    }

    /**
     * The row id is the key's hash, or 0 for a null key. RecyclerView uses these ids only when
     * stable ids are on, and different keys can share a hash.
     */
    @Override
    public long getItemId(int position) {

        Customer lab = chipItems.get(position);
        String keyId = lab.getKey();

        if(keyId!=null)
            return keyId.hashCode();
        else
            return 0;
    }

    public final OnChipClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final ChipHolder holder, final int position) {

        final Customer customer =
                (Customer)this.chipItems.get(position);

        // first item is a blank placeholder on screen for add customer
        if (Intrinsics.areEqual(customer.getKey(), "BLANK_PLACEHOLDER_KEY")) {

            // The label is "+ " followed by the localized select-customer string.
            Chip chip = holder.getChipView();
            StringBuilder label = (new StringBuilder()).append("+ ");
            String selectCustomer = this.activity.getString(R.string.btn_Select_customer);
            chip.setText((CharSequence)label.append(selectCustomer).toString());

            // Both icons are hidden because a recycled holder may still show an earlier customer's
            // close icon and avatar.
            holder.getChipView().setCloseIconVisible(false);
            holder.getChipView().setChipIconVisible(false);
            holder.getChipView().setTextAppearanceResource(R.style.chipTextCustomerAddAppearance);
            chip = holder.getChipView();
            Context context = holder.getChipView().getContext();
            chip.setTextColor(ViewUtils.getCompatColor(context, R.color.colorAccent));

            View itemView = holder.itemView;
            // A placeholder tap reaches onChipClick with position 0 and the sentinel customer, so
            // the listener must check the position or key to tell it apart from a real customer.
            SafeClickKt.setSafeOnClickListener(itemView, it -> {
                CustomerChipAdapter.OnChipClickListener lh =
                        getOnItemClickListener();
                View clickedView = holder.itemView;
                lh.onChipClick(clickedView, position, customer);
                return Unit.INSTANCE;
            });
        } else {

            String userLocale = ViewUtils.getLocaleCode();

            // Name and display name are joined only when the salon's name render setting equals
            // display_name. For example, name Ann with display name Annie gives "Ann(Annie)"; a
            // null or empty display name falls back to the plain name.
            if (!Intrinsics.areEqual(App.Companion.getCurrentSalonPair().getSalon().getSetting().getCustomer_name_render_type(), NameDisplayMode.no_name.name()) &&
                    Intrinsics.areEqual(App.Companion.getCurrentSalonPair().getSalon().getSetting().getCustomer_name_render_type(), NameDisplayMode.display_name.name()))  {

                String displayName;

                if (customer != null) {
                    displayName = customer.getDisplay_name();
                } else {
                    displayName = null;
                }

                boolean isEmptyDisplayName=false;

                if (displayName == null || displayName.length() == 0) {
                    isEmptyDisplayName = true;
                }

                if (!isEmptyDisplayName) {
                    Chip nameChip = holder.getChipView();

                    StringBuilder nameBuilder = (new StringBuilder())
                            .append(customer.getName()).append('(').append(customer != null ? customer.getDisplay_name() : null).append(')');
                    String nameText = nameBuilder.toString();

                    if (nameText == null) {
                        nameText = ViewUtils.getLocalizedString(new Locale(userLocale), R.string.sub_Customer, activity);
                    }

                    nameChip.setText((CharSequence) (nameText == null ? this.activity.getString(R.string.sub_Customer) : nameText));
                } else {
                    holder.getChipView().setText((CharSequence) customer.getName());
                }
            } else {
                holder.getChipView().setText((CharSequence) customer.getName());
            }

            // The close icon ends up visible: it is switched off here and switched back on below
            // after its resource, size and tint are set.
            holder.getChipView().setCloseIconVisible(false);

            holder.getChipView().setChipIconVisible(true);

            holder.getChipView().setTextAppearanceResource(R.style.chipTextCustomerAppearance);

            Chip chip = holder.getChipView();
            Context context = holder.getChipView().getContext();
            chip.setTextColor(ViewUtils.getCompatColor(context, R.color.bornBlack));

            // Sizes are given in dp and converted to pixels for this activity: 26 dp for the
            // avatar and 11 dp for the close icon.
            holder.getChipView().setChipIconSize(ViewUtils.dpToPx(26,activity));

            holder.getChipView().setCloseIconResource(R.drawable.ic_close_new);
            holder.getChipView().setCloseIconSize(ViewUtils.dpToPx(11,activity));
            holder.getChipView().setCloseIconVisible(true);
            holder.getChipView().setCloseIconTint(ContextCompat.getColorStateList(this.activity,R.color.toolBarIcon));
            // A new listener is made on each bind, so a close tap reports the position and
            // customer from the latest bind.
            holder.getChipView().setOnCloseIconClickListener(new CloseClickListener(holder, this, customer, holder, position));
            // A remote avatar is requested only when a non-empty thumb URL exists; otherwise the
            // person drawable is set directly.
            if ((customer.getImage_url() != null) && customer.getImage_url().getThumb() != null
                    && customer.getImage_url().getThumb().length() != 0) {
                // Centre-crop, then round the corners with a 300-pixel radius. The person drawable
                // shows while loading and on error.
                RequestOptions requestOptions = (RequestOptions) ((RequestOptions) (new RequestOptions())
                        .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(300))
                        .placeholder(R.drawable.ic_person_container))
                        .error(R.drawable.ic_person_container);
                RequestManager requestManager = this.imageRequestManager;
                ImageUrl imageUrl = customer.getImage_url();

                RequestBuilder<Drawable> requestBuilder =
                        requestManager.load(imageUrl.getThumb()).apply(requestOptions);

                ChipIconTarget chipIconTarget = new ChipIconTarget(holder);
                requestBuilder.into(chipIconTarget);
            } else {
                holder.getChipView().setChipIconResource(R.drawable.ic_person_container);
            }

            View itemView = holder.itemView;
            // Same tap handling as the placeholder, but with this customer and its position, which
            // is one more than its index in the customer list.
            SafeClickKt.setSafeOnClickListener(itemView, it -> {
                CustomerChipAdapter.OnChipClickListener lh =
                        getOnItemClickListener();
                View clickedView = holder.itemView;
                lh.onChipClick(clickedView, position, customer);
                return Unit.INSTANCE;
            });
        }

    }

    @Override
    public CustomerChipAdapter.ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Not attached here because RecyclerView adds the view itself; the layout must contain a
        // Chip with id chip_customer.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chip_customer, parent, false);

        return new CustomerChipAdapter.ChipHolder(v);
    }

    /**
     * Rebuilds the rows with the placeholder first, then redraws all rows. For example, 3
     * customers give 4 rows and log "3 -> mItems:4".
     */
    public final void updateData(ArrayList<Customer> customers) {

        this.chipItems.clear();

        // Setting the key again keeps the sentinel matching the key that onBindViewHolder checks.
        placeholderCustomer.setKey("BLANK_PLACEHOLDER_KEY");

        chipItems.add(0, placeholderCustomer);

        this.chipItems.addAll(customers);
        Logger.INSTANCE.log("CustomerChipAdapter() : updateData : "+customers.size()+" -> mItems:"+this.chipItems.size());
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the chip by id once at creation, so later binds reuse it without further lookups.
     */
    public static final class ChipHolder extends RecyclerView.ViewHolder {

        private final Chip chip;

        public final Chip getChipView() {
            return this.chip;
        }

        public ChipHolder(View v) {
            super(v);
            Chip chipView = (Chip)v.findViewById(R.id.chip_customer);
            this.chip = chipView;
        }
    }

    /**
     * Interface for handling clicks - both chip click and close icon click.
     */
    public interface OnChipClickListener {
        /**
         * The position counts the placeholder, so customer i of the list arrives as i+1; for the
         * placeholder, item is the sentinel customer.
         */
        void onChipClick(View view, int position, Customer item);

        void onCloseClick(View view, int position, Customer item);
    }
}
