/*
 * Builds, on the class's first use, a lookup from SaleAddActivity.BottomSheetState ordinals to
 * case numbers.
 */
package com.lorbefen.android.ui.activity;

public final class SaleAddPanelStateTable {
    /**
     * Maps the nested SaleAddActivity.BottomSheetState; COLLAPSED 1, EXPANDED 2, SHRINKED 3, any other
     * constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$BottomSheetState = new int[SaleAddActivity.BottomSheetState.values().length];

    static {
        // Writing through ordinal() keeps each number bound to its constant whatever order
        // BottomSheetState declares them in.
        $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$BottomSheetState[SaleAddActivity.BottomSheetState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$BottomSheetState[SaleAddActivity.BottomSheetState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$BottomSheetState[SaleAddActivity.BottomSheetState.SHRINKED.ordinal()] = 3;
    }
}
