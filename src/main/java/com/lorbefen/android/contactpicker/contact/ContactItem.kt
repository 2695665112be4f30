/*
 * Fills in a contact as rows arrive. For each type code only the first phone or e-mail is kept for
 * lookup, while every phone number is also appended to an ordered list; e-mails have no such list.
 */
package com.lorbefen.android.contactpicker.contact

import java.io.Serializable

/**
 * One device contact as read from ContactsContract: its contact id, display name, and the phone
 * numbers and e-mail addresses keyed by their ContactsContract type code (for example 2 = mobile).
 */
class ContactItem(
    val id: Long,
    val displayName: String
) : Serializable {
    private val phones = LinkedHashMap<Int, String>()
    private val emails = LinkedHashMap<Int, String>()
    /**
     * Duplicates stay, so a number read twice appears twice in getPhones.
     */
    private val allPhones = ArrayList<String>()

    /** The first number of this type is the one returned by getPhone; every number is kept for getPhones. */
    fun addPhone(type: Int, number: String) {
        if (!phones.containsKey(type)) phones[type] = number
        allPhones.add(number)
    }

    fun addEmail(type: Int, address: String) {
        if (!emails.containsKey(type)) emails[type] = address
    }

    fun getPhone(type: Int): String? = phones[type]

    fun getEmail(type: Int): String? = emails[type]

    /** All numbers of the contact in the order they were read. */
    fun getPhones(): Collection<String> = allPhones
}
