package com.lorbefen.android.ui.activity;

public final class SaleListPanelStateTable {
    /**
     * Maps the nested SaleListActivity.PanelState; COLLAPSED 1, EXPANDED 2, SHRINKED 3, any other
     * constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$PanelState = new int[SaleListActivity.PanelState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$PanelState[SaleListActivity.PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$PanelState[SaleListActivity.PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$SaleListActivity$PanelState[SaleListActivity.PanelState.SHRINKED.ordinal()] = 3;
    }
}
