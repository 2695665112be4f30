/*
 * Single-method callback reporting a success flag together with an EventPair.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.model.EventPair;

public interface EventPairCallback {
    void onResult(boolean result, EventPair eventPair);
}
