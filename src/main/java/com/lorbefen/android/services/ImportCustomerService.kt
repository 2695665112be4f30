/*
 * Imports a chosen set of customers into the current salon's database one at a time, reporting
 * progress in a notification. onHandleIntent reads three aligned lists from DataHolder, posts the
 * start notification, starts the first customer and then blocks its worker thread on a
 * CountDownLatch. saveNewCustomer builds a fresh record under a pushed key. When the customer has
 * a full image, uploadImages first uploads the full and thumb images to Storage, then
 * uploadCustomer writes the record. Each successful write calls onCustomerSaved, which updates the
 * notification and starts the next customer, so saves run strictly in sequence. Completion,
 * failure or a missing salon key releases the latch, and the shared import status can be read
 * through getStatus.
 */
package com.lorbefen.android.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.config.storage.StorageBucket
import com.lorbefen.android.contactpicker.core.DataHolder
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.fcm.FirebaseMessagingService
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Salon
import com.lorbefen.android.utils.LogUtils
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.util.concurrent.CountDownLatch

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time; the list, counter
 * and latch fields are reassigned at the start of each onHandleIntent, so they hold only the
 * current import.
 */
class ImportCustomerService : IntentService("ImportCustomerService") {
    /**
     * Full list the user imported from; customers are fetched from it by position, not by
     * identity.
     */
    private var totalCustomers = ArrayList<Customer>()
    /**
     * Customers to write, in save order; its size is the denominator for every progress value.
     */
    private var customersToSave = ArrayList<Customer>()
    /**
     * savedIndexes[i] is the position in totalCustomers of customersToSave[i]; both lists must
     * have the same length and order, because onCustomerSaved reads the two at the same index.
     */
    private var savedIndexes = ArrayList<Int>()
    /**
     * Whole-number percentage from 0 to 100, recomputed before and after each write; it is the
     * value showFailure shows.
     */
    private var progress: Int = 0

    private var salonRef: DatabaseReference? = null

    private var customerRef: DatabaseReference? = null

    private var salon: Salon = Salon()

    /*
        Image upload, download 작업 Tasks
     */
    private var storage: FirebaseStorage? = null
    var fullRef: StorageReference? = null
    var thumbRef: StorageReference? = null
    private var fullTask: UploadTask? = null
    var thumbTask: UploadTask? = null

    /**
     * The same id is reused, so every start, progress, completion or failure post replaces one
     * notification.
     */
    private var notificationId = 2
    private var notificationManager: NotificationManager? = null

    /**
     * Set to customersToSave.size in onHandleIntent and used only for the progress value in
     * saveNewCustomer.
     */
    private var totalCount: Int = 0
    /**
     * Number of successful database writes; it is incremented only in uploadCustomer's success
     * listener.
     */
    var savedCount = 0

    private var builder: NotificationCompat.Builder? = null

    /**
     * Released once by completion, failure or a missing salon key; extra countDown calls on a
     * released latch have no effect, so repeated failures are harmless here.
     */
    private var finished = CountDownLatch(1)

    /**
     * Has an empty body, so its calls have no effect.
     */
    private fun onCustomerStart(savedNumber: Int, total: Int, customer: Customer) {
    }


