/*
 * Holds a lookup from each CustomerSelectActivity.PanelState to a case number, built once by the
 * static block on the class's first use.
 */
package com.lorbefen.android.ui.activity;

public final class CustomerSelectPanelStateTable {
    /**
     * Read with state.ordinal(): COLLAPSED gives 1, EXPANDED 2, SHRINKED 3; a constant not set
     * below stays 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$CustomerSelectActivity$PanelState = new int[CustomerSelectActivity.PanelState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$CustomerSelectActivity$PanelState[CustomerSelectActivity.PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$CustomerSelectActivity$PanelState[CustomerSelectActivity.PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$CustomerSelectActivity$PanelState[CustomerSelectActivity.PanelState.SHRINKED.ordinal()] = 3;
    }
}
