/*
 * Gives each TimeSettingActivity.WeekDay a case number from 1 to 7 in week order starting at sun,
 * filled once in the static initializer when the class is first used.
 */
package com.lorbefen.android.ui.activity;

public final class WeekDayTable {
    /**
     * Looked up by ordinal(), so WeekDay.wed reads 4 and sat reads 7 whatever their ordinals are;
     * a constant outside the seven listed would read 0.
     */
    public static final int[] $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay = new int[TimeSettingActivity.WeekDay.values().length];

    static {
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.sun.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.mon.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.tue.ordinal()] = 3;
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.wed.ordinal()] = 4;
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.thu.ordinal()] = 5;
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.fri.ordinal()] = 6;
        $SwitchMap$com$lorbefen$android$ui$activity$TimeSettingActivity$WeekDay[TimeSettingActivity.WeekDay.sat.ordinal()] = 7;
    }
}