    /**
     * On O and above, the indeterminate bar set here stays until the first showProgress. Below O,
     * the bar is switched to determinate at 0, and on N through N_MR1 the builder is rebuilt with
     * an action, vibration and lights.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun showStartNotification() {
        val channelId = FirebaseMessagingService.CONTENTS_UPLOAD_CHANNEL_ID
        builder = NotificationCompat.Builder(this, channelId)
                .setContentTitle("Acme Contents Uploading Channel")
                .setPriority(Notification.PRIORITY_MAX)
                .setContentText("For import customers..")
                .setSmallIcon(R.drawable.ic_stat_noti)
                .setColor(ContextCompat.getColor(this, R.color.bornPurple))
                .setOngoing(false)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setProgress(100, 0, true)

        // Only this branch stores notificationManager; the other show methods use it on O and
        // above, and use FirebaseMessagingService.getNotificationManager below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = notificationManager?.getNotificationChannel(channelId)
            mChannel?.importance = NotificationManager.IMPORTANCE_HIGH

            notificationManager?.notify(notificationId, builder!!.build())
        } else {
            val intent = Intent()
            val contentIntent = PendingIntent.getActivity(this, 0, intent, 0)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder = NotificationCompat.Builder(this, channelId)
                        .setPriority(NotificationManager.IMPORTANCE_HIGH)
                        .setSmallIcon(R.drawable.ic_stat_noti)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(applicationContext, R.color.bornPurple))
                        .setTicker("${getString(R.string.title_App_name)} For import customers..")
                        .setContentTitle(getString(R.string.title_App_name))
                        .setContentText("For import customers..")
                        .setOnlyAlertOnce(false)
                        .setSound(null, AudioManager.STREAM_NOTIFICATION)
                        .addAction(android.R.drawable.ic_menu_view,
                                applicationContext.getString(R.string.action_show_detail),
                                contentIntent)
                        .setLights(Color.argb(255, 233, 237, 240), 1000, 10)
                        .setContentIntent(contentIntent)
            }

            // Applies to whichever builder is in use below O: the one from above, or the one
            // rebuilt for N.
            builder?.setContentIntent(contentIntent)
            builder?.setProgress(100, 0, false)

            FirebaseMessagingService.getNotificationManager(this@ImportCustomerService).notify(notificationId, builder!!.build())
        }
    }

    /**
     * The text is the customer's name with a count, for example "name (3/10)" after the third of
     * ten saves; setOngoing(true) keeps the notification from being swiped away during the import.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun showProgress(percentage: Int, savedNumber: Int, customerPair: CustomerPair) {
        val updateContentText = "${customerPair.customer.name} (${savedNumber}/${customersToSave.size})"

        builder?.setProgress(100, percentage, false)
                ?.setContentTitle(getString(R.string.msg_customer_import_progress))?.setContentText(updateContentText)
                ?.setOngoing(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.notify(notificationId, builder!!.build())
        } else {
            FirebaseMessagingService.getNotificationManager(this@ImportCustomerService).notify(notificationId, builder?.build())
        }
    }

    /**
     * The bar is set full and the title gets the count, such as " (10/10)"; the latch is released
     * before the notification is posted.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun showCompleted(savedNumber: Int, total: Int) {
        builder?.setProgress(100, 100, false)
                ?.setContentTitle(getString(R.string.title_Added_customers) + " (${savedNumber}/${total})")?.setOngoing(false)

        status = ImportStatus.COMPLETED
        finished.countDown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.notify(notificationId, builder?.build())
        } else {
            FirebaseMessagingService.getNotificationManager(this@ImportCustomerService).notify(notificationId, builder?.build())
        }
    }

    /**
     * Keeps the bar at the last progress value, sets the status to FAIL and releases the latch. It
     * can run more than once for one customer, because both the upload continuations and the
     * complete listeners call it.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun showFailure(percentage: Int, savedNumber: Int) {
        builder?.setProgress(100, percentage, false)
                ?.setContentTitle(getString(R.string.msg_customer_import_progress_fail))
                ?.setOngoing(false)

        status = ImportStatus.FAIL
        finished.countDown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager?.notify(notificationId, builder!!.build())
        } else {
            FirebaseMessagingService.getNotificationManager(this@ImportCustomerService).notify(notificationId, builder!!.build())
        }
    }

    /**
     * Has an empty body; progress reports passed to it go nowhere, and only the log lines show
     * upload progress.
     */
    private fun onUploadProgress(totalDataIndex: Int, percentage: Int) {}
    /**
     * savedNumber is the count saved so far, which is also the 0-based index of the next customer.
     * For example, with 3 to save, savedNumber 1 leads to customersToSave[1] and savedIndexes[1],
     * and savedNumber 3 completes the import. totalDataIndex is not used here.
     */
    fun onCustomerSaved(percentage: Int, savedNumber: Int, totalDataIndex: Int, customerPair: CustomerPair) {
        LogUtils.log("onCreatedSuccess : savedNumber:${savedNumber} -> ${percentage}% : customerPair : ${customerPair.customer.name}")

        App.addUploadedCustomer(customerPair.customer.name, customerPair.key)
        showProgress(percentage, savedNumber, customerPair)
        onCustomerStart(savedNumber, customersToSave.size, customerPair.customer)

        if (savedNumber == customersToSave.size) {
            showCompleted(savedNumber, customersToSave.size)

            LogUtils.log("onCreatedSuccess : COMPLETED savedNumber:${savedNumber}/mCustomersToBeSaved:${customersToSave.size} -> ${percentage}% : customerPair : ${customerPair.customer.name}")
        } else {
            val nextCustomerToSave = customersToSave[savedNumber]
            val nextIndexInTotalCustomers = savedIndexes.get(savedNumber)
            LogUtils.log("onCreatedSuccess : NEXT savedNumber:${savedNumber}/mCustomersToBeSaved:${customersToSave.size} -> next Total index :${nextIndexInTotalCustomers} : customerToSave : ${nextCustomerToSave.name}")
            // The salon key comes from the record just saved, which saveNewCustomer filled from
            // App.getSalonPair(). If it is null, the latch is released without changing the status
            // or the notification.
            val salonKey = customerPair.customer.salon_key ?: return finished.countDown()
            // Each save starts the next from its success callback, so the chain advances only on
            // success.
            saveNewCustomer(salonKey, nextCustomerToSave, nextIndexInTotalCustomers, savedNumber)
        }
    }

