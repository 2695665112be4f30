package com.lorbefen.android.ui.activity;

public final class MemberExtendPanelStateTable {
    /**
     * Maps the nested MemberExtendActivity.PanelState; COLLAPSED 1, EXPANDED 2, SHRINKED 3, any
     * other constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$PanelState = new int[MemberExtendActivity.PanelState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$PanelState[MemberExtendActivity.PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$PanelState[MemberExtendActivity.PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$PanelState[MemberExtendActivity.PanelState.SHRINKED.ordinal()] = 3;
    }
}
