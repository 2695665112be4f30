/*
 * Resets a drawable to the empty state set, so it shows its default, unpressed and unchecked look;
 * null is ignored.
 */
package com.lorbefen.android.utils;

import android.graphics.drawable.Drawable;

public class DrawableStates {
    private static final int[] EMPTY_STATE = new int[] {};

    public static void clearState(Drawable drawable) {
        if (null != drawable) {
           drawable.setState(EMPTY_STATE);
        }
    }

}
