/*
 * Implements press-back-twice-to-exit. The first back press, or one more than two seconds after
 * the last recorded press, shows a short toast and records the time. A press within that window
 * finishes the activity and cancels the toast.
 */
package com.lorbefen.android.utils;

import android.app.Activity;
import android.widget.Toast;

import com.lorbefen.android.R;

public class BackPressHandler {
    private long lastBackPressTime = 0;
    /**
     * Kept so the second press can cancel the toast shown by the first.
     */
    private Toast toast;
    private Activity activity;

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleBackPress() {
        long mNow = System.currentTimeMillis();
        long mInterval = 2000;
        long mCheckTime = System.currentTimeMillis();

        // For example, with a press recorded at 10000 ms, a press at 11500 finishes the activity,
        // while a press at 12500 shows the toast again and becomes the new recorded press.
        if (mNow > lastBackPressTime + mInterval) {
            lastBackPressTime = mCheckTime;
            showExitToast();
        } else if (mCheckTime <= lastBackPressTime + mInterval) {
            activity.finish();
            toast.cancel();
        }
    }

    public void showExitToast() {
        toast = Toast.makeText(activity, activity.getString(R.string.action_back_press_close), Toast.LENGTH_SHORT);
        toast.show();
    }
}
