/*
 * Single-method callback that delivers one result of type T to its receiver.
 */
package com.lorbefen.android.utils;

@SuppressWarnings({"unused", "ClassReferencesSubclass", "RedundantSuppression"})
public interface Callback<T> {
    void onResult(T item);
}
