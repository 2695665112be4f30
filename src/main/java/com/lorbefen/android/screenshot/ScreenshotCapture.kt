package com.lorbefen.android.screenshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import java.io.File
import java.io.FileOutputStream

/**
 * Draws a view into a bitmap and saves it as an image file, then reports the file's path. The
 * view is drawn on the calling (main) thread; the file is written on a background thread and the
 * result is posted back to the main thread.
 */
class ScreenshotCapture private constructor(private val view: View) {

    interface ScreenshotCallback {
        fun onSuccess(filePath: String)
        fun onFailure(filePath: String)
    }

    private var filename = System.currentTimeMillis().toString()
    private var folderName = ""
    private var path: String? = null
    private var format = Bitmap.CompressFormat.JPEG
    private var extension = ".jpg"
    private var callback: ScreenshotCallback? = null

    fun setFilename(filename: String): ScreenshotCapture = apply { this.filename = filename }

    /** Used under the public Pictures folder when no path is set. */
    fun setFolderName(folderName: String): ScreenshotCapture = apply { this.folderName = folderName }

    /** The folder that the file is written to. */
    fun setPath(path: String): ScreenshotCapture = apply { this.path = path }

    fun toPng(): ScreenshotCapture = apply {
        format = Bitmap.CompressFormat.PNG
        extension = ".png"
    }

    fun setResultListener(callback: ScreenshotCallback): ScreenshotCapture = apply { this.callback = callback }

    fun save() {
        val folder = File(path ?: File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName).path)
        val file = File(folder, filename + extension)
        val mainHandler = Handler(Looper.getMainLooper())
        if (view.width <= 0 || view.height <= 0) {
            mainHandler.post { callback?.onFailure(file.path) }
            return
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        Thread {
            val saved = try {
                if (!folder.exists()) folder.mkdirs()
                FileOutputStream(file).use { bitmap.compress(format, 100, it) }
            } catch (e: Exception) {
                false
            }
            mainHandler.post { if (saved) callback?.onSuccess(file.path) else callback?.onFailure(file.path) }
        }.start()
    }

    companion object {
        @JvmStatic
        fun of(view: View): ScreenshotCapture = ScreenshotCapture(view)
    }
}
