/*
 * Runs the onboarding screen where a signed-in user enters a name and phone number and can pick a
 * profile picture, and then saves a User record to Firebase. The phone number is either read from
 * the device once READ_PHONE_STATE is granted, or checked through SMSVerificationActivity (request
 * 222), whose OK result calls submitProfile. A picked image goes through the crop activity and is
 * saved as two temp PNGs, one full size and one 120x120 thumbnail; submitProfile uploads both to
 * Firebase Storage before writing the user under users/<uid>. The fields phoneVerified,
 * phoneNumber, fullImageUri, thumbImageUri and user are shared between the UI callbacks and decide
 * which branch register and save take. If a "USER_MODEL" extra was passed in, saving returns the
 * updated user as the result; otherwise the flow continues to SalonNewJoinActivity.
 */
package com.lorbefen.android.ui.activity

import com.lorbefen.android.utils.ViewUtils.animateStatusBarColor
import com.github.florent37.runtimepermission.kotlin.askPermission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.system.ErrnoException
import android.telephony.TelephonyManager
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.config.storage.StorageBucket
import com.lorbefen.android.data.DataService
import com.lorbefen.android.decoration.picker.ImagePicker
import com.lorbefen.android.profile.User
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.ui.login.SMSVerificationActivity
import com.lorbefen.android.ui.login.SalonNewJoinActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.dpToPx
import com.lorbefen.android.utils.getColorCompat
import com.lorbefen.android.utils.getNavigationBarHeight
import com.lorbefen.android.utils.getStatusBarHeight
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.setViewVisibilityAnimated
import com.lorbefen.android.utils.toast
import com.lorbefen.android.utils.toggleKeyboard
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.storage.FirebaseStorage
import com.skydoves.transformationlayout.TransformationLayout
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_onboarding.*

class OnBoardingActivity : BaseActivity() {

