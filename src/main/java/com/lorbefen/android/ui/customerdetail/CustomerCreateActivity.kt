package com.lorbefen.android.ui.customerdetail

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.config.storage.StorageBucket
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.utils.CustomerCreateArgs
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.github.florent37.kotlin.pleaseanimate.please
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * The one editor for customers and staff. Customer modes: constants.CREATE_MODE (new customer) and
 * MODE_EDIT. Staff modes: employeeMode (new employee, refused at the salon's max_employee_count),
 * editSelfMode (the logged employee) and editEmployeeMode (another employee). It edits the name,
 * the phone (through PhoneVerificationActivity, which refuses a number another customer or
 * employee of the salon has), the memo (customers only) and the photo (full image and thumbnail
 * under images/customers/{key}/profiles/). It saves to salon_customers/{salon}/{key} or
 * salon_employees/{salon}/{key} and returns RESULT_OK with RESULT_CUSTOMER_EDIT_OK (the Customer
 * or Employee) and RESULT_CUSTOMER_KEY_EDIT_OK (its key).
 */
class CustomerCreateActivity : BaseActivity() {

    companion object {
        const val MODE_EDIT = "MODE_EDIT"
        const val employeeMode = "MODE_EMPLOYEE"
        const val editSelfMode = "MODE_EDIT_SELF"
        const val editEmployeeMode = "MODE_EDIT_EMPLOYEE"
        private const val REQUEST_PHONE = 234
        private const val REQUEST_PICK_IMAGE = 235
        private const val FULL_IMAGE_SIZE = 1080
        private const val THUMB_IMAGE_SIZE = 200

        /**
         * Writes the person under ref/{key} and closes the editor with the result. ref is
         * salon_customers/{salon} for a customer (isEmployee false) or salon_employees/{salon} for an
         * employee; label is the message shown once the record is stored.
         */
        @JvmStatic
        fun saveProfileRecord(activity: CustomerCreateActivity, ref: DatabaseReference, isEmployee: Boolean, key: String?, target: Any, label: String?) {
            if (key.isNullOrEmpty()) {
                activity.onSaveFailed()
                return
            }
            (target as? Customer)?.key = key
            (target as? Employee)?.key = key
            LogUtils.log("CustomerCreateActivity : saveProfileRecord : isEmployee:$isEmployee -> ${ref.child(key)}")
            ref.child(key).updateChildren(FireModelConverter.toMap(target))
                .addOnSuccessListener {
                    if (target is Customer && activity.isNewPerson()) App.logCustomerRegistered(target.name, key)
                    // The logged employee's own record is what the app shows as the current user.
                    if (target is Employee && activity.mode == editSelfMode) App.setLoggedEmployee(target, key)
                    val intent = Intent()
                    intent.putExtra("RESULT_CUSTOMER_EDIT_OK", target as Serializable)
                    intent.putExtra("RESULT_CUSTOMER_KEY_EDIT_OK", key)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.showToastMessage(label ?: activity.getString(R.string.btn_Update_succeed))
                    activity.supportFinishAfterTransition()
                }
                .addOnFailureListener { activity.onSaveFailed() }
        }

        /** The locally scaled thumbnail of the picked photo, or null when no photo was picked. */
        @JvmStatic
        fun getThumbFilePath(activity: CustomerCreateActivity): Uri? {
            val file = File(activity.cacheDir, "profile_thumb.png")
            return if (file.exists()) Uri.fromFile(file) else null
        }
    }

    /** The mode strings PhoneVerificationActivity tells the staff modes by (EDIT_PERSON_TYPE). */
    object constants {
        const val CREATE_MODE = "MODE_CREATE"
        fun deleteKey(): String = editSelfMode
        fun cropKey(): String = editEmployeeMode
        fun cancelKey(): String = employeeMode
    }

    var mode: String = constants.CREATE_MODE
        private set
    private var customer: Customer = Customer()
    private var employee: Employee = Employee()
    private var personKey: String? = null
    private var salonKey: String = ""
    private var phoneLocal: String? = null
    private var phoneIntl: String? = null
    private var isPhotoPicked = false
    private var isPhotoRemoved = false
    private lateinit var mGlideRequestManager: RequestManager
    private val viewCache = HashMap<Int, View?>()

    fun isEmployeeMode(): Boolean = mode == employeeMode || mode == editSelfMode || mode == editEmployeeMode

    fun isNewPerson(): Boolean = mode == constants.CREATE_MODE || mode == employeeMode

    fun findCachedViewById(id: Int): View? = viewCache.getOrPut(id) { findViewById(id) }

    fun showToastMessage(message: String) {
        toast(message)
    }

    fun showPermissionDeniedMessage() {
        toast(getString(R.string.permission_deny_desc))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_create)
        mGlideRequestManager = Glide.with(this)

        val args = CustomerCreateArgs.fromIntent(intent)
        mode = args.createType
        salonKey = App.getCurrentSalonPair().key
        if (args.statusBarColor != 0) window.statusBarColor = args.statusBarColor
        args.customer?.let { customer = it }
        args.employee?.let { employee = it }
        personKey = when (mode) {
            MODE_EDIT -> customer.key
            editSelfMode -> employee.key ?: App.loggedEmployeePair.key
            editEmployeeMode -> employee.key
            else -> null
        }
        LogUtils.log("CustomerCreateActivity : mode : $mode key : $personKey salonKey : $salonKey")

        val profileImage = findViewById<CircleImageView>(R.id.profile_image)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !args.sharedElementName.isNullOrEmpty()) {
            profileImage.transitionName = args.sharedElementName
        }
        val imageBytes = args.byteArray
        val thumb = if (isEmployeeMode()) employee.image_url?.thumb else customer.image_url?.thumb
        when {
            imageBytes != null && imageBytes.isNotEmpty() ->
                profileImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size))
            !thumb.isNullOrEmpty() -> mGlideRequestManager.load(thumb).into(profileImage)
            else -> profileImage.setImageResource(
                if (isEmployeeMode()) R.drawable.ic_person_container_designer else R.drawable.ic_person_container)
        }

        findViewById<TextView>(R.id.toolbarTitle).text = getString(when (mode) {
            MODE_EDIT -> R.string.title_Edit_customer
            employeeMode -> R.string.title_New_employee
            editSelfMode -> R.string.title_Edit_profile
            editEmployeeMode -> R.string.title_Edit_employee
            else -> R.string.title_New_customer
        })
        TextStyler(null, FontWeight.SEMI_BOLD, findViewById<TextView>(R.id.toolbarTitle))

        findViewById<EditText>(R.id.create_name).setText(if (isEmployeeMode()) employee.name else customer.name)
        findViewById<TextView>(R.id.create_phone).text =
            (if (isEmployeeMode()) employee.phone else customer.national_phone ?: customer.phone) ?: ""
        if (isEmployeeMode()) {
            findViewById<View>(R.id.memo_layout).visibility = View.GONE
        } else {
            findViewById<EditText>(R.id.create_memo).setText(customer.about ?: "")
        }

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener { supportFinishAfterTransition() }
        findViewById<View>(R.id.phone_layout).setSafeOnClickListener { openPhoneVerification() }
        profileImage.setSafeOnClickListener { askPhoto() }
        profileImage.setOnLongClickListener {
            confirmRemovePhoto()
            true
        }
        findViewById<View>(R.id.save_btn_layout).setSafeOnClickListener { save() }

        // The progress overlay starts hidden and covers the form while a save runs.
        val progress = findCachedViewById(R.id.progress) as ConstraintLayout
        progress.visibility = View.GONE
        please(0L) { animate(progress).toBe(ZeroAlphaInitializer) }.start()
    }

    private fun openPhoneVerification() {
        val intent = Intent(this, PhoneVerificationActivity::class.java)
        intent.putExtra("EDIT_PERSON_TYPE", mode)
        if (mode == constants.deleteKey()) {
            intent.putExtra("FOR_REQUEST_EMPLOYEE", employee)
            intent.putExtra("FOR_REQUEST_EMPLOYEE_KEY", personKey)
        }
        startActivityForResult(intent, REQUEST_PHONE)
    }

    private fun askPhoto() {
        // Picking through the system chooser needs no storage permission from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickPhoto()
            return
        }
        askPermission(Manifest.permission.READ_EXTERNAL_STORAGE) {
            pickPhoto()
        }.onDeclined(PermissionRequestHandler(this))
    }

    private fun pickPhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGE)
    }

    private fun confirmRemovePhoto() {
        val current = if (isEmployeeMode()) employee.image_url else customer.image_url
        if (current == null && !isPhotoPicked) return
        MaterialDialog(this).show {
            message(R.string.msg_Delete_profile_photo)
            positiveButton(R.string.btn_Delete) {
                isPhotoPicked = false
                isPhotoRemoved = true
                File(cacheDir, "profile.png").delete()
                File(cacheDir, "profile_thumb.png").delete()
                this@CustomerCreateActivity.findViewById<CircleImageView>(R.id.profile_image).setImageResource(
                    if (isEmployeeMode()) R.drawable.ic_person_container_designer else R.drawable.ic_person_container)
            }
            negativeButton(R.string.btn_Cancel, click = DismissDialogBlock)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_PHONE -> {
                phoneLocal = data.getStringExtra("INTENT_PHONE_LOCAL")
                phoneIntl = data.getStringExtra("INTENT_PHONE_INTL")
                findViewById<TextView>(R.id.create_phone).text = phoneLocal ?: ""
                LogUtils.log("CustomerCreateActivity : phone : $phoneLocal -> $phoneIntl")
            }
            REQUEST_PICK_IMAGE -> {
                val uri = data.data ?: return
                try {
                    val source = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
                    writeScaled(source, FULL_IMAGE_SIZE, File(cacheDir, "profile.png"))
                    writeScaled(source, THUMB_IMAGE_SIZE, File(cacheDir, "profile_thumb.png"))
                    isPhotoPicked = true
                    isPhotoRemoved = false
                    findViewById<CircleImageView>(R.id.profile_image).setImageBitmap(source)
                } catch (e: Exception) {
                    LogUtils.log("CustomerCreateActivity : image : " + e.localizedMessage)
                    showToastMessage(getString(R.string.btn_Update_failed))
                }
            }
        }
    }

    /** Scales the bitmap so that its longer side is at most maxSize and stores it as PNG. */
    private fun writeScaled(source: Bitmap, maxSize: Int, file: File) {
        val ratio = Math.min(1f, maxSize.toFloat() / Math.max(source.width, source.height))
        val scaled = Bitmap.createScaledBitmap(source, Math.max(1, (source.width * ratio).toInt()), Math.max(1, (source.height * ratio).toInt()), true)
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun save() {
        val name = findViewById<EditText>(R.id.create_name).text.toString().trim()
        if (name.isEmpty()) {
            showToastMessage(getString(R.string.msg_Enter_name_first))
            return
        }
        if (salonKey.isEmpty()) {
            showToastMessage(getString(R.string.btn_Update_failed))
            return
        }
        showProgress(true)
        if (mode == employeeMode) {
            checkEmployeeCapacity { save(name) }
        } else {
            save(name)
        }
    }

    /** A new employee only while the salon's active employees are fewer than max_employee_count. */
    private fun checkEmployeeCapacity(onFree: () -> Unit) {
        val maxCount = App.getCurrentSalonPair().salon.max_employee_count
        DataService().salonEmployeesRef(salonKey).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val activeCount = dataSnapshot.children.count { it.child("is_removed").value != true }
                LogUtils.log("CustomerCreateActivity : employees : $activeCount / $maxCount")
                if (activeCount < maxCount) {
                    onFree()
                } else {
                    showProgress(false)
                    showToastMessage(getString(R.string.msg_License_support_d_employee_more, maxCount))
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                onSaveFailed()
            }
        })
    }

    private fun save(name: String) {
        val customerRef = DataService().salonCustomersRef(salonKey)
        val employeeRef = DataService().salonEmployeesRef(salonKey)
        val ref = if (isEmployeeMode()) employeeRef else customerRef
        // Only a new person gets a new key; an edit without a key fails instead of adding a record.
        val key = if (isNewPerson()) personKey ?: ref.push().key else personKey
        personKey = key

        val target: Any
        if (isEmployeeMode()) {
            employee.name = name
            if (phoneIntl != null) employee.phone = phoneIntl
            if (isPhotoRemoved) employee.image_url = null
            target = employee
        } else {
            customer.name = name
            if (phoneIntl != null) {
                customer.phone = phoneIntl
                customer.national_phone = phoneLocal
            }
            customer.about = findViewById<EditText>(R.id.create_memo).text.toString()
            if (isPhotoRemoved) customer.image_url = null
            if (isNewPerson()) {
                customer.salon_key = salonKey
                customer.is_removed = false
                customer.created_at = (System.currentTimeMillis() / 1000).toDouble()
            }
            target = customer
        }
        if (isPhotoRemoved && key != null) deleteStoredPhoto(key)

        val label = getString(R.string.btn_Update_succeed)
        val thumbPath = getThumbFilePath(this)
        if (!isPhotoPicked || thumbPath == null || key == null) {
            saveProfileRecord(this, ref, isEmployeeMode(), key, target, label)
            return
        }

        // Full image first; UploadFullCompleteListener then uploads the thumbnail and saves.
        val bucket = FirebaseStorage.getInstance().getReferenceFromUrl(StorageBucket.getUrl())
        val fullRef = bucket.child("images/customers/$key/profiles/profile.png")
        val thumbRef = Ref.ObjectRef<StorageReference>()
        thumbRef.element = bucket.child("images/customers/$key/profiles/profile_thumb.png")
        val fullUrl = Ref.ObjectRef<String>()
        fullUrl.element = ""
        val thumbUrl = Ref.ObjectRef<String>()
        thumbUrl.element = ""
        val imageUrl = Ref.ObjectRef<ImageUrl>()
        imageUrl.element = ImageUrl()
        fullRef.putFile(Uri.fromFile(File(cacheDir, "profile.png")))
            .continueWithTask(Continuation<UploadTask.TaskSnapshot, Task<Uri>> { fullRef.downloadUrl })
            .addOnCompleteListener(UploadFullCompleteListener(this, thumbRef, fullUrl, thumbUrl, imageUrl,
                target, key, customerRef, label, employeeRef))
    }

    /** Deletes the stored photo files of the person; a missing file is only logged. */
    private fun deleteStoredPhoto(key: String) {
        val bucket = FirebaseStorage.getInstance().getReferenceFromUrl(StorageBucket.getUrl())
        listOf("profile.png", "profile_thumb.png").forEach { fileName ->
            val fileRef = bucket.child("images/customers/$key/profiles/$fileName")
            val callback = com.lorbefen.android.utils.ResultCallback { success, _ ->
                LogUtils.log("CustomerCreateActivity : delete $fileName : $success")
            }
            fileRef.delete()
                .addOnSuccessListener(DeleteFileSuccessListener(fileRef, callback))
                .addOnFailureListener(DeleteFileFailureListener(callback))
        }
    }

    private fun showProgress(isShown: Boolean) {
        val progress = findCachedViewById(R.id.progress) as ConstraintLayout
        progress.isEnabled = isShown
        if (isShown) progress.visibility = View.VISIBLE
        please(200L, AccelerateDecelerateInterpolator()) {
            animate(progress).toBe(if (isShown) ShowAlphaBlock else HideAlphaBlock)
        }.apply {
            start()
            withEndAction { if (!isShown) progress.visibility = View.GONE }
        }
    }

    fun onSaveFailed() {
        showProgress(false)
        showToastMessage(getString(R.string.btn_Update_failed))
    }
}
