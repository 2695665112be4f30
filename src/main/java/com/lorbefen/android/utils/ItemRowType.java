/*
 * Five bare row kinds: item, item_sum, sub_sum, final_sum, count_item.
 */
package com.lorbefen.android.utils;

public enum ItemRowType {
    item,
    item_sum,
    sub_sum,
    final_sum,

    count_item
}