    // Content URI of the cropped full-size PNG from saveTempImage. submitProfile uploads new
    // images only when both this and thumbImageUri are non-null; otherwise it keeps the passed-in
    // model's image_url.
    private var fullImageUri: Uri? = null
    // Content URI of the 120x120 scaled copy of the same crop, stored as profile_thumb.png in
    // Storage.
    private var thumbImageUri: Uri? = null
    // Set in onActivityResult to the crop result URI when storage or camera permissions are
    // missing; the bitmap is then not processed on that pass.
    private var pendingCropUri: Uri? = null
    private var employee = Employee()
    private var userImage = ImageUrl()
    // True only after loadPhoneNumber read the number from the device. Together with phoneNumber
    // it lets bindRegisterButton skip SMS verification. The import button, the cancel choice in
    // the permission dialog and a failed read all reset both fields.
    private var phoneVerified: Boolean = false
    private var phoneNumber: String = ""
    // Model taken from the "USER_MODEL" extra. Whether it is non-null decides if saveUser returns
    // a result and finishes or goes on to salon join; it also supplies the old image_url when no
    // new picture was picked.
    private var user: User? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_conversations, menu)
        return true
    }

    // Must be assigned in onCreate before the posted image load below uses it.
    lateinit var mGlideRequestManager: RequestManager

    public fun getUserModel(): User? {
        return user
    }

    public fun showRegisterFailed() {
        showSnackbar(getString(R.string.msg_registered_failed))
    }

    // Called by saveUser when no model was passed in. getCurrentUid asserts a signed-in Firebase
    // user, so this needs one.
    public fun completeRegistration(user: User) {
        showSnackbar(getString(R.string.btn_Update_succeed))
        user.uid = getCurrentUid()
        goToSalonJoin(getCurrentUid(), user);
    }

    public fun setUser(user: User?) {
        this.user = user

    }

    // Static reference to the live activity. It is set in onCreate and cleared in onDestroy, so
    // getInstance returns null before creation and after destruction.
    companion object {
        private var instance: OnBoardingActivity? = null
        fun getInstance(): OnBoardingActivity? {
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        instance = this

        // Top padding equal to the status bar height keeps the scroll content below the status bar
        // when drawing edge to edge.
        this.nestedScrollView.setPadding(0, getStatusBarHeight(this), 0, 0)

        //....edge-to-edge application custom padding
        val horizontalSpace: Int = dpToPx(16, this)
        // Example: 16dp at density 2 is 32px on each side, and the bottom gets 32px plus the
        // navigation bar height.
        val parentLayout: LinearLayout = this.contentLayout
        parentLayout.setPadding(
            horizontalSpace, horizontalSpace, horizontalSpace,
            horizontalSpace + getNavigationBarHeight(this)
        )

        this.supportActionBar?.elevation = 0F
        val statusBarColor: Int = getColorCompat(this, R.color.backgroundWhite)
        animateStatusBarColor(window, null, statusBarColor, 300)

        mGlideRequestManager = Glide.with(this)

        // The cast throws if the extra is not a User. The name field is prefilled from the model.
        if (intent.hasExtra("USER_MODEL")) {
            user = intent.getSerializableExtra("USER_MODEL") as User
            owner_name.setText(user!!.name)

            if (user?.image_url != null) {
                // The load runs only when the model's thumb URL is non-empty. post defers it until
                // the view has been attached.
                if (!user?.image_url?.let { it.thumb }.isNullOrEmpty()) {
                    create_customer_image.post {
                        val options: RequestOptions =
                            RequestOptions()
                                .dontAnimate()
                                .placeholder(R.drawable.ic_person_container_designer)
                                .error(R.drawable.ic_person_container_designer)
                        // Load the image using Glide
                        mGlideRequestManager
                            .load(getUserModel()?.image_url?.let { it.full })
                            .apply(options)
                            .listener(object : RequestListener<Drawable?> {
                                // Both callbacks resume the postponed enter transition, so it
                                // starts whether or not the image loads. Returning false lets
                                // Glide place the error drawable or the resource itself.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    supportStartPostponedEnterTransition()
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable?>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    supportStartPostponedEnterTransition()
                                    return false
                                }
                            })
                            .into(this.create_customer_image)
                    }
                }
            }
        }

        // Each listed view is handed to TextStyler; only poptip_title gets FontWeight.TITLE.
        TextStyler(null, null, onboarding_make_user_phone_desc)
        TextStyler(null, null, onboarding_make_user_desc)
        TextStyler(null, null, poptip_title_sml)
        TextStyler(null, FontWeight.TITLE, poptip_title)
        TextStyler(null, null, poptip_body_content)
        TextStyler(null, null, updateButtonText)
        TextStyler(null, null, sms_req_button)

        LogUtils.log("OnBoardingActivity : ")
        // After a device-read number has locked the field, this unlocks it and clears the verified
        // state, so registering will again require SMS verification. The button then hides itself.
        importButton.setSafeOnClickListener {
            if (!input_phone.isEnabled) {
                input_phone.setEnabled(true)
                phoneVerified = false
                phoneNumber = ""
                importButton.setVisibility(View.GONE)
            }
        }

        // Binds the morph so that startTransform in alignExpandIcon opens the card and
        // finishTransform closes it again.
        val root_layout: TransformationLayout = transformationLayout
        val bottom_sheet: ConstraintLayout = myCardView
        root_layout.bindTargetView(bottom_sheet);



        // Without the permission, tempBtn opens the explanation popup. With it, the field is
        // enabled and the number is read at once.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //... permission is not granted yet
            tempBtn.setSafeOnClickListener {
                tempBtn.setVisibility(View.GONE)
                toggleKeyboard(false, it)
                alignExpandIcon()
            }
        } else {
            //... permission is already granted, read the phone number
            onboarding_make_user_desc.setVisibility(View.GONE)
            input_phone.setEnabled(true)
            input_phone.setFocusableInTouchMode(true)
            loadPhoneNumber()
        }

        sms_req_button.setSafeOnClickListener {
            // Closes the popup without asking for the permission, leaving manual entry followed by
            // SMS verification.
            transformationLayout.finishTransform()
        }
        updateButtonText.setSafeOnClickListener {
            transformationLayout.finishTransform()
            // Closes the popup and asks for READ_PHONE_STATE; when granted, loadPhoneNumber fills
            // and locks the field.
            askPermission(
                *
                arrayOf(Manifest.permission.READ_PHONE_STATE)
            ) {
                loadPhoneNumber()
            }.onDeclined { e ->
                // check for permanent denial of permission
                if (e.hasForeverDenied()) {
                    MaterialDialog(
                        this@OnBoardingActivity,
                        BottomSheet(LayoutMode.WRAP_CONTENT)
                    )
                        .show {
                            this@OnBoardingActivity.setTheme(R.style.AppTheme_Custom)
                            cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                            title(R.string.permission_req)
                            message(R.string.permission_phone_req)
                            positiveButton(R.string.btn_Open_setting) {
                                e.goToSettings()
                            }
                            negativeButton(R.string.btn_Cancel)
                            {
                                it.dismiss()
                                phoneVerified = false
                                phoneNumber = ""
                                this@OnBoardingActivity.checked.setVisibility(View.GONE)
                            }
                            lifecycleOwner(this@OnBoardingActivity)
                            show()
                        }
                }
            }
        }

        bindRegisterButton()

        // While the number counts as verified, any validity change hides the check mark and shows
        // importButton. Otherwise the check mark simply follows validity.
        input_phone.setOnValidityChange { view, isValid ->
            if (phoneVerified) {
                checked.setVisibility(View.GONE)
                importButton.setVisibility(View.VISIBLE)
            } else {
                if (isValid) {
                    checked.setVisibility(View.VISIBLE)
                } else {
                    checked.setVisibility(View.GONE)
                }
            }
        }
        create_customer_image.setSafeOnClickListener {
            requestStoragePermissions()
        }
    }

    private fun showPermissionDenied() {
        showToast(getString(R.string.permission_deny_desc))
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtils.log("onRestoreInstanceState : START ")
    }

    override fun onDestroy() {
        instance = null
        super.onDestroy()
    }

    // Starts the popup morph, then sets the icon's bottom margin to the container height minus
    // half the icon height. Example: a 200px container and a 48px icon give 200 - 24 = 176px. Both
    // heights come from the last measure pass.
    private fun alignExpandIcon() {
        this.transformationLayout.startTransform()
        val params = this.expandIconView_pop.layoutParams as ConstraintLayout.LayoutParams
        LogUtils.log("OnBoardingActivity : action_item_container.height : " + this.action_item_container.measuredHeight + " -> expandIconView_pop.height/2: " + expandIconView_pop.measuredHeight / 2 + " ")

        params.setMargins(0, 0, 0,
            this.action_item_container.measuredHeight - expandIconView_pop.measuredHeight / 2
        )
        this.expandIconView_pop.layoutParams = params
        this.expandIconView_pop.setClipToOutline(true)
    }

    // Checks run in order: an empty name shows a toast, then an invalid number shows a toast. A
    // verified number that still equals the field's number is saved directly; any other number
    // goes to SMS verification. Example: the number was read from the device, then the field was
    // unlocked and edited, so getNumber differs and SMS verification opens.
    private fun bindRegisterButton() {
        this.registerButton.setSafeOnClickListener {
            if (this.owner_name.text.toString() == "") {
                showToast(getString(R.string.msg_Name_is_required))
            } else if (!this.input_phone.isValid()) {
                showToast(getString(R.string.msg_Invalid_phone_number))
            } else if (phoneVerified && this.phoneNumber == this.input_phone.getNumber()) {
                submitProfile()
            } else {
                openSmsVerification(this.input_phone.getNumber())
            }
        }

    }

    // Sends the field's current number as "FROM_ONBOARDING" with request code 222;
    // onActivityResult calls submitProfile when that request returns RESULT_OK.
    private fun openSmsVerification(phoneNumber: String) {
        val intent = Intent(this, SMSVerificationActivity::class.java)
        intent.putExtra("FROM_ONBOARDING", this.input_phone.getNumber())
        startActivityForResult(intent, 222)
    }


    // Needs a non-empty signed-in uid, or it shows the update-failed toast. With both temp images
    // present, it uploads full then thumbnail to images/users/<uid>/profiles/ and builds an
    // ImageUrl from their download URLs before saveUser. Without them, it saves straight away.
    private fun submitProfile() {
        val mDatabase: DatabaseReference = DataService().REF_ROOT!!.child("users")
        val mFirebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
        val uidCurrentLoginUser = mFirebaseAuth.currentUser?.uid

        LogUtils.log("OnBoardingMakeSalonActivity : " + uidCurrentLoginUser + " input_phone.number : " + this.input_phone.getNumber())

        if (uidCurrentLoginUser != null && uidCurrentLoginUser != "") {
            if (fullImageUri != null && thumbImageUri != null) {
                var imageFull = ""
                var imageThumb = ""
                var userImage = ImageUrl()

                // The progress view is disabled and shown during upload, and each completion path
                // below hides it again.
                this.Progress.isEnabled = false
                this.Progress.setViewVisibilityAnimated(true, false)

                val storage = FirebaseStorage.getInstance()
                val storageRefFull = storage.getReferenceFromUrl(StorageBucket.getUrl()).child(
                    "images/users/" + getCurrentUid() + "/profiles" + "/profile.png"
                )
                val storageRefThumb = storage.getReferenceFromUrl(StorageBucket.getUrl()).child(
                    "images/users/" + getCurrentUid() + "/profiles" + "/profile_thumb.png"
                )

                // After the upload, continueWithTask chains a download-URL request, so taskFull
                // carries that URL or its failure.
                storageRefFull.putFile(fullImageUri!!).continueWithTask { task ->
                    if (!task.isSuccessful) {
                        Progress.setViewVisibilityAnimated(false, false)
                        showToast(getString(R.string.msg_registered_failed))
                    }
                    // Continue with the task to get the download URL
                    storageRefFull.downloadUrl
                }.addOnCompleteListener { taskFull ->
                    if (taskFull.isSuccessful) {
                        val downloadUri = taskFull.result
                        LogUtils.log("Full Success -> " + downloadUri)

                        // The thumbnail starts only after the full image's URL is in hand, so both
                        // URLs are available together in the inner listener.
                        storageRefThumb.putFile(thumbImageUri!!).continueWithTask { task ->
                            if (!task.isSuccessful) {
                                Progress.setViewVisibilityAnimated(false, false)
                                showToast(getString(R.string.msg_registered_failed))
                            }
                            // Continue with the task to get the download URL
                            storageRefThumb.downloadUrl
                        }.addOnCompleteListener { taskThumb ->
                            if (taskThumb.isSuccessful) {
                                val downloadUriThumb = taskThumb.result
                                Progress.setViewVisibilityAnimated(false, false)
                                imageFull = downloadUri.toString()
                                imageThumb = downloadUriThumb.toString()

                                userImage = ImageUrl()
                                userImage.full = imageFull
                                userImage.thumb = imageThumb
                                userImage.created_at =
                                    (System.currentTimeMillis() / 1000).toDouble()

                                LogUtils.log("Upload completed. : " + downloadUri.toString() + "\t imageFull : " + imageFull)
                                LogUtils.log("Upload completed. : " + downloadUriThumb.toString() + "\t imageThumb : " + imageThumb)

                                // A fresh User is built rather than editing this.user, so only the
                                // fields set here are written.
                                var user = User()

                                user.uid = uidCurrentLoginUser
                                user.phone = this.input_phone.getNumber()
                                user.name = this.owner_name.text.toString()
                                user.image_url = userImage
                                user.email = mFirebaseAuth.currentUser?.email

                                LogUtils.log("OnBoardingActivity : createNewUser : " + user.name + " -> " + user.email)
                                saveUser(mDatabase, user)

                            } else {
                                Progress.setViewVisibilityAnimated(false, false)
                                showToast(getString(R.string.msg_registered_failed))
                            }
                        }
                    } else {
                        Progress.setViewVisibilityAnimated(false, false)
                        showToast(getString(R.string.msg_registered_failed))
                    }
                }
            } else {
                // No new picture, so the passed-in model's image_url is copied when present;
                // otherwise image_url is left unset.
                var user = User()
                user.uid = getCurrentUid()
                user.phone = this.input_phone.getNumber()
                user.name = this.owner_name.text.toString()
                user.email = mFirebaseAuth.currentUser?.email
                if (this.user != null && this.user!!.image_url != null) {
                    user.image_url = this.user!!.image_url
                }

                LogUtils.log("OnBoardingActivity : createNewUser : " + user.name + " -> " + user.email)
                saveUser(mDatabase, user)
            }

        } else {
            showToast(getString(R.string.btn_Update_failed))
        }
    }

    // Writes b at users/<current uid>. On success with a passed-in model, the model is replaced by
    // b, returned under "USER_MODEL" with RESULT_OK, and the activity finishes. Without a model,
    // completeRegistration continues to salon join. A failed write shows the snackbar.
    private fun saveUser(mDatabase: DatabaseReference, b: User) {

        LogUtils.log("OnBoardingMakeSalonActivity : Make a new user")
        // A null or empty uid stops the write and shows the update-failed toast.
        if (b.uid != null && b.uid != "") {
            mDatabase.child(getCurrentUid()).setValue(b)
                .addOnSuccessListener {
                    if (getUserModel() != null) {
                        this.setUser(b)

                        var intent = Intent().apply {
                            putExtra("USER_MODEL", getUserModel())
                        }

                        this.setResult(Activity.RESULT_OK, intent)
                        LogUtils.log("OnBoardingMakeSalonActivity : Update user : " + b.name.toString())
                        finish()
                    } else {
                        completeRegistration(b)
                    }

                }.addOnFailureListener {
                    showRegisterFailed()
                }
        } else {
            showToast(getString(R.string.btn_Update_failed))
        }
    }

    // Starts SalonNewJoinActivity without extras, and finish removes this screen from the back
    // stack.
    private fun goToSalonJoin(uid: String, user: User) {
        // After saving the user data navigate to the salon join screen
        startActivity(
            Intent(this, SalonNewJoinActivity::class.java)
        )
        finish()
    }

    // Reads line1Number only when the permission is granted. On success the field is filled and
    // locked, and the number is marked verified and stored for the register comparison. Any
    // exception while reading or applying it shows a toast and returns the field to manual entry
    // with the verified state cleared.
    private fun loadPhoneNumber() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val telephonyManager =
                    getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                val mPhoneNumber = telephonyManager.line1Number

                input_phone.setNumber(mPhoneNumber)
                phoneNumber = mPhoneNumber
                phoneVerified = true
                checked.setVisibility(View.GONE)
                importButton.setVisibility(View.VISIBLE)
                onboarding_make_user_desc.setVisibility(View.GONE)
                input_phone.setEnabled(false)
            }
        } catch (ex: Exception) {
            LogUtils.log("SalonNewJoinActivity : " + ex.localizedMessage)
            showToast(getString(R.string.msg_Check_mobile_number))
            phoneNumber = ""
            phoneVerified = false
            checked.setVisibility(View.GONE)
            importButton.setVisibility(View.VISIBLE)
            onboarding_make_user_desc.setVisibility(View.VISIBLE)
            input_phone.setEnabled(true)
            importButton.setVisibility(View.GONE)
        }
        // Rebinds the register click after the phone state changed.
        bindRegisterButton()
    }

    // Snackbar anchored to coordinator_layout; used for the register-failed and update-succeeded
    // messages.
    fun showSnackbar(event: String) {
        Snackbar.make(coordinator_layout, event, Snackbar.LENGTH_SHORT)
            .show()
    }

    fun showToast(event: String) {
        toast(event)
    }

    // The !! throws NullPointerException when no Firebase user is signed in; callers get a
    // non-null uid otherwise.
    private fun getCurrentUid(): String {
        val mFirebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
        val uidCurrentLoginUser = mFirebaseAuth.currentUser
        LogUtils.log("current login user UID " + uidCurrentLoginUser!!.uid)
        return uidCurrentLoginUser.uid
    }

    // Asks for storage read and write plus camera; the picker opens only when all are granted. Any
    // denial shows a toast, and a permanent denial also offers system settings in a bottom sheet.
    private fun requestStoragePermissions() {
        askPermission(
            *
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            openImagePicker()
        }.onDeclined { e ->
            if (e.hasDenied()) {
                showPermissionDenied()
            }

            // check for permanent denial of any permission
            if (e.hasForeverDenied()) {
                MaterialDialog(this@OnBoardingActivity, BottomSheet(LayoutMode.WRAP_CONTENT))
                    .show {
                        this@OnBoardingActivity.setTheme(R.style.AppTheme_Custom)
                        cornerRadius(res = R.dimen.bottom_sheet_corner_radius)
                        title(R.string.permission_req)
                        message(R.string.permission_deny_desc)
                        positiveButton(R.string.btn_Open_setting) {
                            e.goToSettings()
                        }
                        negativeButton(R.string.btn_Cancel)
                        {
                            showPermissionDenied()
                            it.dismiss()

                        }
                        lifecycleOwner(this@OnBoardingActivity)
                        show()
                    }
            }
        }
    }


    // Hides the keyboard and shows the picker with camera and gallery entries. The chosen image
    // goes to the crop activity as a fixed-aspect oval with a requested size of 500x500, and the
    // result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
    private fun openImagePicker() {
        toggleKeyboard(false, this.create_customer_image)
        ImagePicker(this).apply {
            setShowCamera(true)
            setSpacing(1)
            setCameraIcon(R.drawable.ic_camera)
            setCameraIconBackground(R.color.colorPrimaryDark)
            setGalleryIcon(R.drawable.ic_image_gallery)
            setGalleryIconBackground(R.color.colorPrimaryDark)
            setOnImageSelectedListener {
                CropImage.activity(it)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityTitle("")
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setFixAspectRatio(true)
                    .setCropMenuCropButtonTitle(getString(R.string.title_crop_image))
                    .setRequestedSize(500, 500)
                    .start(this@OnBoardingActivity)
            }
        }.create().show(supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Rebinding on every resume keeps the register click in place after returning from another
        // screen.
        bindRegisterButton()
    }

    // Only RESULT_OK is handled: a crop result yields the full and thumbnail temp files plus the
    // preview, and request 222 (SMS verification) submits the profile.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {

            when (requestCode) {
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {

                    data?.let {
                        val result = CropImage.getActivityResult(data)
                        val resultUri = result.uri
                        var requestingPermission = false

                        // Ensure needed permissions are present or request them if needed,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    ||
                                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                                Manifest.permission.CAMERA
                            ) != PackageManager.PERMISSION_GRANTED)
                        ) {
                            // request permissions and handle the result in onRequestPermissionsResult()
                            requestingPermission = true
                            pendingCropUri = resultUri
                            showToast("To use this feature, Read/Write external storage permission is needed. $pendingCropUri")
                            requestPermissions(
                                arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                ), 0
                            )
                        }
                        if (!requestingPermission) {
                            LogUtils.log("Didn't needed PERMISSION ${resultUri}\t $resultUri")

                            // Loads the cropped image, then scales it without filtering to 120x120
                            // whatever its aspect. Example: a 500x500 crop is scaled by 0.24 on
                            // both axes.
                            val imageBitmap =
                                MediaStore.Images.Media.getBitmap(contentResolver, resultUri)

                            val thumbBitmap =
                                Bitmap.createScaledBitmap(
                                    imageBitmap,
                                    120,
                                    120,
                                    false
                                )


                            if (imageBitmap != null && thumbBitmap != null) {

                                var toastMessage: String?

                                try {
                                    // Save the image bitmaps to local temporary files
                                    fullImageUri = saveTempImage(imageBitmap, true)
                                    thumbImageUri = saveTempImage(thumbBitmap, false)
                                    LogUtils.log("onCropImageClick : Full : " + fullImageUri + " -> Thumb : " + thumbImageUri)
                                    toastMessage = null
                                } catch (e: FileNotFoundException) {
                                    // A FileNotFoundException is shown only when its cause is an
                                    // ErrnoException; other FileNotFoundExceptions show nothing,
                                    // and any other exception is shown as text.
                                    toastMessage = if (e.cause is ErrnoException) {
                                        e.toString()
                                    } else {
                                        null
                                    }
                                } catch (e: Exception) {
                                    toastMessage = e.toString()
                                }

                                if (toastMessage != null) {
                                    showToast(toastMessage)
                                }

                                // The preview shows the crop even when saving the temp files
                                // failed.
                                create_customer_image.setImageBitmap(imageBitmap)
                                LogUtils.log("OnActivityResult : " + fullImageUri + " -> " + thumbImageUri)
                            }
                        }
                    }
                }

                222 -> {
                    submitProfile()
                }
            }
        }
    }

    // Writes the bitmap as PNG into a ".temp" folder on external storage and returns a
    // FileProvider content URI. createTempFile adds a generated part between the prefix and
    // ".png", so every call creates a new file. The authority, package name plus ".provider", must
    // match a provider whose paths cover this folder. PNG is lossless, so the quality 100 has no
    // effect on the output.
    private fun saveTempImage(bitmap: Bitmap, isFull: Boolean): Uri {
        val fileNameAndPath: File

        val root: String =
            Environment.getExternalStorageDirectory().absolutePath + "/.temp/";
        val myDir: File = File(root);
        myDir.mkdir();
        var fname: String;

        if (isFull) {
            fname = "profile";
            fileNameAndPath = File.createTempFile(fname, ".png", myDir)
        } else {
            fname = "profile_thumb";
            fileNameAndPath = File.createTempFile(fname, ".png", myDir)
        }

        val stream: ByteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray: ByteArray = stream.toByteArray()

        val tempImageFile = fileNameAndPath
        val fos = FileOutputStream(tempImageFile)
        fos.write(byteArray)
        fos.flush()
        fos.close()

        return FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider",
            tempImageFile
        )
    }

}
