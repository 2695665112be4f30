/*
 * Settings are collected on the builder object through setters, and create() then makes a Sheet
 * fragment that holds a reference back to that builder. When the sheet draws its view, it reads
 * those settings and lays out one row of square tiles: the camera first when enabled, then the
 * gallery. A tile click starts the matching system activity for a result. onActivityResult turns
 * the answer into a Uri, hands it to the builder's listener and closes the sheet.
 */
package com.lorbefen.android.decoration.picker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorbefen.android.utils.dpToPx
import java.io.File
import java.io.FileOutputStream

/**
 * Builds a bottom sheet that offers the camera (when enabled) and the gallery; the picked or taken
 * image is handed to the listener as a Uri.
 */
class ImagePicker(@Suppress("UNUSED_PARAMETER") activity: AppCompatActivity) {
    /**
     * These settings are read only when the sheet builds its view, so a change made after that is
     * not seen. A resource id of 0 leaves that tile without an icon or background.
     */
    private var showCamera = true
    private var spacing = 0
    private var cameraIcon = 0
    private var cameraIconBackground = 0
    private var galleryIcon = 0
    private var galleryIconBackground = 0
    private var listener: ((Uri) -> Unit)? = null

    fun setShowCamera(show: Boolean) { showCamera = show }
    /**
     * The spacing is in dp and becomes each tile's margin on all four sides, so two neighbouring
     * tiles end up twice that far apart.
     */
    fun setSpacing(dp: Int) { spacing = dp }
    fun setCameraIcon(res: Int) { cameraIcon = res }
    fun setCameraIconBackground(colorRes: Int) { cameraIconBackground = colorRes }
    fun setGalleryIcon(res: Int) { galleryIcon = res }
    fun setGalleryIconBackground(colorRes: Int) { galleryIconBackground = colorRes }
    fun setOnImageSelectedListener(listener: (Uri) -> Unit) { this.listener = listener }

    /**
     * Each call makes a new Sheet pointing back to this builder; display it with Sheet.show.
     */
    fun create(): Sheet = Sheet().also { it.picker = this }

    class Sheet : BottomSheetDialogFragment() {
        var picker: ImagePicker? = null

        fun show(manager: androidx.fragment.app.FragmentManager) = show(manager, "ImagePicker")

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val row = LinearLayout(inflater.context)
            // Without a builder (the sheet was recreated by the system) there is nothing to offer.
            val p = picker ?: return row.also { dismissAllowingStateLoss() }
            // Tiles are 96 dp squares, and dpToPx turns dp into pixels for this context.
            val size = dpToPx(96, inflater.context)
            val margin = dpToPx(p.spacing, inflater.context)
            fun addTile(icon: Int, background: Int, onClick: () -> Unit) {
                row.addView(ImageView(inflater.context).apply {
                    if (icon != 0) setImageResource(icon)
                    scaleType = ImageView.ScaleType.CENTER
                    if (background != 0) setBackgroundColor(ContextCompat.getColor(context, background))
                    setOnClickListener { onClick() }
                }, LinearLayout.LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) })
            }
            if (p.showCamera) {
                addTile(p.cameraIcon, p.cameraIconBackground) {
                    // The two request codes let onActivityResult tell the camera answer from the
                    // gallery answer.
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA)
                }
            }
            addTile(p.galleryIcon, p.galleryIconBackground) {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_GALLERY)
            }
            return row
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Cancelled or empty results return before the dismiss below, so the sheet stays open
            // for another try.
            if (resultCode != Activity.RESULT_OK || data == null) return
            val uri: Uri? = when (requestCode) {
                // The gallery hands back its content Uri as the intent's data.
                REQ_GALLERY -> data.data
                // The camera returns its picture as a bitmap extra; it is kept in the cache folder.
                REQ_CAMERA -> (data.extras?.get("data") as? Bitmap)?.let { bitmap ->
                    val file = File.createTempFile("camera", ".png", requireContext().cacheDir)
                    // PNG is lossless, so the quality argument of 100 has no effect on the file.
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    Uri.fromFile(file)
                }
                else -> null
            }
            // A camera answer without a bitmap, or an unknown request code, gives null and skips
            // the listener, but the sheet still closes.
            uri?.let { picker?.listener?.invoke(it) }
            dismissAllowingStateLoss()
        }

        companion object {
            private const val REQ_CAMERA = 701
            private const val REQ_GALLERY = 702
        }
    }
}