    /**
     * 2. STEP2
     * 2) 고객 데이터를 DB에  업데이트 : DB 생성
     */
    private fun uploadCustomer(mDatabase: DatabaseReference, c: String, customer: Customer, b: Int) {
        // Writes the customer's fields under mDatabase/c with updateChildren. c is the pushed key,
        // and b is the position in totalCustomers, which is only logged and passed on.
        LogUtils.log("uploadNewUser : #$b -> ${customer.name}")

        // Progress before the write. For example, 2 saved of 5 gives 2 * 100 / 5 = 40.
        progress = savedCount * 100 / customersToSave.size
        customerRef = mDatabase.child(c)
        var customerMap = FireModelConverter.toMap(customer)

        // The status becomes COMPLETED before the last write's result is known; a failure
        // afterwards overwrites it with FAIL through showFailure.
        if (savedCount == customersToSave.size - 1) {
            status = ImportStatus.COMPLETED
        }

        customerRef?.updateChildren(customerMap!!)
                ?.addOnSuccessListener {
                    // For example, with 4 to save, the fourth success makes savedCount 4 and
                    // progress 100, so onCustomerSaved takes the completion branch.
                    savedCount += 1
                    progress = savedCount * 100 / customersToSave.size

                    onCustomerSaved(progress, savedCount, b, CustomerPair(c, customer))
                }
                ?.addOnFailureListener {
                    // A failed write stops the chain here; no further customer is started.
                    showFailure(progress, savedCount)
                }
    }


    /**
     * 2. STEP2
     * 1) 고객 프로필 이미지를 Storage 업로드 시작
     */
    private fun uploadImages(c: Customer, newPersonKey: String, imageFull: String, imageThumb: String, mImage: ImageUrl, mDatabase: DatabaseReference, b: Int) {
        // The parameters are copied into vars so the callbacks can reassign them. saveNewCustomer
        // passes empty strings and a new ImageUrl, and only the values built from the download
        // URLs are used.
        var imageFull: String = imageFull
        var imageThumb: String = imageThumb
        var mImage: ImageUrl = mImage

        // saveNewCustomer checks only full before calling this; a missing thumb falls back to the
        // full image path.
        val imageFullUri = Uri.parse(c.image_url!!.full)
        val imageThumbUri = Uri.parse(c.image_url!!.thumb ?: c.image_url!!.full)

        storage = FirebaseStorage.getInstance()

        // Both files go under images/customers/<newPersonKey>/profiles/ in the bucket from
        // StorageBucket.getUrl(), so a customer's images are keyed by its new database key.
        fullRef = storage?.getReferenceFromUrl(StorageBucket.getUrl())?.child("images/customers/$newPersonKey/profiles/profile.png")
        thumbRef = storage?.getReferenceFromUrl(StorageBucket.getUrl())?.child("images/customers/$newPersonKey/profiles/profile_thumb.png")

        fullTask = fullRef?.putFile(imageFullUri)
        fullTask?.addOnProgressListener { taskSnapshot ->
            val progress = taskSnapshot.bytesTransferred
            val mTotal = taskSnapshot.totalByteCount
            // Get the task progress by dividing the bytes so far by the total bytes to upload
            val taskProgress = if (mTotal == 0L) 0.0 else progress * 100.0 / mTotal.toDouble() // ie. (54512173 * 100)  / 114975184 = 47

            LogUtils.log("uploadTaskFull:$b ${c.name} -> progress:$progress/total:$mTotal")
            onUploadProgress(b, taskProgress.toInt())
        }

        // On a failed upload this continuation reports failure but still returns the download URL
        // request; the complete listener below then decides whether the customer is written, so
        // failure may be shown twice.
        val taskFull = fullTask?.continueWithTask(object : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
                    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri>? {
                        if (!task.isSuccessful) {
                            showFailure(progress, savedCount)
                        }

                        // Continue with the task to get the download URL
                        return fullRef?.downloadUrl
                    }
                })

