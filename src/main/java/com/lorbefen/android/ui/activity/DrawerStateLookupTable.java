/*
 * Builds an int table indexed by the ordinal of the utils PanelState enum, filled once when the
 * class is first used.
 */
package com.lorbefen.android.ui.activity;

import com.lorbefen.android.utils.PanelState;

public final class DrawerStateLookupTable {
    /**
     * Ordinal-indexed case numbers for PanelState: COLLAPSED 1, EXPANDED 2, SHRINKED 3; others
     * read 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$utils$PanelState = new int[PanelState.values().length];

    static {
        // Keying by ordinal() keeps each number tied to its constant, not to a fixed slot, even if
        // PanelState's order changes.
        $SwitchMap$com$lorbefen$android$utils$PanelState[PanelState.COLLAPSED.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$PanelState[PanelState.EXPANDED.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$PanelState[PanelState.SHRINKED.ordinal()] = 3;
    }
}
