/*
 * Edits one booking's memo, its text plus a horizontal strip of pictures, and saves it. onCreate
 * reads the event, employee, customer and memo from the intent extras, falling back to the
 * signed-in employee and to empty models, and fills memoItems with the stored pictures. Picking
 * adds content uris to the same list. saveMemo fills the memo fields, rebuilds imageUrlMap and
 * totalUploadCount, then either runs MemoUploadRunnable at once or starts one Storage upload per
 * new picture, each with its own listeners. The companion methods take the activity as an argument
 * so code outside the class can reach the list, the progress text and saveEvent, which is the only
 * step that sets a result and finishes.
 */
package com.lorbefen.android.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.config.storage.StorageBucket
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.EventPairCallback
import com.lorbefen.android.data.FirebaseInterface
import com.lorbefen.android.data.ReservationEvent
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.CustomerPair
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.EventPair
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Memo
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import kotlin.jvm.internal.Ref

/**
 * The memo of one booking: a text and pictures, kept at `memos/{eventKey}` (the event's memo_key
 * is its own key). New pictures are uploaded to Storage (full and thumb) first; once every picture
 * has its url the memo is written, the event is saved with its memo_key, and the screen closes
 * with RESULT_OK and MEMO_KEY, EVENT_MODEL and EVENT_KEY. Tapping a picture takes it out.
 */
class MemoActivity : BaseActivity() {

    // A picture of the memo: one already stored (imageUrl) or one picked now (uri).
    class MemoItem(val imageUrl: ImageUrl?, val uri: Uri?)

    companion object {
        /**
         * Request code of the picker opened by pickImages; onActivityResult ignores results for
         * any other code.
         */
        private const val REQ_PICK_IMAGE = 113

        /**
         * Returns the live private list, not a copy, so later picks and removals show through.
         */
        @JvmStatic
        fun getMemoItems(activity: MemoActivity): List<MemoItem> = activity.memoItems

        /**
         * Ends the busy state before the toast, which hides the spinner and enables save again so
         * the user can retry.
         */
        @JvmStatic
        fun callShowUpdateFailed(activity: MemoActivity) {
            activity.showProgress(false, null)
            ViewUtils.showToast(activity.getString(R.string.btn_Update_failed), activity)
        }

        /**
         * Shows the upload state: the percent of the current picture (when known) and how many of
         * the pictures are stored.
         */
        @JvmStatic
        fun callUpdateNotification(
            activity: MemoActivity,
            progress: Int?,
            bytesTransferred: Long?,
            totalBytes: Long?,
            doneCount: Int,
            totalCount: Int,
            bitmap: Bitmap?
        ) {
            // For example, progress 40 with 2 of 5 stored reads "2 / 5 (40%)"; a null progress
            // leaves only "2 / 5".
            val percent = progress?.let { " ($it%)" } ?: ""
            activity.showProgress(true, "$doneCount / $totalCount$percent")
        }

        @JvmStatic
        fun callCompleteNotification(activity: MemoActivity, doneCount: Int, totalCount: Int) {
            // Keeps the spinner shown and save disabled, with the counts only.
            activity.showProgress(true, "$doneCount / $totalCount")
        }

        /**
         * Gives the event the memo's key (the event key) and closes with the result.
         */
        @JvmStatic
        fun callSaveEvent(activity: MemoActivity, eventKey: String, memo: Memo) {
            // saveEvent is private; this is the way in for code outside the class.
            activity.saveEvent(eventKey, memo)
        }
    }

    /**
     * Key of each stored picture to its ImageUrl; each saveMemo clears it and refills it with the
     * stored pictures still in memoItems.
     */
    val imageUrlMap = HashMap<String, ImageUrl>()
    /**
     * Count of pictures the memo ends with, stored plus picked; it is the right-hand number of the
     * progress text.
     */
    var totalUploadCount = 0
    /**
     * Stored and picked pictures in display order; the adapter, the picker result and the
     * long-press removal all work on this one list.
     */
    private val memoItems = ArrayList<MemoItem>()

