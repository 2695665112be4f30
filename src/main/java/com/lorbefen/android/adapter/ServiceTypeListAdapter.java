/*
 * Lists service types grouped under category headers and reports taps to a listener. The
 * constructor loads the supported languages and settles on one database language code, falling
 * back to English. Binding then uses that code to pick each type's localized name. A row shows a
 * header only when its category key differs from the row above it, so the category key list is
 * read by the same index as the service type list. A tap resolves the row's current position and
 * passes the service type at that index to the listener.
 */
package com.lorbefen.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Language;
import com.lorbefen.android.model.ServiceType;
import com.lorbefen.android.utils.LanguageList;
import com.lorbefen.android.utils.LanguagePickerItem;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ServiceTypeListAdapter extends RecyclerView.Adapter<ServiceTypeListAdapter.ServiceTypeViewHolder> {

    private AppCompatActivity activity;
    private ServiceTypeListAdapter.ServiceTypeClickListener itemClickListener;
    private ArrayList<ServiceType> serviceTypes;
    /**
     * The category label for each row, indexed like serviceTypes. Rows must be ordered so that
     * equal keys sit next to each other; otherwise a category gets more than one header.
     */
    private ArrayList<String> categoryKeys;
    private String language;
    private LanguageList languageList;
    /**
     * The database language code used as the key into each service type's localized name map.
     * After construction it is one of the loaded db codes or "en".
     */
    private String lorbefenLanguageCode;

    public interface ServiceTypeClickListener {
        void onServiceTypeClick(View view, int position, ServiceType serviceType);
    }

    /**
     * Static, so holders keep no reference to the adapter. The child views are not null-checked
     * here; the checkNotNullExpressionValue calls in binding throw if the layout lacks one of
     * them.
     */
    public static final class ServiceTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private ConstraintLayout headerContainer;
        private TextView categoryText;

        public ServiceTypeViewHolder(View v) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            typeText = (TextView)v.findViewById(R.id.serviceTypeText);
            headerContainer = (ConstraintLayout)v.findViewById(R.id.serviceTypeHeaderContainer);
            categoryText = (TextView)v.findViewById(R.id.serviceTypeCategoryText);
        }

        public final TextView getCategoryText() {
            return this.categoryText;
        }

        public final ConstraintLayout getHeaderContainer() {
            return this.headerContainer;
        }

        public final TextView getTypeText() {
            return this.typeText;
        }

    }

    public ServiceTypeListAdapter(AppCompatActivity activity, ArrayList<ServiceType> items, ArrayList<String> serviceCategoryShopTypeItems, ServiceTypeListAdapter.ServiceTypeClickListener onItemClickListener, String language) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(serviceCategoryShopTypeItems, "serviceCategoryShopTypeItems");
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        Intrinsics.checkNotNullParameter(language, "language");
        this.activity = activity;
        this.serviceTypes = items;
        this.categoryKeys = serviceCategoryShopTypeItems;
        this.itemClickListener = onItemClickListener;
        this.language = language;
        // The loop below allows loadLanguages to return null. In that case the code list stays
        // empty, which forces the English fallback.
        languageList = LanguagePickerItem.LanguageCompanion.loadLanguages(activity);
        lorbefenLanguageCode = ViewUtils.getLocaleCode();

        languageList = LanguagePickerItem.LanguageCompanion.loadLanguages(this.activity);
        lorbefenLanguageCode = ViewUtils.getLocaleCode();

        // Collects the dbCode of every loaded language. The locale code is compared with these
        // database codes, not with the Android codes logged beside them.
        List lorbefenLanguageList = new ArrayList<String>();

        ArrayList languages = this.languageList;
        if (languages != null) {
            for (Object languageEntry : languages) {
                Language languageItem = (Language) languageEntry;
                LogUtils.INSTANCE.log("ServiceTypeListAdapter : andCode: " + languageItem.getAndCode() + " -> dbCode: " + languageItem.getDbCode());
                String dbCode = languageItem.getDbCode();
                lorbefenLanguageList.add(dbCode);
            }
        }


        // Fall back to English when the current code is not a supported language
        if (!lorbefenLanguageList.contains(lorbefenLanguageCode)) {
            LogUtils.INSTANCE.log("ServiceTypeListAdapter : getLorbefenLanguageCode() : " + ViewUtils.getLocaleCode() + " lorbefenLanguageList?.contains(lorbefenLanguageCode) == false");
            // Example: if the loaded db codes are ["en", "fr"] and the locale code is "xx", the
            // contains check fails and names are looked up under "en".
            lorbefenLanguageCode = "en";
        }

    }

    /**
     * One row per service type, so categoryKeys must have at least as many entries as
     * serviceTypes.
     */
    public int getItemCount() {
        return this.serviceTypes.size();
    }

    public final ArrayList<ServiceType> getServiceTypes() {
        return this.serviceTypes;
    }

    public final ServiceTypeListAdapter.ServiceTypeClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    public void onBindViewHolder(final ServiceTypeViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        TextView typeText = holder.getTypeText();
        Intrinsics.checkNotNullExpressionValue(typeText, "holder.typeText");
        // Reads the map directly with the settled code. A missing entry yields null, which the
        // TextView shows as empty text.
        typeText.setText((CharSequence)serviceTypes.get(position).getLocalized_name().get(lorbefenLanguageCode));


        final View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");

        // Wraps onClick as a one-argument function (arity 1) so SafeClickKt can call it. invoke
        // casts its argument to View and returns Unit.
        class ServiceTypeClickAction extends Lambda implements Function1{
            ServiceTypeClickAction() {
                super(1);
            }

            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                ServiceTypeListAdapter.ServiceTypeClickListener itemClickListener = ServiceTypeListAdapter.this.getItemClickListener();
                // Reports the holder's current adapter position and reads the item at that index
                // from the list at click time.
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Reads from the current list, so an item is resolved correctly after inserts or
                // removals as long as the adapter was notified of them.
                ServiceType serviceType = ServiceTypeListAdapter.this.getServiceTypes().get(clickedPosition);
                Intrinsics.checkNotNullExpressionValue(serviceType, "items[position]");
                itemClickListener.onServiceTypeClick(it, clickedPosition, serviceType);
            }

            @Override
            public Object invoke(Object p1) {
                onClick((View)p1);
                return Unit.INSTANCE;

            }
        }
        SafeClickKt.setSafeOnClickListener(itemView, new ServiceTypeClickAction());
        // Position 0 always gets a header. Example: keys ["Hair", "Hair", "Nails"] show headers at
        // 0 and 2 and hide the header at 1. Both branches set visibility because a recycled holder
        // keeps the state of its last row.
        if (position != 0 && Intrinsics.areEqual((String) categoryKeys.get(position), (String) categoryKeys.get(position - 1))) {
            ConstraintLayout headerContainer = holder.getHeaderContainer();
            Intrinsics.checkNotNullExpressionValue(headerContainer, "headerContainer");
            headerContainer.setVisibility(View.GONE);
        } else {
            ConstraintLayout headerContainer = holder.getHeaderContainer();
            Intrinsics.checkNotNullExpressionValue(headerContainer, "headerContainer");
            headerContainer.setVisibility(View.VISIBLE);
            TextView categoryText = holder.getCategoryText();
            Intrinsics.checkNotNullExpressionValue(categoryText, "categoryText");
            // The header text is the raw category key, not a localized label.
            categoryText.setText((CharSequence)categoryKeys.get(position));
        }

        TextView typeTextView = holder.getTypeText();
        Intrinsics.checkNotNullExpressionValue(typeTextView, "holder.typeText");
        // TextStyler is built around each view and the instance is not kept, so whatever it does
        // to the view has to happen in its constructor.
        new TextStyler(null, null, typeTextView);
        TextView categoryTextView = holder.getCategoryText();
        Intrinsics.checkNotNullExpressionValue(categoryTextView, "holder.categoryText");
        new TextStyler(null, null, categoryTextView);
    }


    /**
     * attachToRoot is false because RecyclerView adds the row to the parent itself.
     */
    public ServiceTypeListAdapter.ServiceTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_type, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(pare…vice_type, parent, false)");
        return new ServiceTypeListAdapter.ServiceTypeViewHolder(v);
    }
}
