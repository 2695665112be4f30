package com.lorbefen.android.ui.activity;

import com.lorbefen.android.utils.DrawerState;

public final class DrawerStateLookupTable {
    /**
     * Ordinal-indexed case numbers for DrawerState: COLLAPSED 1, EXPANDED 2, SHRINKED 3; others
     * read 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$utils$DrawerState = new int[DrawerState.values().length];

    static {
        $SwitchMap$com$lorbefen$android$utils$DrawerState[DrawerState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$DrawerState[DrawerState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$DrawerState[DrawerState.SHRINKED.ordinal()] = 3;
    }
}
