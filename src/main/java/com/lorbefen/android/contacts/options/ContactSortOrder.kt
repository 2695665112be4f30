/*
 * Names the sort orders a contact picker can be asked for; there is one so far.
 */
package com.lorbefen.android.contacts.options

/**
 * Order of the contact picker's list; its name travels as EXTRA_CONTACT_SORT_ORDER. AUTOMATIC
 * follows the device's display-name order.
 */
enum class ContactSortOrder {
    AUTOMATIC
}