    private lateinit var event: Event
    /**
     * Serves as the memo key as well; saveMemo refuses to run while it is empty.
     */
    private var eventKey: String = ""
    private var employee: Employee = Employee()
    private var employeeKey: String = ""
    private var customer: Customer? = null
    private var customerKey: String? = null
    private var memo: Memo = Memo()
    private val itemAdapter = MemoItemAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memo)

        // A missing event becomes an empty Event, and EVENT_KEY falls back to the event's own key,
        // then to an empty string.
        event = intent.getSerializableExtra("EVENT_MODEL") as? Event ?: Event()
        eventKey = intent.getStringExtra("EVENT_KEY") ?: event.key.orEmpty()
        employee = intent.getSerializableExtra("EMPLOYEE_MODEL") as? Employee ?: App.currentEmployee.employee
        employeeKey = intent.getStringExtra("EMPLOYEE_KEY") ?: App.currentEmployee.key
        customer = intent.getSerializableExtra("CUSTOMER_MODEL") as? Customer
        customerKey = intent.getStringExtra("CUSTOMER_KEY")
        memo = intent.getSerializableExtra("MEMO_MODEL") as? Memo ?: Memo()
        // Giving the text field the caller's transition name lets a shared-element transition land
        // on it.
        intent.getStringExtra("INTENT_SHARED_ELEMENT_NAME")?.let {
            findViewById<EditText>(R.id.memo_text).transitionName = it
        }

        findViewById<EditText>(R.id.memo_text).setText(memo.txt.orEmpty())
        // Stored pictures are listed oldest first; a missing created_at counts as 0 and sorts
        // ahead of the rest.
        memo.image_urls?.values?.sortedBy { it.created_at ?: 0.0 }?.forEach { memoItems.add(MemoItem(it, null)) }

        val list = findViewById<RecyclerView>(R.id.memo_images)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = itemAdapter

        findViewById<View>(R.id.backBtn).setSafeOnClickListener { onBackPressed() }
        findViewById<View>(R.id.memo_add_image).setSafeOnClickListener {
            // The picker opens only after storage read access is granted; a refusal goes to
            // PermissionResultHandler.
            askPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
                pickImages()
            }.onDeclined(PermissionResultHandler(this))
        }
        findViewById<View>(R.id.memo_save).setSafeOnClickListener { saveMemo() }
    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets pickers that support it return several images; the chooser is
     * titled with the add-picture text.
     */
    private fun pickImages() {
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(Intent.createChooser(pick, getString(R.string.btn_Add_picture)), REQ_PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, a cancelled pick and an empty result change nothing.
        if (requestCode != REQ_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) return
        val clip = data.clipData
        // Several picks arrive in clipData, a single one may arrive only as data, so both are
        // read; new pictures go after the existing ones.
        if (clip != null) {
            for (i in 0 until clip.itemCount) memoItems.add(MemoItem(null, clip.getItemAt(i).uri))
        } else {
            data.data?.let { memoItems.add(MemoItem(null, it)) }
        }
        // The whole strip is redrawn, since several items may have been added at once.
        itemAdapter.notifyDataSetChanged()
    }

    fun showPermissionDeniedMessage() {
        ViewUtils.showToast(getString(R.string.permission_req), this)
    }

    /**
     * While shown, save is disabled, so a second save cannot start in the middle of an upload; the
     * text line shows only when there is text.
     */
    private fun showProgress(shown: Boolean, text: String?) {
        findViewById<ProgressBar>(R.id.progress).visibility = if (shown) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.memo_progress_text).apply {
            visibility = if (shown && text != null) View.VISIBLE else View.GONE
            this.text = text
        }
        findViewById<View>(R.id.memo_save).isEnabled = !shown
    }

    /**
     * Writes the text and keeps the stored pictures that were not taken out; new pictures are
     * uploaded first, and the memo is written when the last one has its url.
     */
    private fun saveMemo() {
        // Without an event key there is neither a memo path nor a storage folder, so the save ends
        // with the failure toast.
        if (eventKey.isEmpty()) {
            callShowUpdateFailed(this)
            return
        }
        // Seconds since the epoch as a Double; integer division drops the milliseconds, so
        // 1234567890123 ms becomes 1234567890.0.
        val now = (System.currentTimeMillis() / 1000).toDouble()
        memo.txt = findViewById<EditText>(R.id.memo_text).text.toString()
        // created_at is set only on the first save, while updated_at changes on every save.
        if (memo.created_at == 0.0) memo.created_at = now
        memo.updated_at = now
        memo.uid = FirebaseAuth.getInstance().currentUser?.uid.orEmpty()
        memo.salon_key = App.currentSalonPair.key
        memo.employee_key = employeeKey
        memo.event_key = eventKey

        // Rebuilt from scratch so pictures removed by long press drop out of the memo; stored
        // pictures without a key are not put in.
        imageUrlMap.clear()
        memoItems.mapNotNull { it.imageUrl }.forEach { url -> url.key?.let { imageUrlMap[it] = url } }
        // For example, 2 stored and 3 picked pictures give a first progress text of "2 / 5".
        totalUploadCount = memoItems.size

        // The key and the memo travel in shared ObjectRef holders, so every listener of every
        // upload works on the same memo object.
        val eventKeyRef = Ref.ObjectRef<String?>().apply { element = eventKey }
        val memoRef = Ref.ObjectRef<Any?>().apply { element = memo }
        val dbRef = DataService().memosRef
        showProgress(true, "${imageUrlMap.size} / $totalUploadCount")

        // Only picked items carry a uri; stored ones need no upload.
        val newItems = memoItems.filter { it.uri != null }
        // With nothing to upload, the memo step runs right away on this thread.
        if (newItems.isEmpty()) {
            MemoUploadRunnable(this, eventKeyRef, dbRef, memoRef).run()
            return
        }
        val bucket = FirebaseStorage.getInstance().getReferenceFromUrl(StorageBucket.getUrl())
        newItems.forEachIndexed { index, item ->
            val uri = item.uri!!
            // Each picture is decoded before its upload starts; if one cannot be read, the save
            // stops at that picture with the failure toast.
            val bitmap = try {
                MediaStore.Images.Media.getBitmap(contentResolver, uri)
            } catch (e: Exception) {
                LogUtils.log("MemoActivity : saveMemo : ${e.localizedMessage}")
                callShowUpdateFailed(this)
                return
            }
            // The picture's key is a fresh push key under the memos ref, or without that ref the
            // time in ms joined with the index, such as 1234567890123_2.
            val urlKey = dbRef?.push()?.key ?: "${System.currentTimeMillis()}_$index"
            // The full picture and its thumbnail sit side by side under images/memos/{eventKey},
            // both named by that key.
            val fileRef = bucket.child("images/memos/$eventKey/$urlKey.png")
            val thumbRef = bucket.child("images/memos/$eventKey/${urlKey}_thumb.png")
            val uriRef = Ref.ObjectRef<Any?>().apply { element = uri }
            // The full file is uploaded straight from its uri, while the decoded bitmap goes to
            // the listeners.
            val uploadTask = fileRef.putFile(uri)
            uploadTask.addOnProgressListener(UploadProgressListener<UploadTask.TaskSnapshot>(bitmap, this, eventKeyRef, dbRef, memoRef))
            // The continuation runs after the upload, and its Uri result reaches
            // UploadCompleteListener together with the thumb ref, the key and the index.
            uploadTask.continueWithTask(UploadContinuation<UploadTask.TaskSnapshot, Uri>(fileRef, this, eventKeyRef, dbRef, memoRef))
                .addOnCompleteListener(
                    UploadCompleteListener<Uri>(uriRef, bitmap, thumbRef, urlKey, index, this, eventKeyRef, dbRef, memoRef)
                )
        }
    }

    private fun saveEvent(eventKey: String, memo: Memo) {
        // The event key goes out as both MEMO_KEY and EVENT_KEY, because the memo is stored under
        // the event's key.
        val result = Intent()
            .putExtra("MEMO_KEY", eventKey)
            .putExtra("EVENT_KEY", eventKey)
        // If the event already points at this memo there is nothing to write, so the screen closes
        // at once with the event as it is.
        if (event.memo_key == eventKey) {
            showProgress(false, null)
            setResult(Activity.RESULT_OK, result.putExtra("EVENT_MODEL", event))
            finish()
            return
        }
        // Set before the write, so both the saved event and the fallback returned on success carry
        // the memo_key.
        event.memo_key = eventKey
        FirebaseInterface(this).saveEvent2(
            object : EventPairCallback {
                // On success the event returned by the save is preferred; on failure the screen
                // stays open with save enabled again.
                override fun onResult(result2: Boolean, eventPair: EventPair?) {
                    showProgress(false, null)
                    if (result2) {
                        setResult(Activity.RESULT_OK, result.putExtra("EVENT_MODEL", eventPair?.event ?: event))
                        finish()
                    } else {
                        callShowUpdateFailed(this@MemoActivity)
                    }
                }
            },
            this,
            App.currentSalonPair,
            EmployeePair(employeeKey, employee),
            EventPair(eventKey, event),
            customer?.let { CustomerPair(customerKey ?: event.customer_key.orEmpty(), it) },
            ReservationEvent.updated
        )
    }

    /**
     * Each picture is drawn as a 96 dp square with an 8 dp gap, read straight from memoItems so no
     * second copy has to be kept in step.
     */
    private inner class MemoItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = ViewUtils.dpToPx(96, parent.context)
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { marginEnd = ViewUtils.dpToPx(8, parent.context) }
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun getItemCount(): Int = memoItems.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = memoItems[position]
            val image = holder.itemView as ImageView
            // A picked picture loads from its uri and a stored one from its thumb url.
            Glide.with(image).load(item.uri ?: item.imageUrl?.thumb).into(image)
            // A tap shows the picture in the image viewer; a long press takes it off the memo.
            image.transitionName = "memo_image_$position"
            image.setOnClickListener {
                // The viewer gets the full url for a stored picture or the uri for a picked one;
                // the other extra is null.
                startActivity(Intent(this@MemoActivity, ImageActivity::class.java).putExtra("URL_STRING", item.imageUrl?.full)
                    .putExtra("URI_STRING", item.uri?.toString()).putExtra("INTENT_SHARED_ELEMENT_NAME", image.transitionName))
            }
            image.setOnLongClickListener {
                // The position is read at press time rather than at bind time, because earlier
                // removals shift the items; NO_POSITION means the row is already on its way out.
                val at = holder.adapterPosition
                if (at != RecyclerView.NO_POSITION) {
                    memoItems.removeAt(at)
                    notifyItemRemoved(at)
                }
                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                true
            }
        }
    }
}
