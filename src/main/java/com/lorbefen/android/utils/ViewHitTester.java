/*
 * Tests whether a point lies inside a view's layout rectangle shifted by its translation.
 */
package com.lorbefen.android.utils;

import android.view.View;

public class ViewHitTester {
    public static boolean containsPoint(View view, int x, int y) {
        // compute the view's bounds including its translation.
        int transX = (int) (view.getTranslationX() + 0.5f);
        // Adding 0.5 before truncation rounds a non-negative translation to the nearest pixel,
        // e.g. 2.6 becomes 3.
        int transY = (int) (view.getTranslationY() + 0.5f);

        int left = view.getLeft() + transX;
        int right = view.getRight() + transX;
        int top = view.getTop() + transY;
        int bottom = view.getBottom() + transY;

        // All four edges are inclusive.
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
