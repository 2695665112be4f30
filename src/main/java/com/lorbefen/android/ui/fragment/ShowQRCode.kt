/*
 * Shows a bottom-sheet screen with the current salon's name, the logged-in employee's name and
 * photo, and a QR code that encodes a string passed in the launching intent, and lets the user
 * save and share that code as a PNG. onCreate reads the shared salon and employee from App, sizes
 * and encodes the QR bitmap, wires the save, dismiss and bottom-sheet callbacks, and then fades in
 * the outside overlay. Sheet state changes drive the expand icon, the sheet's corner radius and
 * the size and position of the QR image and salon info. Hiding the sheet, tapping outside it and
 * pressing back all end in closeWithAnimation.
 */
package com.lorbefen.android.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.animateCornerRadius
import com.lorbefen.android.utils.overrideSlideDownTransition
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder
import androidmads.library.qrgenearator.QRGSaver
import com.github.florent37.kotlin.pleaseanimate.please
import com.google.zxing.WriterException
import kotlinx.android.synthetic.main.fragment_qrcode.*
import java.io.File
import java.io.FileOutputStream

class ShowQRCode : BaseActivity() {

    /**
     * Built from the application context in onCreate, so image loads are not tied to this
     * activity's lifecycle.
     */
    lateinit var mGlideRequestManager : RequestManager

    private var imageUrl = ImageUrl()
    /**
     * Both save steps below write into this folder on shared external storage.
     */
    val qrCodeDirectory = Environment.getExternalStorageDirectory().path + "/QRCode/"
    /**
     * Assigned only in the save handler, from QR_Image's drawing cache; reading it before the
     * first save throws, because it is lateinit.
     */
    lateinit var bitmap : Bitmap
    /**
     * Latest offset reported by onSlide; the delayed runnable compares it with the offset it
     * captured earlier.
     */
    private var slideOffset: Float = 0f

    /**
     * Both of these defaults are replaced in onCreate by the values held in App.
     */
    private var employee = Employee()
    private var salon = Salon()

    /**
     * Hides the keyboard if a view has focus, fades the outside overlay to transparent over 100
     * ms, and finishes only in the end action, so the fade is visible before the slide-down exit.
     */
    private fun closeWithAnimation() {
        val focusedView = currentFocus
        if (focusedView != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
        overridePendingTransition(R.anim.slide_up_exit_designer, R.anim.slide_up_exit_designer)
        please(100, AccelerateDecelerateInterpolator()) {
            animate(touch_outside_qr).toBe{ alpha(0f) }
        }.run {
            start()
            withEndAction {
                window.exitTransition = null
                supportFinishAfterTransition()
                overrideSlideDownTransition()
            }
        }
    }

    /**
     * Renders a view at its current laid-out size into a new ARGB bitmap. The view needs a
     * non-zero width and height, otherwise createBitmap throws.
     */
    private fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background: Drawable? = view.background
        if (background != null) {
            background.draw(canvas)
        } else {
            // -0x1 is 0xFFFFFFFF, opaque white, so a view with no background is not drawn onto
            // transparent pixels.
            canvas.drawColor(-0x1)
        }
        view.draw(canvas)
        return bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the slide-in transition applies to this activity's entry.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_down)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_qrcode)


        mGlideRequestManager = Glide.with(applicationContext)

        salon = App.currentSalonPair.salon
        val salonId = App.currentSalonPair.key
        employee = App.loggedEmployee.employee
        val employeeId = App.loggedEmployee.key
        // Non-null type: if the launching intent has no "URL_STRING" extra, this assignment
        // throws.
        val urlString : String = intent.getStringExtra("URL_STRING")

        // Loads the thumbnail only when image_url and its thumb are both present and the thumb is
        // non-empty; otherwise employee_image keeps its layout default.
        if (employee.image_url != null && employee.image_url?.thumb != null && employee.image_url?.thumb != ""){
            // Posted so the load runs after employee_image has been attached and laid out.
            employee_image.post {
                mGlideRequestManager
                    .load(employee.image_url?.thumb)
                    .into(employee_image)
            }
        }

        salon_one_title.text = salon.name
        salon_one_owner_name.text = employee.name

        TextStyler(null, FontWeight.TITLE, salon_one_title)
        TextStyler(null, null, salon_one_owner_name)

        val wm = getSystemService(Context.WINDOW_SERVICE)as WindowManager
        val display= wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width : Int =size.x
        val height : Int =size.y
        val smallerDimension = if (width <= height) width else height
        // Three quarters of the shorter screen side, e.g. 1080×2340 gives 1080, then 1080 * 3 / 4
        // = 810 pixels for the QR bitmap.
        val smallerDimension1 = smallerDimension * 3 / 4
        val qrgEncoder = QRGEncoder(
            urlString,
            null,
            "TEXT_TYPE",
            smallerDimension1
        )

        try {
            // If encoding throws WriterException, the error is only logged and QR_Image keeps whatever it
            // showed before.
            QR_Image.setImageBitmap(qrgEncoder.encodeAsBitmap())
        } catch (e: WriterException) {
            LogUtils.log("$e")
        }

        // Saves in two steps, then shares: QRGSaver writes the drawing-cache bitmap, and a second
        // PNG is written from viewToBitmap to the file "qrcode" in the same folder. That second
        // file is the one shared. An exception in either try block is only logged, and the second
        // block still runs after the first fails.
        saveButton.setSafeOnClickListener {
            QR_Image.buildDrawingCache()
            bitmap = QR_Image.drawingCache
            val policy = StrictMode.VmPolicy.Builder().build()
            // Builder().build() yields a policy with no detections, so this replaces the
            // process-wide VM policy for the rest of the app's life.
            StrictMode.setVmPolicy(policy)

            try {
                val save = QRGSaver.save(
                    qrCodeDirectory,
                    "qrcode",
                    bitmap,
                    QRGContents.ImageType.IMAGE_PNG
                )
                val result = if (save) {
                    "Image Saved"
                } else {
                    "Image Not Saved"
                }
                LogUtils.log("ShowQRCode : $result")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val viewImage = viewToBitmap(QR_Image)
            try {
                val Path = qrCodeDirectory
                val SourcePathWithImageName = File(Path, "qrcode")
                val fileOutputStream = FileOutputStream(SourcePathWithImageName)
                viewImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                // Made world-readable so the receiving app can open it; the shared URI comes from
                // the FileProvider authority "<package>.provider".
                SourcePathWithImageName.setReadable(true, false)
                //SharingImage //
                val share = Intent(Intent.ACTION_SEND)
                share.setType("image/png")
                // The share intent is started in a new task, and the chooser title comes from
                // R.string.btn_Share_book_link.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                share.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    this,
                    applicationContext.packageName + ".provider",
                    SourcePathWithImageName
                ))
                startActivity(Intent.createChooser(share, getString(R.string.btn_Share_book_link)))
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.log("ShowQRCode : ${e.localizedMessage}")
            }

        }

