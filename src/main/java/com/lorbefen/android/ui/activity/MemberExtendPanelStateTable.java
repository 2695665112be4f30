/*
 * Builds, once on the class's first use, a lookup from MemberExtendActivity.SheetState ordinals to
 * case numbers.
 */
package com.lorbefen.android.ui.activity;

public final class MemberExtendPanelStateTable {
    /**
     * Maps the nested MemberExtendActivity.SheetState; COLLAPSED 1, EXPANDED 2, SHRINKED 3, any
     * other constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$SheetState = new int[MemberExtendActivity.SheetState.values().length];

    static {
        // Writing through ordinal() ties each number to its constant rather than to a position, so
        // the mapping holds if SheetState's constants are reordered.
        $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$SheetState[MemberExtendActivity.SheetState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$SheetState[MemberExtendActivity.SheetState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$MemberExtendActivity$SheetState[MemberExtendActivity.SheetState.SHRINKED.ordinal()] = 3;
    }
}
