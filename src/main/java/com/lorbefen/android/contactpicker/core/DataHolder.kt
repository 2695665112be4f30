/*
 * Keeps values in one process-wide map keyed by string. Both methods are synchronised, so a worker
 * thread and the main thread can share it. Entries stay until they are overwritten and are gone
 * when the process ends.
 */
package com.lorbefen.android.contactpicker.core

/**
 * In-memory hand-over of the lists that are too large for Intent extras: the contact picker and
 * the confirm screen write them, the confirm screen and ImportCustomerService read them, in the
 * same process.
 */
object DataHolder {
    private val lists = HashMap<String, Any>()

    /** Keeps the list under the key, replacing what was there before. */
    @JvmStatic
    @Synchronized
    fun setParcelableList(list: Any, key: String) {
        lists[key] = list
    }

    /** The list stored under the key; a key never written throws, as the casts of the readers would. */
    @JvmStatic
    @Synchronized
    fun getParcelableList(key: String): Any =
        lists[key] ?: throw IllegalStateException("DataHolder : nothing stored under $key")
}
