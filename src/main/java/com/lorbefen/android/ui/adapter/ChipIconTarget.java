/*
 * Glide target that writes a loaded drawable into one chip holder's icon, and puts the placeholder
 * back into that icon when the load is cleared.
 */
package com.lorbefen.android.ui.adapter;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class ChipIconTarget extends CustomTarget<Drawable> {

    final CustomerChipAdapter.ChipHolder holder;

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

        // Clearing the tint first lets a loaded photo show in its own colours instead of being
        // tinted.
        holder.getChipView().setChipIconTint(null);
        holder.getChipView().setChipIcon((Drawable)resource);
        holder.getChipView().requestLayout();
    }

    @Override
    public void onLoadCleared(Drawable placeholder){
        holder.getChipView().setChipIcon(placeholder);
    }

    ChipIconTarget(CustomerChipAdapter.ChipHolder holder) {
        super();
        this.holder = holder;
    }
}
