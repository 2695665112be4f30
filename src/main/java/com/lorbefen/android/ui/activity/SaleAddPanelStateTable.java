package com.lorbefen.android.ui.activity;

public final class SaleAddPanelStateTable {
    /**
     * Maps the nested SaleAddActivity.PanelState; COLLAPSED 1, EXPANDED 2, SHRINKED 3, any other
     * constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$PanelState = new int[SaleAddActivity.PanelState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$PanelState[SaleAddActivity.PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$PanelState[SaleAddActivity.PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleAddActivity$PanelState[SaleAddActivity.PanelState.SHRINKED.ordinal()] = 3;
    }
}