        // Tast 중하나라도 실패하면 새로운 고객 추가에 실패
        taskFull?.addOnCompleteListener { taskFull ->
            if (taskFull.isSuccessful) {
                // The full image's download URL is kept for the thumb callback; the thumb upload
                // starts only after it is obtained, so the two uploads never run at the same time.
                val downloadUriFull = taskFull.result
                LogUtils.log("Full Success -> $downloadUriFull")
                // imageThumbUri is the full image's path when the customer had no thumb, so the
                // same file can be uploaded twice.
                thumbTask = thumbRef?.putFile(imageThumbUri)
                thumbTask?.continueWithTask(object : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
                            override fun then(taskThumb: Task<UploadTask.TaskSnapshot>): Task<Uri>? {
                                if (!taskThumb.isSuccessful) {
                                    showFailure(progress, savedCount)
                                }
                                return thumbRef?.downloadUrl
                            }
                        })
                        ?.addOnCompleteListener { taskThumb ->
                            if (taskThumb.isSuccessful) {
                                val downloadUriThumb = taskThumb.result
                                imageFull = downloadUriFull.toString()
                                imageThumb = downloadUriThumb.toString()
                                // A new ImageUrl holding the Storage download URLs replaces the
                                // paths in c.image_url, so the record stores those URLs rather
                                // than the paths given by the user.
                                mImage = ImageUrl()
                                mImage.full = imageFull
                                mImage.thumb = imageThumb
                                LogUtils.log("Upload Full completed. : " + downloadUriFull.toString() + "\t imageFull : $imageFull")
                                LogUtils.log("Upload Thumb completed. : " + downloadUriThumb.toString() + "\t imageThumb : $imageThumb")
                                (c as? Customer ?: return@addOnCompleteListener).image_url = mImage
                                // Only a non-empty key leads to the database write; otherwise
                                // execution falls through to showFailure.
                                if (newPersonKey.isNotEmpty()) {
                                    uploadCustomer(mDatabase, newPersonKey, c, b)
                                    return@addOnCompleteListener
                                }
                            }
                            // Reached when the thumb chain fails or the key is empty.
                            showFailure(progress, savedCount)
                        }
            } else {
                showFailure(progress, savedCount)
            }
        }
    }

    /* END STEP2 */

    private fun saveNewCustomer(salonKey: String, customerModel: Customer, indexFromTotalCustomers: Int, index: Int) {
        // Copies selected fields of customerModel into a new Customer under a key pushed from
        // salonRef, then either uploads images first or writes the record at once. The key is
        // generated on the client by push(), and the !! makes a missing key throw.
        salonRef = DataService().customerNodeChildRef(salonKey)
        var customer: Customer = Customer()

        val customerKey: String = salonRef?.push()?.key!!
        var mImage: ImageUrl = ImageUrl()
        var phone: String? = null
        var nationalPhone: String? = null
        var fund: Double? = null

        // The phone is kept only when national_phone is also present. For example, phone set with
        // national_phone empty stores neither, while national_phone set with phone empty stores
        // only national_phone.
        if (!customerModel.phone.isNullOrEmpty()) {
            phone = customerModel.phone
        }
        if (customerModel.national_phone.isNullOrEmpty()) {
            phone = null
        } else {
            nationalPhone = customerModel.national_phone
        }

        if (customerModel.fund != null) {
            fund = customerModel.fund
        }

        customer.phone = phone
        customer.national_phone = nationalPhone
        customer.name = customerModel.name
        customer.image_url = customerModel.image_url
        customer.is_removed = customerModel.is_removed
        customer.fund = fund
        customer.email = customerModel.email
        // Creation time in whole seconds stored as a Double; for example, 1700000000123 ms becomes
        // 1700000000.0.
        customer.created_at = ((System.currentTimeMillis() / 1000)).toDouble()
        // Taken from App rather than the salonKey parameter; onCustomerSaved later reads this
        // field to find the salon key for the next customer.
        customer.salon_key = App.getSalonPair().key
        customer.key = customerKey
        LogUtils.log("writeNewCustomer : indexFromTotalCustomers : $indexFromTotalCustomers ::::: Salon: $salonKey \t -> Customer : $customerKey")
        // For example, index 1 of 4 gives 25; this value is only used if the save fails before a
        // write.
        progress = (index * 100.0 / totalCount).toInt()

        // A non-empty full path sends the customer through the image upload; customer.image_url
        // still holds those paths until the upload callbacks replace it.
        if (customerModel.image_url != null && !customerModel.image_url?.full.isNullOrEmpty()) {
            /**
             * Firebase Storage 에 올릴 고객 이미지가 있는 경우
             */
            uploadImages(customer, customerKey, "", "", mImage, salonRef!!, indexFromTotalCustomers)
            return
        }

        if (customerModel.image_url !== null) {
            if (!customerModel.image_url?.full.isNullOrEmpty()
                    && !customerModel.image_url?.thumb.isNullOrEmpty()) {
                val modelFull = customerModel.image_url!!.full
                val modelThumb = customerModel.image_url!!.thumb

                mImage = ImageUrl()
                mImage.full = modelFull
                mImage.thumb = modelThumb
                customer.image_url = mImage
            }
        }

        /**
         * Firebase Storage 에 올릴 고객 이미지가 없는 경우 DB만 생성
         */
        if (customerKey.isNotEmpty()) {
            // With no image to upload, the customer goes straight to the database write.
            onUploadProgress(indexFromTotalCustomers, 100)
            uploadCustomer(salonRef!!, customerKey, customer, indexFromTotalCustomers)
        } else {
            // An empty pushed key ends the import as a failure, with the progress from this step.
            showFailure(progress, index)
        }
    }

    /**
     * Runs on the IntentService worker thread and returns only after the latch is released, or at
     * once when the salon key is empty.
     */
    override fun onHandleIntent(workIntent: Intent?) {
        // The lists are passed through DataHolder rather than the Intent extras; all three
        // must be stored under these keys before the service starts, or the casts fail.
        val totalDataList: List<Customer> = DataHolder.getParcelableList("INTENT_IMPORT_CUSTOMER_TOTAL_LIST") as ArrayList<Customer>

        // Both casts require DataHolder to hold ArrayList instances; any other list type throws
        // here.
        totalCustomers = totalDataList as ArrayList<Customer>
        customersToSave = DataHolder.getParcelableList("INTENT_IMPORT_CUSTOMER_TO_SAVE_LIST") as ArrayList<Customer>
        savedIndexes = DataHolder.getParcelableList("INTENT_IMPORT_CUSTOMER_INDEX_LIST_IN_TOTAL") as ArrayList<Int>

        salon = App.getSalonPair().salon
        // Resetting the counter and latch here lets a second import start from zero instead of
        // continuing the previous counts.
        savedCount = 0
        finished = CountDownLatch(1)
        totalCount = customersToSave.size

        showStartNotification()

        var newCustomer: Customer? = null
        // Throws if savedIndexes is empty. The first customer is read from totalCustomers through
        // its index, which is the same element as customersToSave[0] when the lists are aligned.
        val firstCustomerToBeSavedIndex = savedIndexes.get(0)
        newCustomer = totalCustomers[firstCustomerToBeSavedIndex]

        onUploadProgress(firstCustomerToBeSavedIndex, 0)
        onCustomerStart(savedCount, totalCount, newCustomer)

        // An empty salon key returns before the status becomes IMPORTING and without waiting,
        // leaving the start notification showing.
        val salonKey = App.getSalonPair().key.ifEmpty { return }
        status = ImportStatus.IMPORTING
        // The rest of the chain runs in Firebase callbacks on the main thread; onHandleIntent
        // waits on its worker thread until the chain completes or fails before the IntentService
        // stops itself. Waiting on the main thread would block those callbacks.
        saveNewCustomer(salonKey, newCustomer, firstCustomerToBeSavedIndex, savedCount)
        if (Looper.myLooper() != Looper.getMainLooper()) finished.await()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.log("ImportCustomerService : onDestroy : $status")
    }

    /**
     * If the user removes the app's task during an import, the import is marked failed, which also
     * releases the latch, before the service stops itself.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        LogUtils.log("ImportCustomerService : onTaskRemoved : $status")
        if (status == ImportStatus.IMPORTING) {
            showFailure(progress, savedCount)
        }

        stopSelf()
    }

    companion object {
        /**
         * Kept in the companion, so it is shared by all instances and survives the service being
         * destroyed; it starts as COMPLETED until an import begins.
         */
        private var status: ImportStatus? = ImportStatus.COMPLETED

        /**
         * Read from outside the service to check whether an import is in progress, finished or
         * failed.
         */
        fun getStatus(): ImportStatus? {
            return status
        }

        enum class ImportStatus {
            IMPORTING,
            COMPLETED,
            FAIL
        }
    }
}
