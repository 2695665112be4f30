/*
 * Holds a lookup from each CheckoutConfirmActivity.SheetState to a small case number, filled once
 * in the static initializer when the class is first used.
 */
package com.lorbefen.android.ui.activity;

public final class CheckoutPanelStateTable {
    /**
     * Indexed by ordinal(): COLLAPSED reads 1, EXPANDED 2, SHRINKED 3, and any other constant
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$SheetState = new int[CheckoutConfirmActivity.SheetState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$SheetState[CheckoutConfirmActivity.SheetState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$SheetState[CheckoutConfirmActivity.SheetState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$CheckoutConfirmActivity$SheetState[CheckoutConfirmActivity.SheetState.SHRINKED.ordinal()] = 3;
    }
}
