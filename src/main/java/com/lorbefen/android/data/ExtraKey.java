/*
 * Key name constants; name() yields each spelling exactly, ammount included.
 */
package com.lorbefen.android.data;

public enum ExtraKey {
    salon_key,
    employee_key,
    customer_key,
    currency_type,
    ammount;
}
