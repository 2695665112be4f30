/*
 * Firebase type indicator letting DataSnapshot.getValue return a Map from String to Object.
 */
package com.lorbefen.android.data;

import com.google.firebase.database.GenericTypeIndicator;

import java.util.Map;

public final class StringObjectMapType extends GenericTypeIndicator<Map<String, Object>> {
    StringObjectMapType() {
    }
}
