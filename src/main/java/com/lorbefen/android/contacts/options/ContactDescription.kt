/*
 * Lists description kinds; PHONE, the only one and the default, shows a phone number.
 */
package com.lorbefen.android.contacts.options

/**
 * What the contact picker shows under a contact's name; its name travels as
 * EXTRA_CONTACT_DESCRIPTION, the preferred ContactsContract type as EXTRA_CONTACT_DESCRIPTION_TYPE.
 */
enum class ContactDescription {
    PHONE
}
