/*
 * Builds once, in its static block, a lookup from SaleListActivity.SheetState ordinals to case
 * numbers.
 */
package com.lorbefen.android.ui.activity;

public final class SaleListPanelStateTable {
    /**
     * Maps the nested SaleListActivity.SheetState; COLLAPSED 1, EXPANDED 2, SHRINKED 3, any other
     * constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$SheetState = new int[SaleListActivity.SheetState.values().length];

    static {
        // Keyed by ordinal(), so each number stays with its constant if SheetState is reordered.
        $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$SheetState[SaleListActivity.SheetState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$SheetState[SaleListActivity.SheetState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$SheetState[SaleListActivity.SheetState.SHRINKED.ordinal()] = 3;
    }
}
