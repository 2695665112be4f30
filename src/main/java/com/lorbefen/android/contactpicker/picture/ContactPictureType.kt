/*
 * Lists picture styles; ROUND, the only one, is also the picker's default.
 */
package com.lorbefen.android.contactpicker.picture

/**
 * How the contact picker draws a contact's picture; its name travels as EXTRA_PICTURE_TYPE.
 */
enum class ContactPictureType {
    ROUND
}
