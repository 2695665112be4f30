/*
 * Holds a lookup from ReceiptActivity.PanelState ordinals to case numbers, filled once in the
 * static block.
 */
package com.lorbefen.android.ui.activity;

public final class ReceiptPanelStateTable {
    /**
     * COLLAPSED reads 1, EXPANDED 2, SHRINKED 3; any other constant keeps 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$ReceiptActivity$PanelState = new int[ReceiptActivity.PanelState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$ReceiptActivity$PanelState[ReceiptActivity.PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$ReceiptActivity$PanelState[ReceiptActivity.PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$ReceiptActivity$PanelState[ReceiptActivity.PanelState.SHRINKED.ordinal()] = 3;
    }
}
