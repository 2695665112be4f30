/*
 * Single-method callback reporting a success flag together with a CustomerPair.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.model.CustomerPair;

public interface CustomerPairCallback {
    void onResult(boolean result, CustomerPair customerPair);
}
