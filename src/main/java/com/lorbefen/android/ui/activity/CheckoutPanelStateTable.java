package com.lorbefen.android.ui.activity;

public final class CheckoutPanelStateTable {
    /**
     * Sized from values() at class load, so adding a constant to the nested PanelState never
     * overflows; the new constant reads 0 until mapped here.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$PanelState = new int[CheckoutConfirmActivity.PanelState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$PanelState[CheckoutConfirmActivity.PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$PanelState[CheckoutConfirmActivity.PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$PanelState[CheckoutConfirmActivity.PanelState.SHRINKED.ordinal()] = 3;
    }
}
