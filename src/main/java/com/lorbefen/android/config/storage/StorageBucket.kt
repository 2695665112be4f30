package com.lorbefen.android.config.storage

/** The app's Firebase Storage bucket, where profile and customer photos are kept. */
object StorageBucket {
    private const val BUCKET = "lorbefen.appspot.com"

    @JvmStatic
    fun getUrl(): String = "gs://$BUCKET"
}
