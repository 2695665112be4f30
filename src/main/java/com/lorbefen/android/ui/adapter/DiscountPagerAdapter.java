/*
 * Supplies a two-page pager for one salon discount: page 0 hosts DiscountEditFragment and page 1
 * PercentDiscountFragment, and both receive the same argument bundle built from the salon key and
 * the (key, Discount) pair given to the constructor. The pair and key are stored once and read on
 * every getItem call, so both must be non-null before the pager asks for a page.
 */
package com.lorbefen.android.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorbefen.android.discount.DiscountEditFragment;
import com.lorbefen.android.model.Discount;
import com.lorbefen.android.ui.CalendarFragment;
import com.lorbefen.android.ui.fragment.PercentDiscountFragment;

import kotlin.Pair;

public final class DiscountPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private Pair<String, Discount> discountPair;
    private String salonKey;

    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public Fragment getItem(int position) {
        Bundle args;
        // Positions other than 0 and 1 fall through to a CalendarFragment that gets no arguments.
        if (position != 0) {
            if (position == 1) {
                Fragment fragment = new PercentDiscountFragment();
                args = new Bundle();
                args.putString("SALON_KEY", salonKey);
                // DISCOUNT_VALUE carries the discount value as text alongside the whole serialized
                // Discount in DISCOUNT_MODEL, while DISCOUNT_KEY holds the pair's first element,
                // the discount's key.
                args.putString("DISCOUNT_VALUE", String.valueOf(discountPair.getSecond().getValue()));
                args.putSerializable("DISCOUNT_MODEL", discountPair.getSecond());
                args.putSerializable("DISCOUNT_KEY", discountPair.getFirst());
                fragment.setArguments(args);
                return (Fragment) fragment;
            }
            return (Fragment) new CalendarFragment();
        } else {
            Fragment fragment = new DiscountEditFragment();
            args = new Bundle();
            args.putString("SALON_KEY", salonKey);
            args.putString("DISCOUNT_VALUE", String.valueOf(discountPair.getSecond().getValue()));
            args.putSerializable("DISCOUNT_MODEL", discountPair.getSecond());
            args.putSerializable("DISCOUNT_KEY", discountPair.getFirst());
            fragment.setArguments(args);
            return (Fragment) fragment;
        }
    }

    public DiscountPagerAdapter(FragmentManager fm, String salonKey, Pair<String, Discount> discountPair) {
        super(fm);
        this.salonKey = salonKey;
        this.discountPair = discountPair;
    }
}
