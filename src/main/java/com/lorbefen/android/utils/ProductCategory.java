/*
 * Six lowercase product category constants with no attached data.
 */
package com.lorbefen.android.utils;

public enum ProductCategory {
    etc,
    ticket,
    prepaid,
    product,
    event,
    fund
}
