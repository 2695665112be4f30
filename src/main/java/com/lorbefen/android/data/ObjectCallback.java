package com.lorbefen.android.data;

/**
 * Single-method callback reporting a success flag together with an untyped Object result.
 */
public interface ObjectCallback {
    void onResult(boolean result, Object object);
}
