/*
 * Reads a one-time popup card from a database snapshot and launches the popup activity with it
 * when an activity is present and the card's language matches the device language. A missing
 * snapshot, a conversion error, a null activity or a language mismatch all end without launching
 * anything. Of these, only the null activity ends without a log line.
 */
package com.lorbefen.android.ui

import androidx.appcompat.app.AppCompatActivity
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.OneTimePopCard
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.PopupOnetimeActivityArgs
import com.lorbefen.android.utils.getDeviceLanguageCode2
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class PopupSnapshotListener(val activity: AppCompatActivity?) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        var popup = OneTimePopCard()
        if (dataSnapshot.exists()) {
            LogUtils.logger.log(message = "SalonMainActivity : checkPopup() : get snapshot !")
            try {
                popup = FireModelConverter.fromSnapshot(dataSnapshot, OneTimePopCard::class.java) as OneTimePopCard
                LogUtils.logger.log(message = "SalonMainActivity : checkPopup : ${popup.title}")

                // This check comes after conversion, so the card's title is still logged when
                // there is no activity to launch from.
                activity ?: return

                // Check understandble language only!
                if (popup.language_code != getDeviceLanguageCode2()) {
                    LogUtils.logger.log(message = "SalonMainActivity : checkPopup() : ${popup.language_code} != ${getDeviceLanguageCode2()}")
                    return
                }

                PopupOnetimeActivityArgs(popup).start(activity)
            } catch(e: Exception) {
                LogUtils.logger.log(message =  "SalonMainActivity : checkPopup() EXCEPTION: ${e.localizedMessage} ")
            }
        } else {
            LogUtils.logger.log(message =  "SalonMainActivity : checkPopup() : snapshot doesn't EXIST 😩")
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        LogUtils.logger.log(message =  "SalonMainActivity: checkPopup() : onCancelled")
    }
}
