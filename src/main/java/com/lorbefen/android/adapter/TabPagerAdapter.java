/*
 * Supplies two tab pages: a services page and a discounts page. Each page gets the salon key in
 * its arguments under "SALON_KEY". FragmentPagerAdapter calls getItem only when the fragment
 * manager holds no fragment for that position yet, so the arguments are fixed when the page is
 * first created.
 */
package com.lorbefen.android.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorbefen.android.discount.DiscountsFragment;
import com.lorbefen.android.ui.CalendarFragment;
import com.lorbefen.android.ui.fragment.ServicesFragment;
import com.lorbefen.android.utils.LogUtils;

import kotlin.jvm.internal.Intrinsics;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    private String salonKey;
    private FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm, String salonKey) {
        super(fm);
        Intrinsics.checkNotNullParameter(fm, "fm");
        Intrinsics.checkNotNullParameter(salonKey, "salonKey");
        this.fragmentManager = fm;
        this.salonKey = salonKey;
        new Fragment();
    }


    @Override
    public int getCount() {
        // Fixed at two, so the pager only asks getItem for positions 0 and 1.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        LogUtils.INSTANCE.log("TabPagerAdapter : notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    /**
     * Builds a new fragment on each call, and each real page gets its key from a fresh Bundle.
     * Case 2 and the default case return a CalendarFragment with no arguments.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new ServicesFragment();
                Bundle args_1 = new Bundle();
                args_1.putString("SALON_KEY", salonKey);
                fragment.setArguments(args_1);
                return fragment;
            case 1:
                fragment = new DiscountsFragment();
                Bundle args_2 = new Bundle();
                args_2.putString("SALON_KEY", salonKey);
                fragment.setArguments(args_2);
                return fragment;
            case 2:
                fragment = new CalendarFragment();
                return fragment;
            default:
                fragment = new CalendarFragment();
                return fragment;
        }
    }



}
