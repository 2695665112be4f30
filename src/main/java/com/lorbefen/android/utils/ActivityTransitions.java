package com.lorbefen.android.utils;

import android.app.Activity;
import android.content.Context;

import com.lorbefen.android.R;

/**
 * Each helper casts the context to Activity, so callers must pass an Activity or a
 * ClassCastException is thrown.
 */
public class ActivityTransitions {

    /**
     * Applies the slide down activity transition.
     *
     */
    public static void overrideSlideDownTransition(Context context) {
        ((Activity)context).overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
    }


    /**
     * Applies the slide up activity transition.
     *
     */
    public static void overrideSlideUpTransition(Context context) {
        ((Activity)context).overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit_designer);
    }

    /**
     * Applies the zoom activity transition.
     *
     */
    public static void overrideZoomTransition(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
}
