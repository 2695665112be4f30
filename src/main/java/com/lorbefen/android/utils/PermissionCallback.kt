/*
 * Runs once the permission result arrives: it captures the given view as a PNG in a folder on
 * external storage, then shares it. On success it can flash an overlay view, fading it in over 200
 * ms and out over 500 ms, before it reports success through ResultCallback and opens a share
 * chooser. On failure it shows a toast and reports false. The result listener is attached before
 * save() is called last. The shared path is rebuilt from the storage directory, folder and file
 * names rather than taken from the capture's result.
 */
package com.lorbefen.android.utils

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.R
import com.lorbefen.android.screenshot.ScreenshotCapture
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.florent37.runtimepermission.PermissionResult
import java.io.File

internal class PermissionCallback(
    private val fileName:String,
    private val folderName:String,
    private val view:View,
    private val layoutView:View?,
    private val resultCallback:ResultCallback,
    private val activity:AppCompatActivity):(PermissionResult) -> Unit {

    override public fun invoke(it:PermissionResult){

        // reset the VM policy so the file URI below can be handed to other apps
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        // Root for both the capture folder and the path rebuilt for sharing, so the two stay
        // consistent.
        var externalStorageDirectory:File = Environment.getExternalStorageDirectory()
        view.invalidateOutline()
        view.requestFocus()

        val screenshotCapture = ScreenshotCapture.of(view)
        screenshotCapture.setFilename(fileName)
        screenshotCapture.setFolderName(folderName)
        // For example, folderName "Receipts" gives <storage>/Receipts as the save directory.
        screenshotCapture.setPath(externalStorageDirectory.getPath() + File.separator + folderName)
        screenshotCapture.toPng();
        screenshotCapture.setResultListener(object :ScreenshotCapture.ScreenshotCallback{
            override public fun onFailure(filePath:String){
                showToast(activity.getString(R.string.btn_Update_failed), activity)
                // A failure reports false with no extra data.
                resultCallback.onResult(false, null)
            }

            override public fun onSuccess(filePath:String){
                layoutView?.let { overlay ->
                    overlay.setVisibility(View.VISIBLE)
                    // The overlay is made visible and faded in over 200 ms, then faded out over
                    // 500 ms before it is hidden.
                    val fadeInAnimator = please(200L, com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUART_OUT)) { animate(overlay).toBe{ alpha(1.0f) } }
                    val fadeOutAnimator = fadeInAnimator
                        .thenCouldYou(500L, com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.QUART_IN)) { animate(overlay).toBe{ alpha(0.0f) } }
                    fadeOutAnimator.start()
                    fadeOutAnimator.withStartAction { overlay.setAlpha(0f)
                        overlay.setVisibility(View.VISIBLE) }
                    fadeOutAnimator.withEndAction { overlay.setVisibility(View.GONE)
                        resultCallback.onResult(true, null)
                        shareFile(filePath) }
                    // This non-local return leaves onSuccess, so the fallback below runs only when
                    // layoutView is null.
                    return
                }?:run {
                    // With no overlay, success is reported and the file is shared at once.
                    resultCallback.onResult(true, null)
                    shareFile(filePath)
                }
            }

            private fun shareFile(resultPath:String){
                LogUtils.Logger.log("onQuickShotSuccess : filePath:\t" + externalStorageDirectory.getPath() + File.separator + folderName + File.separator + fileName + ".png")
                LogUtils.Logger.log("onQuickShotSuccess : absfilePath:\t" + externalStorageDirectory.getAbsolutePath() + File.separator + folderName + File.separator + fileName + ".png")
                LogUtils.Logger.log("onQuickShotSuccess : resultPath:\t" + resultPath)
                // The shared file is <storage>/<folderName>/<fileName>.png; resultPath is only
                // logged.
                val absfilePath = externalStorageDirectory.getAbsolutePath() + File.separator + folderName + File.separator + fileName + ".png"
                var image = File(absfilePath)
                // Readable by every app, not just the owner, so the app chosen in the chooser can
                // open it.
                image.setReadable(true, false)
                var intent:Intent = Intent(Intent.ACTION_SEND)
                var shareUri:Uri? = Uri.fromFile(image)
                LogUtils.Logger.log("onQuickShotSuccess : Uri:\t " + shareUri?.path)
                LogUtils.Logger.log("onQuickShotSuccess : Uri:\t " + shareUri?.encodedPath)
                intent.setType("image/png")
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, shareUri)
                // Starts a system chooser so the user picks the receiving app.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.title_Receipt)))
            }
        })
        screenshotCapture.save();
    }
}