        touch_outside_qr.setSafeOnClickListener {
            closeWithAnimation()
        }

        // Starts the icon in state 1, the same state the collapsed callback sets.
        expand_icon.setState(1, true)

        // Sets the corner radius to match the collapsed state, with the same call the collapsed
        // branch makes.
        bottom_sheet_qr.animateCornerRadius(0f, 50f)

        BottomSheetBehavior
            .from(bottom_sheet_qr)
            .setBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(
                        bottomSheet: View,
                        i: Float
                    ) {
                        // Every slide event overwrites slideOffset, and its runnable reads it 150
                        // ms later, so each runnable measures how far the sheet moved during that
                        // delay.
                        slideOffset = i
                        // Moves the expand icon by the offset change seen after the delay, while dragging
                        Handler().postDelayed({
                            // Example: the captured i is 0.40 and slideOffset is 0.45 when the
                            // runnable runs, so fraction = 10 × 0.05 = 0.5 and the icon gets 0.5 ×
                            // 0.5 + 0.5 = 0.75. A change of 0.2 gives 2, which is clamped to 1, so
                            // the icon fraction always stays within 0..1.
                            var fraction = 10 * (slideOffset - i)
                            if (fraction > 1) {
                                fraction = 1f
                            } else if (fraction < -1) {
                                fraction = -1f
                            }
                            val bSBehevior =
                                BottomSheetBehavior.from(bottom_sheet_qr)
                            val behaviorState = bSBehevior.state

                            // Applies the fraction only if the sheet is still being dragged when
                            // the delayed runnable runs; in any other state the change is dropped.
                            when (behaviorState) {
                                BottomSheetBehavior.STATE_DRAGGING -> {
                                    expand_icon.setFraction(
                                        fraction * 0.5f + 0.5f,
                                        false
                                    )
                                }
                            }
                        }, 150)
                    }

                    override fun onStateChanged(
                        bottomSheet: View,
                        newState: Int
                    ) {
                        when (newState) {
                            // Collapsing resets the QR image and salon info to their layout
                            // position and scale over 300 ms.
                            BottomSheetBehavior.STATE_COLLAPSED -> {
                                expand_icon.setState(1, true)
                                bottom_sheet_qr.animateCornerRadius(0f, 50f)

                                val duration = 300L
                                val interpolator = AccelerateDecelerateInterpolator()

                                please(duration, interpolator) {
                                    animate(QR_Image).toBe{
                                        originalPosition()
                                        originalScale()
                                    }
                                    animate(salon_info_container).toBe{
                                        originalPosition()
                                        originalScale()
                                    }
                                }.run { start() }
                            }
                            // Expanding enlarges the QR image by 1.3, centres it vertically, and
                            // places the enlarged salon info 32 below it, with an 800 ms
                            // overshooting animation.
                            BottomSheetBehavior.STATE_EXPANDED -> {
                                expand_icon.setState(0, true)
                                bottom_sheet_qr.animateCornerRadius(50f, 0f)

                                val duration = 800L
                                val interpolator = AnticipateOvershootInterpolator()

                                please(duration, interpolator) {
                                    animate(QR_Image).toBe{
                                        scale(1.3f, 1.3f)
                                        centerVerticalInParent()
                                    }
                                    animate(salon_info_container).toBe{
                                        scale(1.2f, 1.2f)
                                        belowOf(QR_Image, 32f)
                                    }
                                }.run { start() }
                            }
                            // Swiping the sheet fully down closes the screen the same way as a tap
                            // outside.
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                closeWithAnimation()
                            }
                        }
                    }
                })



        val duration = 800L
        val interpolator = AccelerateDecelerateInterpolator()
        val startDelay = 500L

        // The overlay fades in only after a 500 ms delay and takes 800 ms, so it appears after the
        // sheet's entry slide.
        please(duration, interpolator) {
            animate(touch_outside_qr).toBe{ alpha(1f) }
        }.run {
            withStartDelay(startDelay)
            start()
        }
    }

    /**
     * This repeats the finish transition only when the activity is finishing, not when the system
     * destroys it, e.g. on a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            window.exitTransition = null
            supportFinishAfterTransition()
            overrideSlideDownTransition()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Build.VERSION.SDK is the API level as a string. Only the first back press (repeatCount
        // 0) is consumed and routed to the animated close; repeats and other keys go to the
        // default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.repeatCount == 0
        ) {
            LogUtils.log("onKeyDown Called")
            closeWithAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
