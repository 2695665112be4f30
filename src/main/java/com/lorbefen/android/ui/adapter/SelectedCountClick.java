/*
 * Handles a tap on the count control of a selected service row. It passes the tapped view, the
 * index into the selected list, the row's count TextView and the matching selected entry to the
 * adapter's ServiceItemListener.
 */
package com.lorbefen.android.ui.adapter;

import android.view.View;
import android.widget.TextView;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class SelectedCountClick extends Lambda implements Function1 {
        final Ref.IntRef tempIndex;

        final ServiceAdapter adapter;

        final ServiceAdapter.ServiceViewHolder holder;

        SelectedCountClick(Ref.IntRef tempIndex, ServiceAdapter adapter, int position, ServiceAdapter.ServiceViewHolder holder) {
            super(1);
            this.tempIndex = tempIndex;
            this.adapter = adapter;
            this.holder = holder;
        }

        public final void onClick(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            ServiceAdapter.ServiceItemListener itemClickListener = this.adapter.getItemClickListener();
            // tempIndex is read when the tap happens, not when the row was bound. ServiceAdapter
            // attaches this handler only when that index is not -1, so the get below finds an
            // entry while the selected list keeps its size.
            int index = this.tempIndex.element;
            TextView countText = this.holder.getCountText();
            Object selectedItem = ServiceAdapter.getSelectedServiceItems(this.adapter).get(this.tempIndex.element);
            Intrinsics.checkNotNullExpressionValue(selectedItem, "selectedServiceItems[tempIndex]");
            itemClickListener.onServiceCountClick(view, index, countText, (Pair) selectedItem);
        }

        @Override
        public Object invoke(Object obj) {
            onClick((View) obj);
            return Unit.INSTANCE;
        }
    }
