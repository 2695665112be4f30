/*
 * Two selection kinds, with no serializer annotations on either constant.
 */
package com.lorbefen.android.model

enum class SelectionType {
    SELECTED_EVENT,
    SELECTED_DAY
}
