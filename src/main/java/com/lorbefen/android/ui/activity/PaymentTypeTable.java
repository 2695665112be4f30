/*
 * Maps ProductCategory constants to case numbers in two tables, prepaid 1, ticket 2, fund 3, with
 * any other constant reading 0; both are filled in one static initializer on the class's first
 * use.
 */
package com.lorbefen.android.ui.activity;

import com.lorbefen.android.utils.ProductCategory;

public final class PaymentTypeTable {
    public static final int[] $SwitchMap$com$lorbefen$android$utils$ProductCategory = new int[ProductCategory.values().length];
    // Second, identical ordinal table over the same enum
    public static final int[] $SwitchMap$com$lorbefen$android$utils$ProductCategory$;

    static {
        ProductCategory prepaid = ProductCategory.prepaid;
        $SwitchMap$com$lorbefen$android$utils$ProductCategory[prepaid.ordinal()] = 1;
        ProductCategory ticket = ProductCategory.ticket;
        $SwitchMap$com$lorbefen$android$utils$ProductCategory[ticket.ordinal()] = 2;
        ProductCategory fund = ProductCategory.fund;
        $SwitchMap$com$lorbefen$android$utils$ProductCategory[fund.ordinal()] = 3;
        // The second table is a blank final, so it must be created here exactly once; it reuses
        // the three constants fetched above for the first table.
        $SwitchMap$com$lorbefen$android$utils$ProductCategory$ = new int[ProductCategory.values().length];
        $SwitchMap$com$lorbefen$android$utils$ProductCategory$[prepaid.ordinal()] = 1;
        $SwitchMap$com$lorbefen$android$utils$ProductCategory$[ticket.ordinal()] = 2;
        $SwitchMap$com$lorbefen$android$utils$ProductCategory$[fund.ordinal()] = 3;
    }
}
