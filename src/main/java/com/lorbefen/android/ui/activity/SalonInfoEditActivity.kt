/*
 * Shows and edits a salon's name, service experts, address, currency, timezone and notification
 * language, with behaviour chosen by a caller type read from the launching intent. For type 228
 * the screen edits the salon held in App and saves it by updating that salon's database node.
 * Other types collect the same fields into a SalonCreateReq and hand it, with the user, to
 * OnBoardingMakeSalonActivity. The timezone, currency and language pickers share one popup layout;
 * animatePopupOpen shows it and dismissPopup removes it, and each done button writes its choice
 * into the shared salon field. Place search and expert selection return through onActivityResult
 * under request codes 912 and 922, and the companion keeps the live instance from onCreate to
 * onDestroy.
 */
package com.lorbefen.android.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.profile.User
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Expert
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonCreateReq
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.picker.PickerView
import com.lorbefen.android.places.autocomplete.PlacesIntentBuilder
import com.lorbefen.android.places.autocomplete.PlacesResult
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LanguageList
import com.lorbefen.android.utils.LanguagePickerItem
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.lorbefen.android.utils.toast
import com.lorbefen.android.widget.popup.PopupAnimator
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Currency
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * Most state lives in fields rather than views. The salon field is the working copy every picker
 * and result writes into, and the save handler built in setupEditMode reads it back together with
 * the text fields.
 */
class SalonInfoEditActivity : BaseActivity() {

    /**
     * Set once in setupEditMode from the intent and read afterwards: 221, 222 and 228 pick the
     * setup branch, 228 picks the update-save path over the create-request path, and 222 skips the
     * manager checks.
     */
    var editType = 0
        private set
    /**
     * Null until setupEditMode loads it, so every use goes through a safe call; it maps a language
     * code to the display name shown in the language row.
     */
    private var languageList: LanguageList? = null

    /**
     * Debounce flag for animatePopupOpen. It is set when an opening animation starts and cleared
     * in that animation's end listener, so a tap during the 300 ms animation opens nothing.
     */
    var popupShowing = false

    /**
     * Replaced from the intent for caller types 221 and 222. It supplies the owner name, phone and
     * images of the create request and, for 222, the owner shown on screen.
     */
    private var user = User()
    /**
     * Filled only for caller type 228, from App's logged employee; here it is used only for
     * logging.
     */
    private var employee = Employee()

    /**
     * This and countryCode are overwritten by loadDefaultLocale from the device locale before
     * anything reads them.
     */
    private var languageCode = "ko"
    private var countryCode = "KR"

    /**
     * For caller type 228 this is the salon object from App's current salon pair, so edits made
     * here go to that same object; for other types it starts as a new Salon.
     */
    var salon = Salon()
        private set
    /**
     * Empty unless caller type 228 loads the current salon key; it names the database node for
     * saving and the owner lookup, and tags the screen report in onResume.
     */
    var salonKey: String = ""
        private set
    /**
     * experts and expertKeys are parallel lists: index i of one matches index i of the other. Both
     * must be kept in step with expertsMap, which is what validation and the 228 save read.
     */
    private var experts = ArrayList<Expert>()
    private var expertKeys = ArrayList<String>()
    /**
     * For caller type 228 this becomes the salon's own experts map, not a copy, so clearing or
     * filling it also changes salon.experts.
     */
    private var expertsMap = HashMap<String, Expert>()
    private val defaultExperts = hashMapOf("" to Expert())

    /**
     * Written by the language picker's scroll listener and read by its done button, which fills in
     * the name when no scroll happened.
     */
    var selectedLanguageName = ""
    /**
     * Starts as the salon's language code, or the locale code, in setupEditMode, so the 228 save
     * keeps the current language when the picker is never opened.
     */
    var selectedLanguageCode = ""
    /**
     * Initialised from salon.currency_code in setupEditMode and updated by the currency picker;
     * both save paths copy it into the salon.
     */
    var selectedCurrencyCode = ""
    var selectedCurrencyName = ""

    /**
     * Lays out the toolbar with a text save button in place of the image button, then hands all
     * field and listener setup to setupEditMode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_salon_info_edit)
        Glide.with(applicationContext)

        // Published so getInstance can return this activity; onDestroy clears it again.
        instance = this

        // Below Android M (API 23) the status bar gets a fixed light gray; from M on, the
        // ViewUtils helper is given the toolbar title view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            window.statusBarColor = Color.LTGRAY
        } else {
            ViewUtils.setNavigationBarLightIcons(findViewById<TextView>(R.id.toolbarTitle))
        }
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.setText(getString(R.string.title_Info_of_salon))
        // The image settings button is hidden and a text button labelled Save is shown;
        // setupEditMode may relabel it Next and attaches its click handler.
        val settingBtn = findViewById<ImageView>(R.id.settingBtn)
        settingBtn.setVisibility(View.GONE)
        val settingTextBtnContainer = findViewById<RelativeLayout>(R.id.settingTextBtnContainer)
        settingTextBtnContainer.setVisibility(View.VISIBLE)
        val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
        settingTextBtn.setText(getText(R.string.btn_Save))
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        ViewUtils.expandTouchArea(backBtn, 400)

        // Runs once on creation. The fields keep the user's typed values when the screen comes
        // back from the pickers or the place search.
        setupEditMode()
    }

    /**
     * Clears the static instance so getInstance returns null once this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /**
     * Only logs; the framework's own view state restore happens in the super call.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        LogUtils.logger.log("onRestoreInstanceState : START ")
    }

    /**
     * Reports the screen with salonKey, which is an empty string unless caller type 228 loaded a
     * salon.
     */
    override fun onResume() {
        super.onResume()
        App.setCurrentScreen(ScreenName.edit_salon, this, salonKey)


        // The create-request save path shows this loader and starts another activity without
        // hiding it, so hiding it on every resume clears it when the user comes back.
        val progressBarLoader = findViewById<ProgressBar>(R.id.progressBarLoader)
        ViewUtils.setViewVisibilityAnimated(progressBarLoader, false, false)
    }

