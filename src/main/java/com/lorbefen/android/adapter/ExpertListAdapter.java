/*
 * Shows a list of experts, marks the ones already chosen, and reports taps to a listener. The
 * adapter holds the full expert list, the chosen list, and a key list that matches the full list
 * by index. For each row, binding checks the expert against the chosen list by name. A match gets
 * the check mark and selected state. Every row gets a click action that passes the listener the
 * expert, its key, and whether it was chosen when the row was bound.
 */
package com.lorbefen.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Expert;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ExpertListAdapter extends RecyclerView.Adapter<ExpertListAdapter.ExpertViewHolder> {

    /**
     * Receives each tap. selection is true when the tapped expert was shown as chosen at bind time
     * and false otherwise. selectedKey is the entry at the same index in the key list.
     */
    public interface ExpertItemClickListener {
        void onExpertClick(View view, int position, Expert item, String selectedKey, boolean selection);
    }

    private ExpertItemClickListener itemClickListener;
    /**
     * Experts already chosen. They are matched against list items by name only, so any expert
     * whose name equals a chosen one's is shown as selected.
     */
    private ArrayList<Expert> selectedExpertItems;
    private ArrayList<Expert> systemExpertItems;
    /**
     * Keys read by index alongside systemExpertItems, so this list needs at least as many entries
     * as that one for every clickable position.
     */
    private ArrayList<String> systemExpertItemsKeys;

    /**
     * Keeps the caller's lists by reference rather than copying them, so changes the caller makes
     * later show up on the next bind or click.
     */
    public ExpertListAdapter(ArrayList<Expert> systemExpertItems, ArrayList<Expert> selectedExpertItems, ArrayList<String> systemExpertItemsKeys,
                      ArrayList<String> selectedExpertItemsKeys, ExpertItemClickListener itemClickListener, String languageCode) {
        Intrinsics.checkNotNullParameter(systemExpertItems, "systemExpertItems");
        Intrinsics.checkNotNullParameter(selectedExpertItems, "selectedExpertItems");
        Intrinsics.checkNotNullParameter(systemExpertItemsKeys, "systemExpertItemsKeys");
        Intrinsics.checkNotNullParameter(selectedExpertItemsKeys, "selectedExpertItemsKeys");
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");

        this.systemExpertItems = systemExpertItems;
        this.selectedExpertItems = selectedExpertItems;
        this.systemExpertItemsKeys = systemExpertItemsKeys;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ExpertListAdapter.ExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflates with attachToRoot false because RecyclerView attaches the row to the parent
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expert, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "LayoutInflater.from(pare\u2026em_expert, parent, false)");
        ExpertViewHolder holder = new ExpertViewHolder(v);
        return holder;
    }

    public final class ExpertViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private LinearLayout selectedLayout;
        private ImageView checkImage;

        /**
         * Looks up the three child views once per holder. checkNotNull throws while the holder is
         * being created if the layout lacks any of these ids, instead of failing later during
         * binding.
         */
        public ExpertViewHolder(View v) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            nameText = (TextView)v.findViewById(R.id.expertNameText);
            Intrinsics.checkNotNull(nameText);
            checkImage = (ImageView)v.findViewById(R.id.expertCheckImage);
            Intrinsics.checkNotNull(checkImage);
            selectedLayout = (LinearLayout)v.findViewById(R.id.expertSelectedLayout);
            Intrinsics.checkNotNull(selectedLayout);
        }

        public final TextView getNameText() {
            return nameText;
        }

        public final LinearLayout getSelectedLayout() {
            return selectedLayout;
        }

        public final ImageView getCheckImage() {
            return checkImage;
        }
    }

    /**
     * Scans the chosen list linearly, so each bind costs time in proportion to its size.
     * Intrinsics.areEqual is null-safe, so two experts whose names are both null count as a match.
     * Example: with chosen names [A, C], expert C returns true after two comparisons. An empty
     * chosen list always returns false.
     */
    private boolean isExpertSelected (Expert expert) {
        Iterator<Expert> iterator = selectedExpertItems.iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "selectedExpertItems.iterator()");
        while (iterator.hasNext()) {
            Expert selectedExpert = iterator.next();
            if (Intrinsics.areEqual(expert.getName(), selectedExpert.getName())) {
                return true;
            }
        }
        return false;
    }

    public final ArrayList<Expert> getSystemExpertItems() {
        return this.systemExpertItems;
    }

    public final ArrayList<String> getSystemExpertItemsKeys() {
        return this.systemExpertItemsKeys;
    }

    public final ExpertItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The row count follows the full expert list; the chosen list only affects how rows look.
        return systemExpertItems.size();
    }

    @Override
    public void onBindViewHolder(ExpertViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Resets the check mark and selected state first, because the holder may be recycled from
        // a row that was shown as selected.
        holder.getCheckImage().setVisibility(View.GONE);
        holder.getSelectedLayout().setSelected(false);
        TextView textView = holder.getNameText();
        // Example: a map with only an entry for "en", while the locale code is another code,
        // yields null, so the row shows getName().
        HashMap<String, String> localized_nameHashMap = systemExpertItems.get(position).getLocalized_name();
        // Fall back to the plain name when there is no localized one
        String localizedName = localized_nameHashMap != null ? localized_nameHashMap.get(ViewUtils.getLocaleCode()) : null;
        textView.setText(localizedName != null ? localizedName : systemExpertItems.get(position).getName());

        Expert expertItem = systemExpertItems.get(position);
        Intrinsics.checkNotNullExpressionValue(expertItem, "systemExpertItems[position]");
        // The selection flag passed on click is fixed here at bind time. If the chosen list
        // changes, the row has to be bound again before its flag and check mark reflect the
        // change.
        if (isExpertSelected(expertItem)) {

            holder.getCheckImage().setVisibility(View.VISIBLE);
            holder.getSelectedLayout().setSelected(true);
            View view = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            // A one-argument function object: Lambda(1) records the arity, and invoke forwards its
            // View argument to onClick and returns Unit.
            class SelectedExpertClickAction extends Lambda implements Function1{
                SelectedExpertClickAction() {
                    super(1);
                }

                /**
                 * The position is taken from the holder at click time, and the item and key are
                 * read from the lists at that position. Both lists must still hold that index
                 * when the click arrives.
                 */
                public void onClick(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ExpertItemClickListener itemClickListener = ExpertListAdapter.this.getItemClickListener();
                    int clickedPosition = holder.getAdapterPosition();
                    // NO_POSITION means the holder is no longer tied to an adapter row, for
                    // example while it is being removed, so the tap is ignored.
                    if (clickedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Expert expert = ExpertListAdapter.this.getSystemExpertItems().get(clickedPosition);
                    Intrinsics.checkNotNullExpressionValue(expert, "systemExpertItems[position]");

                    String selectedExpertDatabaseKey = ExpertListAdapter.this.getSystemExpertItemsKeys().get(clickedPosition);
                    Intrinsics.checkNotNullExpressionValue(selectedExpertDatabaseKey, "systemExpertItemsKeys[position]");
                    itemClickListener.onExpertClick(it, clickedPosition, expert, selectedExpertDatabaseKey, true);
                }

                @Override
                public Object invoke(Object p1) {
                    onClick((View)p1);
                    return Unit.INSTANCE;
                }
            }
            // Attaches the action through SafeClickKt. Each bind builds a new action, so the
            // reported flag matches the row as it was just bound.
            SafeClickKt.setSafeOnClickListener(view, new SelectedExpertClickAction());

        } else {

            // Repeats the reset from the top of the method, so the row is shown unselected.
            holder.getCheckImage().setVisibility(View.GONE);
            holder.getSelectedLayout().setSelected(false);
            View view = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            class ExpertClickAction extends Lambda implements Function1{
                ExpertClickAction() {
                    super(1);
                }
                public void onClick(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ExpertListAdapter.ExpertItemClickListener itemClickListener = ExpertListAdapter.this.getItemClickListener();
                    int clickedPosition = holder.getAdapterPosition();
                    if (clickedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Expert expert = ExpertListAdapter.this.getSystemExpertItems().get(clickedPosition);
                    Intrinsics.checkNotNullExpressionValue(expert, "systemExpertItems[position]");

                    String selectedExpertDatabaseKey = ExpertListAdapter.this.getSystemExpertItemsKeys().get(clickedPosition);
                    Intrinsics.checkNotNullExpressionValue(selectedExpertDatabaseKey, "systemExpertItemsKeys[position]");
                    // Same lookup as the selected branch, but it reports selection as false, so
                    // the listener can tell the expert was not chosen when the row was bound.
                    itemClickListener.onExpertClick(it, clickedPosition, expert, selectedExpertDatabaseKey, false);
                }

                @Override
                public Object invoke(Object it) {
                    onClick((View)it);
                    return Unit.INSTANCE;
                }

            }
            SafeClickKt.setSafeOnClickListener(view, new ExpertClickAction());
        }
    }
}
