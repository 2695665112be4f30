/*
 * Single-method callback reporting a success flag together with an EmployeeSetting.
 */
package com.lorbefen.android.data;

import com.lorbefen.android.model.EmployeeSetting;

public interface EmployeeSettingCallback {
    void onResult(boolean result, EmployeeSetting employeeSetting);
}
