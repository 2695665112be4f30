/*
 * Binds a list of salon services to RecyclerView rows and marks the rows that also appear in a
 * separate selected list. Rows are matched to selections only by the String key in each Pair's
 * first slot, and the count shown on a selected row comes from the selected entry, not the salon
 * entry. A header with a type title opens each run of rows that share a service_type_key. Taps on
 * a row or on its count control go back through ServiceItemListener; SelectedCountClick and the
 * row lambdas reach the lists through the static accessors.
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
import com.lorbefen.android.model.Service;
import com.lorbefen.android.ui.SalonMainActivity;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    /**
     * Row callbacks. selected reports whether the tapped service's key was found in the selected
     * list when the row was last bound.
     */
    public interface ServiceItemListener {
        void onServiceItemClick(View view, int position, Pair<String, Service> item, boolean selected);

        /**
         * index is a position in the selected list, not an adapter position.
         */
        void onServiceCountClick(View view, int index, TextView countText, Pair<String, ? extends Object> item);
    }

    private AppCompatActivity activity;
    /**
     * Drives getItemCount, with one row per entry in list order.
     */
    private ArrayList<Pair<String, Service>> salonServiceItems;
    /**
     * Only the key (Pair.first) is compared against salon rows, so the Service in an entry here
     * can differ from the salon one; the count shown on a selected row is read from it.
     */
    private ArrayList<Pair<String, Service>> selectedServiceItems;
    /**
     * Indexed by adapter position, so it needs a title at every position where a header is shown.
     */
    private ArrayList<String> serviceTypeTitles;
    private ServiceItemListener itemClickListener;

    public ServiceAdapter(AppCompatActivity activity,
                          ArrayList<Pair<String, Service>> salonServiceItems,
                          ArrayList<Pair<String, Service>> selectedServiceItems,
                          ArrayList<String> salonServiceTypeTitleItems,
                          ArrayList<String> serviceCategoryShopTypeItems,
                          ServiceItemListener itemClickListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(salonServiceItems, "salonServiceItems");
        Intrinsics.checkNotNullParameter(selectedServiceItems, "selectedServiceItems");
        Intrinsics.checkNotNullParameter(salonServiceTypeTitleItems, "salonServiceTypeTitleItems");
        Intrinsics.checkNotNullParameter(serviceCategoryShopTypeItems, "serviceCategoryShopTypeItems");
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        // The lists are kept by reference, so changes the caller makes to them are seen on the
        // next bind and by click handlers at tap time.
        this.activity = activity;
        this.salonServiceItems = salonServiceItems;
        this.selectedServiceItems = selectedServiceItems;
        this.serviceTypeTitles = salonServiceTypeTitleItems;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Return the live lists, not copies, so click handlers read the current contents when a tap
     * arrives.
     */
    public static final ArrayList<Pair<String, Service>> getSalonServiceItems(ServiceAdapter adapter) {
        return adapter.salonServiceItems;
    }

    public static final ArrayList<Pair<String, Service>> getSelectedServiceItems(ServiceAdapter adapter) {
        return adapter.selectedServiceItems;
    }

    /**
     * Linear scan that compares only keys with areEqual, which treats two null keys as equal. An
     * empty selected list gives false.
     */
    private final boolean isServiceSelected(Pair<String, Service> item) {
        Iterator<Pair<String, Service>> it = this.selectedServiceItems.iterator();
        Intrinsics.checkNotNullExpressionValue(it, "selectedServiceItems.iterator()");
        while (it.hasNext()) {
            if (Intrinsics.areEqual(item.getFirst(), it.next().getFirst())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first selected entry with the same key, or -1. Example: selected
     * keys [a, b, c] and an item with key b give 1, and an item with key d gives -1.
     */
    private final int indexOfSelectedService(Pair<String, Service> item) {
        Iterator<Pair<String, Service>> it = this.selectedServiceItems.iterator();
        int index = 0;
        while (it.hasNext()) {
            Pair<String, Service> selected = it.next();
            int nextIndex = index + 1;
            // Guards against the counter wrapping past Integer.MAX_VALUE. throwIndexOverflow
            // throws, so the throw null after it is never reached.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            if (Intrinsics.areEqual(item.getFirst(), selected.getFirst())) {
                return index;
            }
            index = nextIndex;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return this.salonServiceItems.size();
    }

    public final ServiceItemListener getItemClickListener() {
        return this.itemClickListener;
    }

    /**
     * Every bind first resets the count control and the check icon, because RecyclerView reuses
     * holders and a recycled row would otherwise keep the previous row's state.
     */
    @Override
    public void onBindViewHolder(ServiceViewHolder serviceViewHolder, final int position) {
        Intrinsics.checkNotNullParameter(serviceViewHolder, "holder");
        // A header opens each run of rows with the same service_type_key. Example: keys [hair,
        // hair, nail] show a header at positions 0 and 2 and hide it at 1. Testing position 0
        // first keeps position - 1 from being read as -1.
        if (position == 0 || !Intrinsics.areEqual(this.salonServiceItems.get(position).getSecond().getService_type_key(), this.salonServiceItems.get(position - 1).getSecond().getService_type_key())) {
            ConstraintLayout headerContainer = serviceViewHolder.getHeaderContainer();
            Intrinsics.checkNotNullExpressionValue(headerContainer, "headerContainer");
            headerContainer.setVisibility(View.VISIBLE);
            TextView typeText = serviceViewHolder.getTypeText();
            Intrinsics.checkNotNullExpressionValue(typeText, "typeText");
            typeText.setText(this.serviceTypeTitles.get(position));
        } else {
            ConstraintLayout headerContainer2 = serviceViewHolder.getHeaderContainer();
            Intrinsics.checkNotNullExpressionValue(headerContainer2, "headerContainer");
            headerContainer2.setVisibility(View.GONE);
        }
        serviceViewHolder.getCountContainer().setVisibility(View.GONE);
        // The icon is tinted here but left GONE, and neither branch below makes it visible.
        serviceViewHolder.getSelectedIcon().setImageResource(R.drawable.ic_check);
        ImageView selectedIcon = serviceViewHolder.getSelectedIcon();
        Intrinsics.checkNotNullExpressionValue(selectedIcon, "isSelected");
        selectedIcon.setImageTintList(ContextCompat.getColorStateList(this.activity, R.color.bornPurple));
        ImageView selectedIcon2 = serviceViewHolder.getSelectedIcon();
        Intrinsics.checkNotNullExpressionValue(selectedIcon2, "isSelected");
        selectedIcon2.setVisibility(View.GONE);
        TextView serviceName = serviceViewHolder.getServiceNameText();
        Intrinsics.checkNotNullExpressionValue(serviceName, "serviceName");
        serviceName.setText(this.salonServiceItems.get(position).getSecond().getName());
        TextView priceTxt = serviceViewHolder.getPriceText();
        Intrinsics.checkNotNullExpressionValue(priceTxt, "priceTxt");
        String formattedPrice = ViewUtils.formatCurrency(this.salonServiceItems.get(position).getSecond().getPrice());
        Clock dateFormatter = new Clock();
        int duration = this.salonServiceItems.get(position).getSecond().getDuration();
        View itemView = serviceViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        // Price and duration share one line: the formatted price, a comma and a space, then the
        // text Clock builds from the minutes, using the row's view.
        priceTxt.setText(formattedPrice + ", " + dateFormatter.formatMinutesDuration(duration, itemView));
        Pair<String, Service> serviceItem = this.salonServiceItems.get(position);
        Intrinsics.checkNotNullExpressionValue(serviceItem, "salonServiceItems[position]");
        // An IntRef holds the selected-list index so that SelectedCountClick can read it later
        // from the same object.
        final Ref.IntRef tempIndex = new Ref.IntRef();
        tempIndex.element = indexOfSelectedService(serviceItem);
        Pair<String, Service> currentItem = this.salonServiceItems.get(position);
        Intrinsics.checkNotNullExpressionValue(currentItem, "salonServiceItems[position]");
        // A row counts as unselected when its key is missing from the selected list. It hides the
        // count control, clears the selected state and reports taps with selected set to false.
        if (!isServiceSelected(currentItem) || tempIndex.element == -1) {
            serviceViewHolder.getCountContainer().setVisibility(View.GONE);
            LinearLayout itemContainer = serviceViewHolder.getItemContainer();
            Intrinsics.checkNotNullExpressionValue(itemContainer, "itemContainer");
            itemContainer.setSelected(false);
            LinearLayout itemContainer2 = serviceViewHolder.getItemContainer();
            Intrinsics.checkNotNullExpressionValue(itemContainer2, "itemContainer");
            SafeClickKt.setSafeOnClickListener(itemContainer2, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    ServiceAdapter.ServiceItemListener itemClickListener = ServiceAdapter.this.getItemClickListener();
                    // position is the value captured at bind time. The item is read again from
                    // salonServiceItems when tapped, so the list must still hold an entry at that
                    // index.
                    int itemPosition = position;
                    Pair<String, Service> clickedItem = ServiceAdapter.getSalonServiceItems(ServiceAdapter.this).get(position);
                    Intrinsics.checkNotNullExpressionValue(clickedItem, "salonServiceItems[position]");
                    itemClickListener.onServiceItemClick(view, itemPosition, clickedItem, false);
                    return Unit.INSTANCE;
                }
            });
        } else {
            // Selected rows show the count from the matching selected entry, make the count
            // control tappable through SelectedCountClick, mark the container selected and report
            // row taps with selected set to true.
            serviceViewHolder.getCountContainer().setVisibility(View.VISIBLE);
            serviceViewHolder.getCountText().setText(String.valueOf(this.selectedServiceItems.get(tempIndex.element).getSecond().getCount()));
            SafeClickKt.setSafeOnClickListener(serviceViewHolder.getCountContainer(), new SelectedCountClick(tempIndex, this, position, serviceViewHolder));
            LinearLayout itemContainer3 = serviceViewHolder.getItemContainer();
            Intrinsics.checkNotNullExpressionValue(itemContainer3, "itemContainer");
            itemContainer3.setSelected(true);
            LinearLayout itemContainer4 = serviceViewHolder.getItemContainer();
            Intrinsics.checkNotNullExpressionValue(itemContainer4, "itemContainer");
            SafeClickKt.setSafeOnClickListener(itemContainer4, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    ServiceAdapter.ServiceItemListener itemClickListener = ServiceAdapter.this.getItemClickListener();
                    int itemPosition = position;
                    Pair<String, Service> clickedItem = ServiceAdapter.getSalonServiceItems(ServiceAdapter.this).get(position);
                    Intrinsics.checkNotNullExpressionValue(clickedItem, "salonServiceItems[position]");
                    itemClickListener.onServiceItemClick(view, itemPosition, clickedItem, true);
                    return Unit.INSTANCE;
                }
            });
        }
        // When isExtremeBold is true for the activity, type and name text get a TextStyler with
        // BOLD weight; otherwise they get one with a null weight. The return keeps the null-weight
        // styling below from also running after the bold one.
        if (SalonMainActivity.Companion.isExtremeBold(this.activity)) {
            FontWeight fontWeight = FontWeight.BOLD;
            TextView typeText2 = serviceViewHolder.getTypeText();
            Intrinsics.checkNotNullExpressionValue(typeText2, "typeText");
            new TextStyler(null, fontWeight, typeText2);
            TextView serviceName2 = serviceViewHolder.getServiceNameText();
            Intrinsics.checkNotNullExpressionValue(serviceName2, "serviceName");
            new TextStyler(null, fontWeight, serviceName2);
            return;
        }
        TextView typeText3 = serviceViewHolder.getTypeText();
        Intrinsics.checkNotNullExpressionValue(typeText3, "typeText");
        new TextStyler(null, null, typeText3);
        TextView serviceName3 = serviceViewHolder.getServiceNameText();
        Intrinsics.checkNotNullExpressionValue(serviceName3, "serviceName");
        new TextStyler(null, null, serviceName3);
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026m_service, parent, false)");
        return new ServiceViewHolder(view);
    }

    /**
     * Looks up the row's views once so that every bind reuses them. Only the count container and
     * the count text are null-checked here, so a layout without those ids fails as soon as the
     * holder is created.
     */
    public final class ServiceViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextView serviceNameText;
        private ImageView selectedIcon;
        private TextView typeText;
        private ConstraintLayout headerContainer;
        private LinearLayout itemContainer;
        private ConstraintLayout countContainer;
        private TextView countText;

        public ServiceViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "v");
            this.priceText = view.findViewById(R.id.price_txt);
            this.serviceNameText = view.findViewById(R.id.service_name);
            this.selectedIcon = view.findViewById(R.id.is_selected);
            this.typeText = view.findViewById(R.id.type_text);
            this.headerContainer = view.findViewById(R.id.header_container);
            this.itemContainer = view.findViewById(R.id.item_container);
            ConstraintLayout constraintLayout = view.findViewById(R.id.btn_count_container);
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "v.btn_count_container");
            this.countContainer = constraintLayout;
            TextView countView = view.findViewById(R.id.count_text);
            Intrinsics.checkNotNullExpressionValue(countView, "v.count_text");
            this.countText = countView;
        }

        public final ConstraintLayout getCountContainer() {
            return this.countContainer;
        }

        public final TextView getCountText() {
            return this.countText;
        }

        public final ConstraintLayout getHeaderContainer() {
            return this.headerContainer;
        }

        public final LinearLayout getItemContainer() {
            return this.itemContainer;
        }

        public final TextView getPriceText() {
            return this.priceText;
        }

        public final ImageView getSelectedIcon() {
            return this.selectedIcon;
        }

        public final TextView getServiceNameText() {
            return this.serviceNameText;
        }

        public final TextView getTypeText() {
            return this.typeText;
        }
    }

}
