/*
 * Single-method callback reporting a success flag together with an EmployeePair.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.model.EmployeePair;

public interface EmployeePairCallback {
    void onResult(boolean result, EmployeePair employeePair);
}
