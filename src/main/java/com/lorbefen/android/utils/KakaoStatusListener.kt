/*
 * Drives a clickable layout in a SwipeDismissDialog from a Firebase value. The layout is shown
 * when the value exists, and hidden when it is missing or the read is cancelled. A click calls
 * CloudFunctionCaller.callSendPlusGuideAlimtalk. On success it clears
 * ViewUtils.permissionsPopupShowing and dismisses the dialog.
 */
package com.lorbefen.android.utils

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.widget.SwipeDismissDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class KakaoStatusListener(private val layout: ConstraintLayout,
                          private val activity: AppCompatActivity?,
                          private val roundedLayout: RoundedRelativeLayout,
                          private val DismissDialog: SwipeDismissDialog
) : ValueEventListener {
    /**
     * A cancelled read hides the layout, just as a missing value does.
     */
    override fun onCancelled(p0: DatabaseError) {
        layout.visibility = View.GONE
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        var kakaoActive = false
        if (snapshot.exists()) {
            layout.visibility = View.VISIBLE
            // Assumes an existing value is a Boolean. The flag is only logged, and the click
            // handler is wired whether it is true or false.
            kakaoActive = snapshot.value as Boolean

            LogUtils.log("employeePermissionPopup : kakaoActive : $kakaoActive")

            layout.setSafeOnClickListener {
                LogUtils.log("employeePermissionPopup : kakaoActive : $kakaoActive -> CLICKED!")

                ViewUtils.performHapticClick(it)

                // With no activity, a click only logs and gives haptic feedback, and nothing is
                // sent.
                if (activity != null) {
                    val callFunc = CloudFunctionCaller(activity)
                    callFunc.callSendPlusGuideAlimtalk(activity, roundedLayout, object : ResultCallback {
                        override fun onResult(success: Boolean, data: Any?) {
                            // Only success resets the popup flag and closes the dialog. Failure
                            // leaves the dialog open and shows a different toast.
                            if (success) {
                                ViewUtils.permissionsPopupShowing = false
                                DismissDialog.dismiss()
                                ViewUtils.showToast("\u2705", activity)
                            } else {
                                ViewUtils.showToast("\uD83D\uDE35\u200D\uD83D\uDCAB", activity)
                            }
                        }
                    })
                }
            }
        } else {
            LogUtils.log("employeePermissionPopup : kakaoActive : snapshot doesn't exist :(")
            layout.visibility = View.GONE
        }
    }
}
