/*
 * Holds int tables indexed by enum ordinal that turn a ToggleState or DateUnit constant into a
 * case number starting at 1; all are filled once in the static initializer when the class loads.
 */
package com.lorbefen.android;

import com.lorbefen.android.utils.DateUnit;
import com.lorbefen.android.utils.ToggleState;

/**
 * Ordinal lookup tables for switches over {@link ToggleState} and {@link DateUnit}.
 */
public final class EnumSwitchMaps {
    /**
     * OFF maps to 1, ON to 2 and SYSTEM to 3; sizing by values().length makes every ordinal a
     * valid index, and any other constant reads 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$utils$ToggleState = new int[ToggleState.values().length];
    /**
     * The four DateUnit tables hold the same entries: month maps to 1 and day to 2, while any
     * other DateUnit constant keeps the default 0, which no case number matches.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$utils$DateUnit;
    public static final int[] $SwitchMap$com$lorbefen$android$utils$DateUnit$;
    public static final int[] $SwitchMap$com$lorbefen$android$utils$DateUnit$$;
    public static final int[] $SwitchMap$com$lorbefen$android$utils$DateUnit$$$;

    static {
        $SwitchMap$com$lorbefen$android$utils$ToggleState[ToggleState.OFF.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$ToggleState[ToggleState.ON.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$ToggleState[ToggleState.SYSTEM.ordinal()] = 3;
        $SwitchMap$com$lorbefen$android$utils$DateUnit = new int[DateUnit.values().length];
        // month and day are read once and reused for all four tables.
        DateUnit month = DateUnit.month;
        $SwitchMap$com$lorbefen$android$utils$DateUnit[month.ordinal()] = 1;
        DateUnit day = DateUnit.day;
        $SwitchMap$com$lorbefen$android$utils$DateUnit[day.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$DateUnit$ = new int[DateUnit.values().length];
        $SwitchMap$com$lorbefen$android$utils$DateUnit$[month.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$DateUnit$[day.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$DateUnit$$ = new int[DateUnit.values().length];
        $SwitchMap$com$lorbefen$android$utils$DateUnit$$[month.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$DateUnit$$[day.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$DateUnit$$$ = new int[DateUnit.values().length];
        $SwitchMap$com$lorbefen$android$utils$DateUnit$$$[month.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$DateUnit$$$[day.ordinal()] = 2;
    }
}
