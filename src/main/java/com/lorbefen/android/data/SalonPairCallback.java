/*
 * Single-method callback reporting a success flag together with a SalonPair.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.model.SalonPair;

public interface SalonPairCallback {
    void onResult(boolean result, SalonPair salonPair);
}