    /**
     * Reads the caller type and applies per-type setup, then fills every field from salon, fills
     * in missing language, currency and timezone values, and wires all click handlers. Listeners
     * set here capture the fields, so later picker and result updates reach the save handler.
     */
    private fun setupEditMode() {
        // The cast fails if the extra is absent or not an Int, so every caller must put
        // SALONINFO_CALLER_TYPE.
        editType = intent.getSerializableExtra("SALONINFO_CALLER_TYPE") as Int
        LogUtils.logger.log("SaloninfoEditActivity : mEditType : $editType ")

        // A caller type other than the three listed runs none of these branches, leaves salon as a
        // new Salon and then follows the create-request save path.
        when (editType) {
            // Reads the user under the key "user", relabels save as Next, hides the back button
            // and hides the timezone row and its divider, so the device default timezone filled in
            // below is used.
            221 -> {
                user = intent.getSerializableExtra("user") as User
                val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
                settingTextBtn.setText(R.string.btn_Next)
                val backBtn = findViewById<ImageView>(R.id.backBtn)
                backBtn.visibility = View.GONE
                val timezoneLayout = findViewById<ConstraintLayout>(R.id.timezone_layout)
                timezoneLayout.visibility = View.GONE
                val timezoneLayoutDivider = findViewById<View>(R.id.timezone_layout_divider)
                timezoneLayoutDivider.visibility = View.GONE
                LogUtils.logger.log("SaloninfoEditActivity : mEditType : $editType \t mUser : ${user.name}")
            }
            // Reads the user under a different key, "USER_MODEL", and relabels save as Next with
            // no back button; the timezone row keeps its layout visibility.
            222 -> {
                user = intent.getSerializableExtra("USER_MODEL") as User
                val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
                settingTextBtn.setText(R.string.btn_Next)
                val backBtn = findViewById<ImageView>(R.id.backBtn)
                backBtn.visibility = View.GONE
                LogUtils.logger.log("SaloninfoEditActivity : mEditType : $editType \t mUser : ${user.name}")
            }
            // Edit mode for the current salon: the timezone row shows only on dev builds where
            // SalonMainActivity allows timezone editing, and back simply finishes without saving.
            228 -> {
                if (App.isDevBuild && SalonMainActivity.isTimezoneEditable(this)) {
                    val timezoneLayout = findViewById<ConstraintLayout>(R.id.timezone_layout)
                    timezoneLayout.visibility = View.VISIBLE
                } else {
                    val timezoneLayout = findViewById<ConstraintLayout>(R.id.timezone_layout)
                    timezoneLayout.visibility = View.GONE
                }
                val timezoneLayoutDivider = findViewById<View>(R.id.timezone_layout_divider)
                timezoneLayoutDivider.visibility = View.GONE

                val backBtn = findViewById<ImageView>(R.id.backBtn)
                backBtn.setSafeOnClickListener {
                    finish()
                }
                salon = App.getCurrentSalonPair().salon
                salonKey = App.getCurrentSalonPair().key
                employee = App.getLoggedEmployee().employee
                App.getLoggedEmployee().key

                // A salon with a null or empty experts map leaves all three expert collections
                // empty, and isInputValid then asks for service fields.
                if (salon.experts != null && salon.experts.isNotEmpty()) {
                    experts = ArrayList(salon.experts!!.values)
                    expertKeys = ArrayList(salon.experts!!.keys)
                    // Assigns the same map object, so later edits to expertsMap change
                    // salon.experts directly.
                    expertsMap = salon.experts
                }
                LogUtils.logger.log("SaloninfoEditActivity : mEditType : $editType \t mEmployee : ${employee.name}\t --> ${experts.size}/${expertKeys.size}/${expertsMap.size}")

                var text = ""
                // The loop bound is the size of the experts list filled just above. Each name
                // prefers the translation for the current locale code and falls back to the
                // plain name. Two experts "A" and "B" give "A, B".
                for (i in 0 until experts.size) {
                    val expertName: String? = experts[i].localized_name
                        ?.get(ViewUtils.getLocaleCode()) ?: experts[i].name
                    text += (if (i != 0) ", " else "") + expertName
                }
                val showSelectExpertButton = findViewById<TextView>(R.id.showSelectExpertButton)
                showSelectExpertButton.setText(text)
            }
        }
        // Only refreshes the default language and country fields; nothing below reads them except
        // the log.
        loadDefaultLocale()

        // A null or empty salon name leaves the name field as inflated from the layout.
        if (!salon.name.isNullOrEmpty()) {
            val salonCapaTitle = findViewById<TextInputEditText>(R.id.salon_capa_title)
            salonCapaTitle.setText(salon.name)
        }
        // Address, detail and notice are copied from salon even when null; for non-228 types salon
        // is new, so these show its defaults.
        val location = findViewById<TextInputEditText>(R.id.location)
        location.setText(salon.address)
        val locationDetail = findViewById<TextInputEditText>(R.id.location_detail)
        locationDetail.setText(salon.address_detail)
        val addressNotice = findViewById<TextInputEditText>(R.id.address_notice)
        addressNotice.setText(salon.address_notice)
        val expertSelectorLayout = findViewById<ConstraintLayout>(R.id.expert_selector_layout)
        // The non-manager block further down sets another listener on this same layout to show the
        // authority notice instead.
        expertSelectorLayout.setSafeOnClickListener {
            openSelectExpert()
        }
        // Although it watches the address notice field, each change re-runs setupLocationClick,
        // which decides from salon.address whether the location field is typed into or opens place
        // search.
        addressNotice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                setupLocationClick()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                setupLocationClick()
            }
        })
        // The location button opens place search in every mode, and its result arrives in
        // onActivityResult under 912.
        val locationBtn = findViewById<TextView>(R.id.location_btn)
        locationBtn.setSafeOnClickListener {
            openPlacesSearch()
        }

        val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
        // Save runs in this order: manager check, validation with a popup on the first failing
        // field, loader shown, then the 228 update path or the create-request path.
        settingTextBtn.setSafeOnClickListener {
            // Only managers may save, except for caller type 222
            val loggedEmployee = App.getLoggedEmployee()
            if (!loggedEmployee.employee.is_manager && editType != 222) {
                showManagerAuthorityMessage()
                return@setSafeOnClickListener
            }
            // isInputValid shows its own notice popup on failure, so nothing else happens here
            // when it returns false.
            if (isInputValid()) {
                val progressBarLoader = findViewById<ProgressBar>(R.id.progressBarLoader)
                ViewUtils.setViewVisibilityAnimated(progressBarLoader, true, false)

                // The update path copies the form into the existing salon and writes it to the
                // salon's database node with updateChildren, so children absent from the converted
                // map are left as they are.
                if (editType == 228) {
                    // The name is trimmed, the same text isInputValid checked, so a name of only
                    // spaces never reaches this point.
                    salon.name = findViewById<TextInputEditText>(R.id.salon_capa_title).text.toString().trim()
                    salon.address = findViewById<TextInputEditText>(R.id.location).text.toString()

                    // Empty detail and notice fields are stored as null rather than as empty
                    // strings.
                    val detailEditText = findViewById<TextInputEditText>(R.id.location_detail)
                    if (detailEditText.text.isNullOrEmpty()) {
                        salon.address_detail = null
                    } else {
                        val detailEditText2 = findViewById<TextInputEditText>(R.id.location_detail)
                        salon.address_detail = detailEditText2.text.toString()
                    }
                    val noticeEditText = findViewById<TextInputEditText>(R.id.address_notice)
                    if (noticeEditText.text.isNullOrEmpty()) {
                        salon.address_notice = null
                    } else {
                        val noticeEditText2 = findViewById<TextInputEditText>(R.id.address_notice)
                        salon.address_notice = noticeEditText2.text.toString()
                    }
                    salon.experts = expertsMap
                    salon.timezone_identifier = salon.timezone_identifier
                    // Comes from setupEditMode or the language picker's done button, which both
                    // keep it non-empty in practice.
                    salon.language_code = selectedLanguageCode
                    val mDBRef = DataService().getSalonReference(salonKey)!!
                    try {
                        // The completion listener runs asynchronously: success hides the loader,
                        // returns RESULT_OK to the caller and finishes; failure shows a toast and
                        // leaves the screen open.
                        mDBRef.updateChildren(FireModelConverter.toMap(salon))
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    val progressBar = findViewById<ProgressBar>(R.id.progressBarLoader)
                                    ViewUtils.setViewVisibilityAnimated(progressBar, false, false)

                                    setResult(RESULT_OK)
                                    finish()
                                } else {
                                    val toast_update_failed = getString(R.string.btn_Update_failed)
                                    ViewUtils.showToast(toast_update_failed, this)
                                }
                            }
                    } catch (e: Exception) {
                        val toast_update_failed = getString(R.string.btn_Update_failed)
                        ViewUtils.showToast(toast_update_failed, this)
                    }
                } else {
                    // Create-request path for every caller type except 228: nothing is written to
                    // the database here; a SalonCreateReq is built and passed on.
                    val mSelectedCountryCode = Locale.getDefault().country

                    // Uses the salon's timezone, which setupEditMode already filled with the
                    // device default when it was empty.
                    val mSelectedTimezoneIdentifier = if (salon.timezone_identifier.isNullOrEmpty()) {
                        val tz = TimeZone.getDefault()
                        tz.id
                    } else {
                        salon.timezone_identifier
                    }
                    var mSelectedCurrencyCode: String
                    // Currency.getInstance throws when the default locale's country is not a
                    // supported ISO 3166 code; in that case the click handler returns here and no
                    // request is built.
                    try {
                        if (salon.currency_code.isNullOrEmpty()) {
                            val currency = Currency.getInstance(Locale.getDefault())
                            mSelectedCurrencyCode = currency.currencyCode
                        } else {
                            mSelectedCurrencyCode = salon.currency_code
                        }
                    } catch (e: Exception) {
                        LogUtils.logger.log("SalonInfoEditActivity : " + e.localizedMessage)
                        LogUtils.logger.log("Currency code is absent")
                        return@setSafeOnClickListener
                    }
                    // The salon takes the code from selectedCurrencyCode, which setupEditMode or
                    // the currency picker set.
                    salon.currency_code = selectedCurrencyCode
                    // Publishes the unsaved salon to App with an empty key, before any database
                    // node exists for it.
                    App.setCurrentSalon(SalonPair("", salon))

                    // Like the update path, an empty notice becomes null; the request below
                    // repeats the same empty-to-null rule.
                    val locationDetail2 = findViewById<TextInputEditText>(R.id.address_notice)
                    if (locationDetail2.text.isNullOrEmpty()) {
                        salon.address_notice = null
                    } else {
                        val locationDetail3 = findViewById<TextInputEditText>(R.id.address_notice)
                        salon.address_notice = locationDetail3.text.toString()
                    }
                    LogUtils.logger.log("SalonInfoEditActivity : mSelectedCurrencyCode : " + selectedCurrencyCode)
                    // just have default value for disabled UI
                    if (salon.latitude == null) {
                        // Latitude and longitude stay null until a place search result sets them,
                        // so without one the request carries 0.0 for both.
                        salon.latitude = 0.0
                    }
                    if (salon.longitude == null) {
                        salon.longitude = 0.0
                    }
                    // A salon with no place search result gets a fixed marker place id in its
                    // request.
                    if (salon.google_place_id.isNullOrEmpty()) {
                        salon.google_place_id = "android_place_api_absent"
                    }
                    // create salonreq model
                    val salonCreateReq = SalonCreateReq(
                        name = findViewById<TextInputEditText>(R.id.salon_capa_title).text.toString().trim(),
                        country_code = Locale.getDefault().country,
                        timezone_identifier = mSelectedTimezoneIdentifier,
                        language_code = salon.language_code ?: ViewUtils.getLocaleCode(),
                        address = findViewById<TextInputEditText>(R.id.location).text.toString(),
                        address_detail = findViewById<TextInputEditText>(R.id.location_detail).text.toString(),
                        address_notice = if (salon.address_notice.isNullOrEmpty()) null else salon.address_notice,
                        latitude = salon.latitude,
                        longitude = salon.longitude,
                        google_place_id = salon.google_place_id,
                        expert_keys = expertKeys,
                        open_interval = 36000,
                        close_interval = 72000,
                        monthly_sales_goal = 10_000_000,
                        currency_code = selectedCurrencyCode,
                        owner_name = user.name,
                        owner_phone = user.phone,
                        owner_image_full = user.image_url?.full,
                        owner_image_thumb = user.image_url?.thumb,
                        created_via = "and",
                    )

                    // Starts the next screen without finishing this one, so back returns here with
                    // the typed values and onResume hides the loader.
                    openMakeSalon(salonCreateReq)
                }
            }
        }
        // Shows the salon name help text as a popup anchored on the tapped icon.
        val salonNameHelp = findViewById<ImageView>(R.id.salonNameHelp)
        salonNameHelp.setSafeOnClickListener { v ->
            val noticeStr = getString(R.string.help_title_Salon_name)
            val noticeDesc = getString(R.string.help_desc_Salon_name)
            ViewUtils.showHelpPopup(v, noticeStr, noticeDesc, "",
                this, window, this, lifecycle, "")
        }
        // The picker receives the currency value text view as its anchor, so the popup animation
        // starts from that label.
        val currencyLayout = findViewById<ConstraintLayout>(R.id.currency_layout)
        currencyLayout.setSafeOnClickListener {
            val currencyValue = findViewById<TextView>(R.id.currencyValue)
            openCurrencyPicker(currencyValue, this, window)
        }

        // Shows the timezone help text as a popup anchored on the tapped icon.
        val timezoneHelp = findViewById<ImageView>(R.id.timezoneHelp)
        timezoneHelp.setSafeOnClickListener { v ->
            val noticeStr = getString(R.string.title_Timezone)
            val noticeDesc = getString(R.string.help_desc_timezone)
            ViewUtils.showHelpPopup(v, noticeStr, noticeDesc, "",
                this, window, this, lifecycle, "")
        }
        val timezoneLayout = findViewById<ConstraintLayout>(R.id.timezone_layout)
        timezoneLayout.setSafeOnClickListener {
            val timezoneValue = findViewById<TextView>(R.id.timezoneValue)
            openTimezonePicker(timezoneValue, this, window)
        }
        // Opens the language picker anchored on the language value label; its done button also
        // updates salon.language_code.
        val languageLayout = findViewById<ConstraintLayout>(R.id.language_layout)
        languageLayout.setSafeOnClickListener {
            val languageValue = findViewById<TextView>(R.id.language_value)
            openLanguagePicker(languageValue, this, window)
        }

        // display info salon owner
        showSalonOwner(salon, salonKey)

        // Applies title weight to the toolbar and the default style to each section label.
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        TextStyler(null, FontWeight.TITLE, toolbarTitle)
        val subtitleDetail = findViewById<TextView>(R.id.subtitle_detail)
        TextStyler(null, null, subtitleDetail)
        val currencyTitle = findViewById<TextView>(R.id.currencyTitle)
        TextStyler(null, null, currencyTitle)
        val textView5 = findViewById<TextView>(R.id.textView5)
        TextStyler(null, null, textView5)
        val languageTitle = findViewById<TextView>(R.id.language_title)
        TextStyler(null, null, languageTitle)
        val titleSalonName = findViewById<TextView>(R.id.title_salon_name)
        TextStyler(null, null, titleSalonName)
        val titleSalonCategory = findViewById<TextView>(R.id.title_salon_category)
        TextStyler(null, null, titleSalonCategory)
        val titleSalonAddress = findViewById<TextView>(R.id.title_salon_address)
        TextStyler(null, null, titleSalonAddress)
        val titleSalonAddressDetail = findViewById<TextView>(R.id.title_salon_address_detail)
        TextStyler(null, null, titleSalonAddressDetail)

        // Non-managers can only see the values; every edit shows the authority notice
        if (editType != 222 && !App.getLoggedEmployee().employee.is_manager) {
            // Turning off focus in touch mode stops the keyboard from opening, and the click
            // listeners set below show the manager notice for each editable row and field.
            val salonCapaTitle = findViewById<EditText>(R.id.salon_capa_title)
            salonCapaTitle.setFocusableInTouchMode(false)
            val locationEditText = findViewById<EditText>(R.id.location)
            locationEditText.setFocusableInTouchMode(false)
            val locationDetailEditText = findViewById<EditText>(R.id.location_detail)
            locationDetailEditText.setFocusableInTouchMode(false)
            val addressNoticeEditText = findViewById<EditText>(R.id.address_notice)
            addressNoticeEditText.setFocusableInTouchMode(false)
            val salonCapaTitle2 = findViewById<TextInputEditText>(R.id.salon_capa_title)
            salonCapaTitle2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val expertSelectorLayout2 = findViewById<ConstraintLayout>(R.id.expert_selector_layout)
            expertSelectorLayout2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val locationBtn2 = findViewById<TextView>(R.id.location_btn)
            locationBtn2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val locationDetail2 = findViewById<TextInputEditText>(R.id.location_detail)
            locationDetail2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val addressNotice2 = findViewById<TextInputEditText>(R.id.address_notice)
            addressNotice2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val currencyLayout2 = findViewById<ConstraintLayout>(R.id.currency_layout)
            currencyLayout2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val timezoneLayout2 = findViewById<ConstraintLayout>(R.id.timezone_layout)
            timezoneLayout2.setSafeOnClickListener { showManagerAuthorityMessage() }
            val languageLayout2 = findViewById<ConstraintLayout>(R.id.language_layout)
            languageLayout2.setSafeOnClickListener { showManagerAuthorityMessage() }
        }

        // Language
        if (!salon.language_code.isNullOrEmpty()) {
            // The salon's language code wins; otherwise the locale code is used and written back
            // into the salon so both save paths carry one.
            selectedLanguageCode = salon.language_code
        } else {
            selectedLanguageCode = ViewUtils.getLocaleCode()
            salon.language_code = selectedLanguageCode
        }
        // The language row is filled only when the list knows the code; an unknown code leaves the
        // layout's text.
        languageList = LanguagePickerItem.loadLanguages(this)
        languageList?.getLanguageName(selectedLanguageCode)?.let { name ->
            showLanguage(
                name
            )
        }
        LogUtils.logger.log("SalonInfoEditActivity : " + salon.language_code + " -> " + selectedLanguageCode)
        // Currency
        if (salon.currency_code == null || salon.currency_code != null && salon.currency_code == "") {
            // A null or empty currency becomes the device locale's currency, so showCurrency gets
            // a valid ISO 4217 code.
            val currency = Currency.getInstance(Locale.getDefault())
            salon.currency_code = currency.currencyCode
        }
        // Seeding the field here means both save paths carry a currency even if the picker is
        // never opened.
        selectedCurrencyCode = salon.currency_code
        showCurrency(selectedCurrencyCode)
        // Timezone
        if (salon.timezone_identifier.isNullOrEmpty()) {
            // An empty timezone becomes the device default id, and the label below shows it.
            val tz = TimeZone.getDefault()
            salon.timezone_identifier = tz.id
        }
        showTimezone(salon.timezone_identifier.toString())

        // Managers outside onboarding get an immediate prompt for the first missing required field
        // as soon as the screen opens.
        if (editType != 222 && App.getLoggedEmployee().employee.is_manager) {
            // Currency and timezone were filled just above, so at this point only an empty address
            // makes the check fail and show its popup.
            checkRequiredFields()
        }
    }

    /**
     * Checks address, currency and timezone in that order and stops at the first missing one,
     * showing a delayed popup on its row and returning false. When all are present it refreshes
     * the currency and timezone labels and returns true.
     */
    private fun checkRequiredFields(): Boolean {
        val weakReference: WeakReference<SalonInfoEditActivity> = WeakReference<SalonInfoEditActivity>(this)

        val location = findViewById<TextInputEditText>(R.id.location)
        // Trimming means an address of only spaces counts as missing here, even though
        // isInputValid's untrimmed check lets it pass.
        val addressText = location.text?.trim()
        if (addressText.isNullOrEmpty()) {
            val addressContainer = findViewById<ConstraintLayout>(R.id.address_container)
            showNoticeDelayed(addressContainer,
                getString(R.string.msg_Please_check),
                getString(R.string.msg_Enter_address)
            )
            return false
        }
        else if (salon.currency_code.isNullOrEmpty()) {
            val currencyLayout = findViewById<ConstraintLayout>(R.id.currency_layout)
            showNoticeDelayed(currencyLayout,
                getString(R.string.msg_Please_check),
                getString(R.string.title_Select_currency)
            )
            return false
        }
        else if (salon.timezone_identifier.isNullOrEmpty()) {
            val timezoneLayout = findViewById<ConstraintLayout>(R.id.timezone_layout)
            showNoticeDelayed(timezoneLayout,
                getString(R.string.msg_Please_check),
                getString(R.string.title_Select_timezone)
            )
            return false
        } else {
            // Copies the salon's currency into the selected field, replacing any picker choice not
            // yet written to salon.currency_code.
            selectedCurrencyCode = salon.currency_code
            showCurrency(selectedCurrencyCode)
            showTimezone(salon.timezone_identifier.toString())
        }
        return true
    }


    /**
     * Builds the place search intent with API keys taken from string resources and starts it under
     * request code 912.
     */
    private fun openPlacesSearch() {
        val intentBuilder = PlacesIntentBuilder()
        App.isDevBuild
        intentBuilder.setGoogleApiKey(getString(R.string.google_api_key))
        intentBuilder.setGcmApiKey(getString(R.string.gcm_api_key))
        try {
            val intent: Intent = intentBuilder.build(this)
            // Any exception from building or starting the intent, for example when Google Play
            // Services is missing, shows a toast instead.
            startActivityForResult(intent, 912)
        } catch (e: Exception) {
            toast("Google Play Services is not Available")
        }
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled place search or expert selection leaves
     * all state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A missing data intent is ignored; any exception while reading the place shows
                // the places search error toast.
                912 -> {
                    if (data == null) return
                    try {
                        val place = PlacesResult.getPlaceFromIntent(data)
                        var address: String? = place?.address
                        var name = place?.name
                        // A SALON_DETAIL_NAME extra overrides the place's own name as the detail
                        // text.
                        if (data.hasExtra("SALON_DETAIL_NAME")) {
                            name = data.getStringExtra("SALON_DETAIL_NAME")
                        }
                        val placeId = place?.id
                        var addressDetail: String? = ""
                        // With a usable address, the address goes to location and the name to
                        // detail: place name N with address A gives location A and detail N. With
                        // no address, or the literal text "null", the name becomes the location
                        // and detail stays empty.
                        if (!address.isNullOrEmpty() && address != "null") {
                            addressDetail = name
                        } else {
                            address = place?.name
                        }
                        // Writes address, detail, place id and coordinates into salon before the
                        // fields are updated, so setupLocationClick and the save path see the
                        // result.
                        salon.address = address.toString()
                        salon.address_detail = addressDetail.toString()
                        salon.google_place_id = placeId
                        salon.longitude = place?.latLng?.longitude
                        salon.latitude = place?.latLng?.latitude

                        findViewById<TextInputEditText>(R.id.location).setText(salon.address)
                        findViewById<TextInputEditText>(R.id.location_detail).setText(salon.address_detail)

                        val addressContainer = findViewById<ConstraintLayout>(R.id.address_container)
                        ViewUtils.setRippleBackground(addressContainer, this)

                    } catch (e: Exception) {
                        val errorMessage = getString(R.string.places_search_error)
                        ViewUtils.showToast(errorMessage, this@SalonInfoEditActivity)
                    }
                }
                // Replaces the expert selection with the lists returned by SelectExpertActivity
                // under the keys "experts" and "expertskeys", then rebuilds the map and the label.
                922 -> {
                    var experts_text = ""
                    if (data != null) {
                        experts.clear()
                        expertKeys.clear()
                        expertsMap.clear()
                        // In caller type 228 the clear above also empties salon.experts, since
                        // expertsMap is that same map.
                        experts = data.getSerializableExtra("experts") as ArrayList<Expert>
                        expertKeys = data.getSerializableExtra("expertskeys") as ArrayList<String>
                        // Keys are paired with experts by index, so the returned key list must be
                        // at least as long as the expert list; each label name prefers the current
                        // locale's translation.
                        for (i in 0 until experts.size) {
                            val expertName = experts[i].localized_name?.get(ViewUtils.getLocaleCode())
                                ?: experts[i].name
                            experts_text += (if (i != 0) ", " else "") + expertName
                            expertsMap.put(expertKeys[i], experts[i])
                        }
                        LogUtils.logger.log("SalonInfoEditActivity : onActivityResult : ${expertsMap.size}")
                    }
                    findViewById<TextView>(R.id.showSelectExpertButton).setText(experts_text)
                }
            }
        }
    }

    /**
     * Validates in order: name, then at least one expert in expertsMap, then a non-empty address,
     * then checkRequiredFields. Each failure shows one delayed popup and returns false.
     */
    fun isInputValid(): Boolean {
        val salonCapaTitle = findViewById<TextInputEditText>(R.id.salon_capa_title)
        // The trim means a name of only spaces fails; the notice for this case is anchored on
        // showSelectExpertLayout.
        val isNameValid = salonCapaTitle.text.toString() != "" && salonCapaTitle.text!!.trim().isNotEmpty()

        if (!isNameValid) {
            val showSelectExpertLayout = findViewById<ConstraintLayout>(R.id.showSelectExpertLayout)
            showNoticeDelayed(showSelectExpertLayout, getString(R.string.msg_Please_check), getString(R.string.msg_Name_is_required))
            return false
        } else {
            // Reads expertsMap rather than the lists, so a selection returned without keys counts
            // as empty.
            if (expertsMap.size == 0) {
                val expertSelectorLayout = findViewById<ConstraintLayout>(R.id.expert_selector_layout)
                showNoticeDelayed(expertSelectorLayout, getString(R.string.msg_Please_check), getString(R.string.msg_Select_service_fields))
                return false
            } else {
                val location = findViewById<TextInputEditText>(R.id.location)
                // This untrimmed check lets an address of spaces through, and the trimmed check
                // inside checkRequiredFields catches it.
                val isAddressValid = location.text.toString() != ""
                if (!isAddressValid) {
                    val addressContainer = findViewById<ConstraintLayout>(R.id.address_container)
                    showNoticeDelayed(addressContainer, getString(R.string.msg_Please_check), getString(R.string.msg_Address_is_required))
                    return false
                }
                // Repeats the address check with trimming, then checks currency and timezone,
                // which setupEditMode has normally filled already.
                if (!checkRequiredFields()) {
                    return false
                }
                return true
            }
        }
    }

    /**
     * Pop-up window type animation function
     */
    private fun animatePopupOpen(sourceView: View, dialogView: View, context: Context, window: Window) {

        // debouncing section
        if (popupShowing) {
            return
        } else {
            popupShowing = true
        }

        // fullscreen is never changed in this method, so scale is forced to 1, the scale animators
        // never touch the view, x stays at x2 and only y slides from y2 + 100 up to y2.
        var fullscreen = true // mode full screen (width)

        val mWindow: Window
        // Uses the window of the anchor's activity when its context is one, then a Fragment
        // context, and otherwise the passed window, to read the screen size.
        if (sourceView.context is Activity) {
            mWindow = (sourceView.context as Activity).window
        } else if ((sourceView.context as Any) is Fragment) {
            mWindow = (sourceView.context as Fragment).activity.window
        } else {
            mWindow = window
        }
        // Get device screen density & size
        val displayMetrics = DisplayMetrics()
        val windowManager = mWindow.windowManager
        // Screen width and height in pixels are used below to keep the dialog inside the screen.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val deviceWidth = displayMetrics.widthPixels
        val deviceHeight = displayMetrics.heightPixels

        // Get sourceView relative x,y position on window
        val sourceViewLocation = IntArray(2)
        sourceView.getLocationOnScreen(sourceViewLocation)
        val wS = sourceView.width
        val hS = sourceView.height
        // The start point is a third of the way into the anchor from its top-left: an anchor at
        // (100, 500) sized 300 by 90 px gives (200, 530).
        val x1 = sourceViewLocation[0] + wS / 3
        val y1 = sourceViewLocation[1] + hS / 3


        // D for DialogView, S for SourceView
        var wD = 400 // estimated constant width when failed to measure
        var hD = wD // estimated constant height when failed to measure
        try {
            // Measuring with UNSPECIFIED yields the dialog's natural size before it is attached to
            // any window.
            dialogView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            ) // For calculating measureWidth, this option is required
            wD = dialogView.measuredWidth
            hD = dialogView.measuredHeight
        } catch (e: Exception) {
            LogUtils.logger.log("openDateHourPicker() : dialog.measure : Failed:")
        }
        // Both operands are Int, so the ratio is truncated before the conversion to Float. A 300
        // px source over a 400 px dialog gives 0f, and 800 over 400 gives 2f. These ratios are
        // also handed to PopupAnimator as the start scale.
        val scaleWidthRatio = (wS / wD).toFloat()
        val scaleHeightRatio = (hS / hD).toFloat()
        // Unused while fullscreen is true, since the next step sets scale to 1.
        var scale: Float = Math.min(scaleWidthRatio, scaleHeightRatio)

        if (fullscreen) {
            scale = 1f
        }
        // refine dialog position based on padding, alignment
        val padding = ViewUtils.dpToPx(10, dialogView.context)
        val align = ViewUtils.dpToPx(32, dialogView.context) // used for screen boundary
        // The dialog starts padding to the right of and padding above the start point.
        var x2 = x1 + padding
        var y2 = y1 - padding


        // Check if dialog width is out of screen
        val config = context.resources.configuration
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left layouts x2 ignores the tap position. The dialog is placed against
            // the right edge with an `align` margin. On a 1080 px screen with a 400 px dialog and
            // a 32 dp (say 84 px) margin, x2 is 596.
            x2 = deviceWidth - wD - align
        } else { // View.LAYOUT_DIRECTION_LTR
            // In left-to-right layouts a dialog whose right edge would pass the margin is pulled
            // back: x1 800, padding 26 px, a 400 px dialog on a 1080 px screen with an 84 px
            // margin gives 826 + 400 + 84 > 1080, so x2 becomes 596.
            if (x2 < align) {
                x2 = align + x1
            } else if (x2 + wD + align > deviceWidth) {
                x2 = deviceWidth - wD - align
            }
        }
        // Below the top margin y2 is clamped to it; if the dialog's bottom would pass three
        // margins above the screen bottom, it goes above the tap instead. With height 2000, margin
        // 84, dialog 600 and y1 1500, y2 1474 ends at 2074 > 1748, so y2 becomes 1500 - 600 - 26 =
        // 874.
        if (y2 < align) {
            y2 = align
        } else if (y2 + hD > deviceHeight - align * 3) {
            y2 = y1 - hD - padding
        }

        LogUtils.logger.log("onEventClick: width: $deviceWidth, height : $deviceHeight \t w1: $wS, h1 : $hS")
        LogUtils.logger.log("onEventClick: x1: $x1, y1 : $y1 \t w1: $wS, h1 : $hS")
        LogUtils.logger.log("onEventClick: x2: $x2, y2 : $y2 \t w2: $wD, h2 : $hD")

        // These two scale animators run from scale to 1 but only apply while fullscreen is false.
        val valueAnimator1 = ValueAnimator.ofFloat(scale, 1f)
        val valueAnimator2 = ValueAnimator.ofFloat(scale, 1f)
        valueAnimator1.addUpdateListener { animation ->
            if (!fullscreen) {
                dialogView.scaleX = animation.animatedValue as Float
            }
        }
        valueAnimator2.addUpdateListener { animation ->
            if (!fullscreen) {
                dialogView.scaleY = animation.animatedValue as Float
            }
        }

        // Position animators move the dialog from the tap point to its clamped place; the
        // fullscreen branch replaces them with a fixed x and a 100 px upward slide.
        var valueAnimator3 = ValueAnimator.ofFloat(x1.toFloat(), x2.toFloat())
        var valueAnimator4 = ValueAnimator.ofFloat(y1.toFloat(), y2.toFloat())
        if (fullscreen) {
            valueAnimator3 = ValueAnimator.ofFloat(x2.toFloat(), x2.toFloat())
            valueAnimator4 = ValueAnimator.ofFloat((y2 + 100).toFloat(), y2.toFloat())
        }
        valueAnimator3.addUpdateListener { animation ->
            dialogView.x = animation.animatedValue as Float
        }
        valueAnimator4.addUpdateListener { animation ->
            dialogView.y = animation.animatedValue as Float
        }


        // Fades in and raises elevation from 0 to 64 together with the movement.
        val animatorAlpha = ObjectAnimator
            .ofFloat(dialogView, "alpha", 0f, 1f)
        val animatorElevation = ObjectAnimator
            .ofFloat(dialogView, "elevation", 0f, 64f)

        // All six animators share the accelerate-decelerate interpolator and the 300 ms duration
        // set on the set.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            valueAnimator3,
            valueAnimator4,
            animatorAlpha,
            valueAnimator1,
            valueAnimator2,
            animatorElevation
        )
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 300

        // Call back function
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Clearing the flag here, not at dismiss, means another picker can open as soon as
            // this animation ends.
            override fun onAnimationEnd(animation: Animator) {
                popupShowing = false
            }
        })
        animatorSet.start()


        // Make popup
        val popupBuilder = PopupAnimator(context)
        // The dialog view is handed to PopupAnimator along with the tap point and the width and
        // height ratios.
        popupBuilder.setView(dialogView)
        popupBuilder.setStartPosition(x1.toFloat(), y1.toFloat(), scaleWidthRatio, scaleHeightRatio)
        // A fling velocity of 0.02 lets a light swipe close the popup. With
        // setCancelable(false) it closes only through the done button.
        popupBuilder.setFlingVelocity(0.02f)
        // Empty swipe-dismiss and cancel listeners mean neither path updates the salon; only the
        // done buttons write values.
        popupBuilder.setOnSwipeDismissListener { _, _ -> }
        popupBuilder.setOnCancelListener { }
        // Not cancelable, so the popup stays until a done button calls dismissPopup.
        popupBuilder.setCancelable(false).show(context)
    }

    /**
     * Clears LanguagePickerItem's stored context, then removes the popup's root view and the
     * content view through WindowManager. Every caller wraps this call in a try block and logs
     * what it throws.
     */
    private fun dismissPopup(contentView: View) {
        if (LanguagePickerItem.getAppContext() != null) {
            LanguagePickerItem.initContext(null)
        }
        // removeViewImmediate detaches the view synchronously instead of on the next frame.
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        wm.removeViewImmediate(contentView.rootView)

        if (contentView != null) {
            val wm0 = contentView.context.getSystemService(WINDOW_SERVICE) as WindowManager
            wm0.removeViewImmediate(contentView)
        }
    }

    /**
     * For caller type 222 the intent's user is shown at once; otherwise one read of the owner
     * employee under salonKey fills the owner row.
     */
    private fun showSalonOwner(salon: Salon, salonKey: String) {
        if (editType == 222) {
            showEmployeeInfo(user)
            return
        } else {
            // The reference may be null, in which case the safe call skips the read and the owner
            // row keeps its layout content.
            val mEmployeeRef = DataService().getEmployeeReference(salonKey, salon.owner_employee_key)
            mEmployeeRef?.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // If conversion fails, a blank Employee named with the update-failed string is
                    // shown instead; a cancelled read changes nothing.
                    var employee = Employee()
                    try {
                        employee = FireModelConverter.fromSnapshot(dataSnapshot, Employee::class.java)!!
                        dataSnapshot.key!!
                    } catch (e: Exception) {
                        employee = Employee()
                        employee.name = (getString(R.string.btn_Update_failed))
                    }
                    // Set profile image or name
                    showEmployeeInfo(employee)
                }

                override fun onCancelled(p0: DatabaseError) {
                }
            })
        }
    }

    /**
     * Posts the help popup 100 ms later on the queue of the current thread's looper; a null view
     * skips it.
     */
    private fun showNoticeDelayed(view: View?, title: String, message: String) {
        Handler().postDelayed({
            if (view != null) {
                ViewUtils.showHelpPopup(view, title, message, "",
                    this, window, this, lifecycle, "")
            }
        }, 100L)
    }

    /**
     * With no salon address, the location field cannot be focused and a tap opens place search;
     * once an address exists the field is typed into directly and the click listener does nothing.
     */
    private fun setupLocationClick() {
        if (salon.address.isNullOrEmpty()) {
            val location = findViewById<TextInputEditText>(R.id.location)
            location.isFocusableInTouchMode = false
            val location2 = findViewById<TextInputEditText>(R.id.location)
            location2.setSafeOnClickListener { openPlacesSearch() }
        } else {
            val location = findViewById<TextInputEditText>(R.id.location)
            location.isFocusableInTouchMode = true
            val location2 = findViewById<TextInputEditText>(R.id.location)
            location2.setSafeOnClickListener { }
        }
    }

    /**
     * Passes the caller type and the current parallel lists so the selector can show what is
     * picked; the result comes back under 922.
     */
    fun openSelectExpert() {
        val intent = Intent(this, SelectExpertActivity::class.java)
        intent.putExtra("EXPERT_CALLER_TYPE", editType)
        intent.putExtra("EXPERT_LIST", experts)
        intent.putExtra("EXPERT_KEY_LIST", expertKeys)
        startActivityForResult(intent, 922)
    }

    /**
     * Sends the built request and the user to OnBoardingMakeSalonActivity; no result is expected
     * back.
     */
    fun openMakeSalon(salonCreateReq: SalonCreateReq) {
        val onboardingIntent = Intent(this, OnBoardingMakeSalonActivity::class.java)
        onboardingIntent.putExtra("INTENT_SALON_MAKE_REQ", salonCreateReq)
        onboardingIntent.putExtra("USER_MODEL", user)
        startActivity(onboardingIntent)
    }

    /**
     * Copies the device locale's language and country into the fields, replacing their initial
     * values.
     */
    fun loadDefaultLocale() {
        languageCode = Locale.getDefault().language
        countryCode = Locale.getDefault().country
        LogUtils.logger.log("SalonInfoEditActivity : languageCode (default) : $languageCode / $countryCode ")
    }

    fun showLanguage(languageName: String) {
        val languageValue = findViewById<TextView>(R.id.language_value)
        languageValue.text = languageName
    }

    /**
     * Shows the timezone id followed by its short name at the current time. An empty string falls
     * back to the device default id, and the short name follows the default locale's formatting.
     */
    fun showTimezone(timezoneString: String) {
        // Current time
        val now = Date()
        val sdf = SimpleDateFormat("z")
        val tz: TimeZone = if (timezoneString.isEmpty()) {
            TimeZone.getDefault()
        } else {
            // TimeZone.getTimeZone returns GMT for an unknown id, so an invalid stored id shows
            // that id with the GMT short name.
            TimeZone.getTimeZone(timezoneString)
        }
        val tzInfo = if (timezoneString.isEmpty()) {
            tz.id.toString()
        } else {
            timezoneString
        }
        sdf.setTimeZone(tz)

        val timezoneValue = findViewById<TextView>(R.id.timezoneValue)
        timezoneValue.setText("$tzInfo ${sdf.format(now)}")
    }

    /**
     * Shows the currency's display name then its symbol, localised for the device language and the
     * salon's country.
     */
    fun showCurrency(currencyCode: String) {
        val locale = Locale(ViewUtils.getDeviceLanguageCode(), salon.country_code)
        // Currency.getInstance throws for a code that is not ISO 4217, so callers pass codes from
        // the salon, the device locale or the picker's items.
        val myCurrency = Currency.getInstance(currencyCode)
        val symbol = myCurrency.getSymbol(locale)
        val displayName = myCurrency.getDisplayName(locale)
        val currencyValue = findViewById<TextView>(R.id.currencyValue)
        currencyValue.text = "$displayName $symbol"
    }

    /**
     * Shows the manager authority notice in a snackbar anchored on the save button.
     */
    private fun showManagerAuthorityMessage() {
        val notice = getString(R.string.msg_Needs_manager_authority)
        val settingTextBtn = findViewById<TextView>(R.id.settingTextBtn)
        ViewUtils.showSnackbar(
            notice,
            settingTextBtn,
            -1
        )
    }

    /**
     * Accepts a User or an Employee and shows its name and thumbnail; any other type leaves the
     * name unchanged and shows the placeholder image.
     */
    private fun showEmployeeInfo(employee: Any) {
        var picture = ImageUrl()
        if (employee is User) {
            val employeeName = findViewById<TextView>(R.id.employee_name)
            employeeName.text = employee.name
            if (employee.image_url != null) {
                picture = employee.image_url!!
            }
        } else if (employee is Employee) {
            val employeeName = findViewById<TextView>(R.id.employee_name)
            employeeName.text = employee.name
            if (employee.image_url != null) {
                picture = employee.image_url!!
            }
        }
        // Only a non-empty thumb URL is loaded; otherwise the placeholder drawable is set
        // directly.
        if (picture != null && picture.thumb != null && picture.thumb != "") {
            // Post in the parent's message queue to make sure the parent lays out its children before we call this.
            val profileImageView = findViewById<CircleImageView>(R.id.profileImageView)
            // Loading is posted to the image view so it runs after the view is laid out; Glide
            // uses the same placeholder for loading and for errors.
            profileImageView.post {
                // Set Glide option
                val options = RequestOptions()
                    .dontAnimate()
                    .placeholder(R.drawable.ic_person_container_designer)
                    .error(R.drawable.ic_person_container_designer)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)

                Glide.with(this)
                    .load(picture.thumb)
                    .apply(options)
                    .into(findViewById<CircleImageView>(R.id.profileImageView))
            }
        } else {
            val profileImageView = findViewById<CircleImageView>(R.id.profileImageView)
            profileImageView.setImageResource(R.drawable.ic_person_container_designer)
        }
        // Style
        val employeeName = findViewById<TextView>(R.id.employee_name)
        TextStyler(null, null, employeeName)
        val master = findViewById<TextView>(R.id.master)
        TextStyler(null, null, master)
    }

    /**
     * Fills the shared picker layout with every timezone id, preselects the salon's timezone or
     * the device default, and on done writes the choice into salon.timezone_identifier.
     */
    private fun openTimezonePicker(sourceView: View, context: Context, window: Window) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)

        val durationText = contentView.findViewById<TextView>(R.id.durationText)
        durationText.visibility = View.GONE
        val titleText = contentView.findViewById<TextView>(R.id.titleText_picker)
        titleText.text = getString(R.string.title_Timezone)
        val pickerView = contentView.findViewById<PickerView>(R.id.pickerView)
        pickerView.setTextSize(ViewUtils.scaleDpToPx(20f, context).toInt())
        val tempTimezone = if (salon.timezone_identifier.isNullOrEmpty()) {
                                    TimeZone.getDefault().id
                               } else {
                                    salon.timezone_identifier
                               }
        // Starts from the salon's own timezone, so done without scrolling keeps it.
        var selectedTimezone: String = tempTimezone
        // The listener only updates a local variable; nothing reaches salon until the done button.
        pickerView.setItems(TimezoneItem.getTimezones(), PickerView.OnValueChangedListener<TimezoneItem> { item ->
            selectedTimezone = item.getText()
        })
        LogUtils.logger.log("openPicker() : tempTimezone: $tempTimezone")
        var tz = 0
        // Ids are unique, so at most one index matches; an id not in the list leaves the picker at
        // index 0.
        TimezoneItem.getTimezones().forEachIndexed { i, representation ->
            if (representation.getText() == tempTimezone) {
                tz = i
            }
        }
        pickerView.setSelectedItemPosition(tz)
        val imgDone = contentView.findViewById<View>(R.id.poptip_button_container) as ConstraintLayout
        imgDone.setSafeOnClickListener { v ->
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // Writes the timezone, refreshes the label, plays a ripple on the row and then removes
            // the popup.
            salon.timezone_identifier = selectedTimezone
            showTimezone(selectedTimezone)
            val source = findViewById<ConstraintLayout>(R.id.timezone_layout)
            ViewUtils.setRippleBackground(source, this@SalonInfoEditActivity)
            try {
                contentView.setOnTouchListener(null)
                dismissPopup(contentView)
            } catch (e: Exception) {
                LogUtils.logger.log(e.toString())
            }
        }
        animatePopupOpen(sourceView, contentView, context, window)
    }

    /**
     * Sets CurrencyItem's shared country and language first, because getCurrencyItems builds each
     * label from them.
     */
    private fun openCurrencyPicker(sourceView: View, context: Context, window: Window) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_picker, null)
        val durationText = contentView.findViewById<TextView>(R.id.durationText)
        durationText.visibility = View.GONE
        val titleText = contentView.findViewById<TextView>(R.id.titleText_picker)
        titleText.text = getString(R.string.title_Currency)
        val pickerView = contentView.findViewById<PickerView>(R.id.pickerView)
        pickerView.setTextSize(ViewUtils.scaleDpToPx(20f, context).toInt())
        CurrencyItem.updateCountry(salon.country_code)
        CurrencyItem.updateLanguage(ViewUtils.getDeviceLanguageCode())
        // The listener keeps both the code and the label; the done button uses only the code.
        pickerView.setItems(
            CurrencyItem.getCurrencyItems(),
            PickerView.OnValueChangedListener<CurrencyItem> { item ->
                selectedCurrencyCode = item.getCurrencyCode()
                selectedCurrencyName = item.getText()
            })
        // The preselected row is the salon's currency, or the device locale's when the salon has
        // none.
        val tempCurrencyCode = if (!salon.currency_code.isNullOrEmpty()) {
            salon.currency_code
        } else {
            Currency.getInstance(Locale.getDefault()).currencyCode
        }
        LogUtils.logger.log("openPickerCurrency : tempCurrencyCode : $tempCurrencyCode")
        // Each getCurrencyItems call rebuilds and sorts the whole list, so the index found here
        // matches the list given to the picker as long as the shared language and country stay the
        // same.
        var tz = 0
        CurrencyItem.getCurrencyItems().forEachIndexed { i, currencyItem ->
            if (currencyItem.getCurrencyCode() == tempCurrencyCode) {
                tz = i
            }
        }
        pickerView.setSelectedItemPosition(tz)
        val imgDone = contentView.findViewById<View>(R.id.poptip_button_container) as ConstraintLayout
        imgDone.setSafeOnClickListener { v ->
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            // Writes the selected code, which still holds its setupEditMode value if the user
            // never scrolled, so done without scrolling keeps the current currency.
            salon.currency_code = selectedCurrencyCode
            showCurrency(salon.currency_code)
            val source = findViewById<ConstraintLayout>(R.id.currency_layout)
            ViewUtils.setRippleBackground(source, this@SalonInfoEditActivity)
            if (LanguagePickerItem.getAppContext() != null) {
                LanguagePickerItem.initContext(null)
            }
            try {
                contentView.setOnTouchListener(null)
                dismissPopup(contentView)
            } catch (e: Exception) {
                LogUtils.logger.log(e.toString())
            }
        }
        animatePopupOpen(sourceView, contentView, context, window)
    }

    /**
     * Gives LanguagePickerItem the context and the salon's code before building items, preselects
     * the salon's language and on done writes the chosen code into salon.language_code.
     */
    private fun openLanguagePicker(sourceView: View, context: Context, window: Window) {

        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.popup_picker, null)
        // Title
        val durationText = contentView.findViewById<TextView>(R.id.durationText)
        durationText.visibility = View.GONE


        val titleText = contentView.findViewById<TextView>(R.id.titleText_picker)
        titleText.text = getString(R.string.title_Notification_language)

        val pickerView = contentView.findViewById<PickerView>(R.id.pickerView)
        pickerView.setTextSize(ViewUtils.scaleDpToPx(20f, context).toInt())
        // Must come before buildLanguageItems; dismissPopup and the done button clear it again.
        LanguagePickerItem.initContext(context)
        LanguagePickerItem.setCode(salon.language_code)
        pickerView.setItems(
            LanguagePickerItem.buildLanguageItems(),
            PickerView.OnValueChangedListener<LanguagePickerItem> { item ->
                selectedLanguageName = item.getText()
                selectedLanguageCode = item.getCode()
            })
        val language_code: String? = salon.language_code
        val countryCode = if (!salon.country_code.isNullOrEmpty()) {
            salon.country_code
        } else {
            Locale.getDefault().getCountry()
        }
        LogUtils.logger.log("openPickerLanguage : tempLanguageCode : $language_code -> countryCode : $countryCode")
        // A code not found in the items leaves the picker at index 0.
        var temnpLanguageIdx = 0
        LanguagePickerItem.buildLanguageItems().forEachIndexed { i, representation ->
            if (representation.getCode() == language_code) {
                temnpLanguageIdx = i
            }
        }

        pickerView.setSelectedItemPosition(temnpLanguageIdx)
        val imgDone = contentView.findViewById<View>(R.id.poptip_button_container) as ConstraintLayout
        imgDone.setSafeOnClickListener {
            sourceView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            LogUtils.logger.log("SalonInfoEditActivity : doneButtonLayout : mSelectedLanguageCode:" + selectedLanguageCode + " -> mSelectedLanguageName:" + selectedLanguageName)
            // An empty name means the user did not scroll, so the name is looked up for the
            // selected code, with the salon's code or "en" used when the code is empty.
            if (selectedLanguageName.isEmpty()) {
                if (selectedLanguageCode.isNullOrEmpty()) {
                    selectedLanguageCode = if (salon.language_code.isNullOrEmpty()) "en" else salon.language_code
                }
                languageList?.getLanguageName(selectedLanguageCode)?.let { name ->
                    selectedLanguageName = name
                }
            }
            // Stores the code so a later 228 save, which copies selectedLanguageCode, carries the
            // same value.
            salon.language_code = selectedLanguageCode
            showLanguage(selectedLanguageName)
            val source = findViewById<ConstraintLayout>(R.id.language_layout)
            ViewUtils.setRippleBackground(source, this)
            try {
                LanguagePickerItem.initContext(null)
                contentView.setOnTouchListener(null)
                dismissPopup(contentView)
            } catch (e: Exception) {
                LogUtils.logger.log(e.toString())
            }
        }

        animatePopupOpen(sourceView, contentView, context, window)
    }

    /**
     * A picker row whose text is a timezone id, used as shown and as the stored value.
     */
    class TimezoneItem(private val text: String) : PickerView.PickerItem {

        override fun getText(): String {
            return text
        }

        companion object {
            /**
             * Lists every id TimeZone reports, in the order it returns them.
             */
            fun getTimezones(): List<TimezoneItem> {
                val list = ArrayList<TimezoneItem>()
                val local = TimeZone.getAvailableIDs()
                for (i in local.indices) {
                    list.add(TimezoneItem(local[i]))
                }
                return list
            }
        }
    }

    /**
     * A picker row whose text is the localised label and whose name holds the ISO currency code
     * returned by getCurrencyCode.
     */
    class CurrencyItem(private val text: String, private val name: String) : PickerView.PickerItem {

        override fun getText(): String {
            return text
        }

        fun getCurrencyCode(): String {
            return name
        }

        /**
         * language and country are shared by every CurrencyItem list built afterwards, so
         * updateCountry and updateLanguage must run before getCurrencyItems.
         */
        companion object {
            var language = ""
            var country = ""

            /**
             * Builds a label such as display name then symbol, both localised for the given
             * language and country.
             */
            fun getCurrencyText(currencyCode: String, languageCode: String, countryCode: String): String {
                val locale = Locale(languageCode, countryCode)
                val currency = Currency.getInstance(currencyCode)
                val symbol = currency.getSymbol(locale)
                return currency.getDisplayName(locale) + " " + symbol
            }

            /**
             * Walks the available locales and keeps one item per currency code, then sorts by
             * label.
             */
            fun getCurrencyItems(): List<CurrencyItem> {
                val list = ArrayList<CurrencyItem>()
                val codes = ArrayList<String>()
                for (loc in Locale.getAvailableLocales()) {
                    // Currency.getInstance throws for a locale without a supported country, for
                    // example a language-only locale, and such locales are skipped.
                    try {
                        val value = Currency.getInstance(loc).currencyCode
                        val symbol = Currency.getInstance(loc).symbol
                        val displayName = Currency.getInstance(loc).displayName
                        // Many locales share a currency, such as two locales of one country, so
                        // only the first occurrence of each code is added.
                        if (!codes.contains(value)) {
                            codes.add(value)
                            val text = getCurrencyText(value, language, country)
                            list.add(CurrencyItem(text, value))
                        }
                    } catch (e: Exception) {
                    }
                }
                list.sortWith(compareBy { it.text })
                return list
            }

            fun updateCountry(string: String) {
                country = string
            }

            fun updateLanguage(string: String) {
                language = string
            }
        }
    }

    companion object {

        /**
         * Holds the live activity between onCreate and onDestroy; getInstance returns null outside
         * that span.
         */
        private var instance: SalonInfoEditActivity? = null

        fun getInstance(): SalonInfoEditActivity? {
            return instance
        }
    }
}
