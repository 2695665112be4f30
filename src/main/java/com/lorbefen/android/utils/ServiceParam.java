/*
 * Three lowercase service parameter constants with no attached data.
 */
package com.lorbefen.android.utils;

public enum ServiceParam {
    service_type,
    paid_type,
    customer_key
}
