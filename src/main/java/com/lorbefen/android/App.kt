/*
 * Sets up process-wide state when the app starts: it restores the saved night-mode choice, reads
 * the package version name, creates the analytics instance, initialises the date-time backport
 * and, on Android O and later, creates notification channels. The companion object holds state
 * that any screen can read or replace: the selected salon, the logged-in and current employee
 * pairs, the version string, a URL, and a map of memo upload progress keyed by event. Every
 * analytics helper passes through writeFALog, which builds a Bundle from that state plus the
 * call's arguments. This means onCreate must have run before any log call reads the lateinit
 * analytics field.
 */
package com.lorbefen.android

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.lorbefen.android.data.ActionEvent
import com.lorbefen.android.data.ExtraKey
import com.lorbefen.android.data.ScreenName
import com.lorbefen.android.fcm.FirebaseMessagingService
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.Service
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.DateUnit
import com.lorbefen.android.utils.ToggleState
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale

/**
 * When this class is named as the application class, Android creates one instance per process and
 * calls onCreate before any activity, service or receiver is created.
 */
class App : Application() {

    /**
     * Drops the event's progress entry once its memo upload is done. A key that was never set, or
     * was already removed, is only logged, so repeated calls have no other effect. The map lives
     * in the companion, so every App reference sees the same entries.
     */
    fun completeUploadingMemo(eventKey: String) {
        if (mUploadingMemoEventHash.containsKey(eventKey)) {
            mUploadingMemoEventHash.remove(eventKey)
            LogUtils.log("completeUploadingMemo : eventKey : $eventKey")
            logUploadingMemos()
        } else {
            LogUtils.log("completeUploadingMemo : eventKey is absent")
        }
    }


    /**
     * Stores the latest progress for an event's memo upload, inserting or overwriting the entry,
     * with no range check on the value. For example, setUploadingMemo("e1", 40) followed by ("e1",
     * 80) leaves e1 -> 80 until completeUploadingMemo("e1") removes it.
     */
    fun setUploadingMemo(eventKey: String, progress: Int) {
        LogUtils.log("setUploadingMemo : eventKey : $eventKey -> progress : $progress")
        if (mUploadingMemoEventHash.containsKey(eventKey)) {
            mUploadingMemoEventHash[eventKey] = progress
        } else {
            mUploadingMemoEventHash[eventKey] = progress
        }
        logUploadingMemos()
    }

    private fun logUploadingMemos() {
        LogUtils.log("_________________mUploadingMemoEventHash_____________________")
        // toList copies the entries into a list of pairs first, so the loop walks that copy rather
        // than the map itself.
        mUploadingMemoEventHash.toList().forEach {
            LogUtils.log("\t mUploadingMemoEventHash : ${it.first} -> ${it.second} ")
        }
        LogUtils.log("____________________________________________________")
    }

    companion object {

        /**
         * Maps an event key to the last progress reported by setUploadingMemo. An entry exists
         * only between the first progress call for that key and completeUploadingMemo.
         */
        private var mUploadingMemoEventHash = HashMap<String, Int>()

        /**
         * Cached copies of the sound and night-mode preferences. The setters and loaders write
         * these fields, and each loader returns the cached value unchanged when reading
         * preferences throws.
         */
        private var soundModeEnabled = false
        private var nightMode: ToggleState = ToggleState.OFF

        /**
         * Filled in onCreate from the package manager and copied into version through toString. A
         * null name therefore becomes the four-letter text null rather than an empty string.
         */
        private var mVersionName: String? = null
        var version = ""
        var url = ""
        /**
         * Shared selection state, replaced as a whole by the setters below. Each starts as a
         * default-constructed pair, so readers get an empty pair rather than null before any
         * setter runs.
         */
        var salonPair = SalonPair()
        var loggedEmployeePair = EmployeePair()
        var currentEmployeePair = EmployeePair()
        /**
         * Assigned only in onCreate. Reading analytics before then throws
         * UninitializedPropertyAccessException, and every log helper reads it.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        /**
         * True when the version text contains .dev in any letter case, for example 1.4.0.DEV or
         * 2.0-beta.dev. It reads version, which stays empty until onCreate, so earlier calls
         * return false.
         */
        val isDevBuild: Boolean
            get() {
                return versionName!!.toLowerCase().contains(".dev".toLowerCase())
            }

        val isProductionBuild: Boolean
            get() {
                return false
            }


        /**
         * logoutEmployee reads the logged-in pair and currentEmployee reads the pair last passed
         * to setCurrentEmployee. isSameEmployee compares the keys of these two.
         */
        val logoutEmployee: EmployeePair
            get() = loggedEmployeePair

        val currentEmployee: EmployeePair
            get() = currentEmployeePair

        /*/////////////
        /// setters ///
        //////////// */

        fun updateUrl(url: String) {
            this.url = url
        }

        /**
         * Replaces the shared salon pair. From then on, writeFALog puts this pair's key under
         * salon_key in every event unless a call passes its own salon key.
         */
        fun setCurrentSalon(salonPair: SalonPair) {
            this.salonPair = salonPair

            LogUtils.log("SalonMainActivity : setCurrentSalonModel :" + salonPair.salon.name + " : " + salonPair.key
                    + " -> " + salonPair.salon.setting.is_enable_use_fund + " : " + salonPair.salon.currency_code)

        }

        /**
         * Writes the key into the given Employee before wrapping it. The caller's Employee object
         * is therefore changed too, and the pair's key matches employee.key.
         */
        fun setCurrentEmployee(employee: Employee, employeeKey: String) {
            employee.key = employeeKey
            currentEmployeePair = EmployeePair(employeeKey, employee)

            LogUtils.log("App : setCurrentEmployeeModel :" + currentEmployeePair!!.employee.name + " : " + currentEmployeePair!!.key)
        }


        /**
         * Works like setCurrentEmployee but for the logged-in pair. Calling both with the same key
         * makes isSameEmployee return true.
         */
        fun setLoggedEmployee(employee: Employee, employeeKey: String) {
            employee.key = employeeKey
            loggedEmployeePair = EmployeePair(employeeKey, employee)

            LogUtils.log("App : setLoggedEmployeeModel :" + loggedEmployeePair!!.employee.name + " : " + loggedEmployeePair!!.key)
        }

        // ToggleState::SYSTEM, ToggleState::OFF, ToggleState::ON
        private fun applyNightModeSetting(mode: ToggleState) {
            // AppCompat applies the chosen mode to the whole process, affecting activities created
            // afterwards as well as running ones.
            when (mode) {

                ToggleState.SYSTEM -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                ToggleState.OFF -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                ToggleState.ON -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }

        /**
         * Steps run in this order: update the cache, persist the choice with an asynchronous
         * apply, then switch the theme. If anything throws, the cache already holds the new state
         * even though the preference or theme may not.
         */
        fun setNightModeEnabled(isNightModeEnabled: ToggleState, context: Context) { //Night Mode

            nightMode = isNightModeEnabled
            try {
                // let returns the Editor and apply runs its block on that same Editor, so putInt
                // and the inner apply() both act on it.
                context.let {
                    PreferenceManager.getDefaultSharedPreferences(it).edit()
                }.apply {
                    // The enum's ordinal is what gets stored, so loadNightMode depends on the
                    // declaration order of ToggleState. Reordering that enum changes what the
                    // saved numbers mean.
                    this.putInt("SAVED_PREFS_EXTREME_NIGHT", isNightModeEnabled.ordinal)
                    apply()
                }

                applyNightModeSetting(isNightModeEnabled)
            } catch (e: Exception) {
                LogUtils.log("App : setIsNightModeEnabled Exception : " + e.localizedMessage)
            }
        }

        /**
         * Reads the stored number, which defaults to 0 when nothing was saved, and maps it back to
         * a ToggleState. A number that matches no ordinal leaves the cached state as it was.
         */
        fun loadNightMode(context: Context): ToggleState { //Night Mode
            try {
                context.let {
                    PreferenceManager.getDefaultSharedPreferences(it)
                }.apply {
                    val t = this.getInt("SAVED_PREFS_EXTREME_NIGHT", 0)
                    if (t == ToggleState.OFF.ordinal) {
                        nightMode = ToggleState.OFF
                    } else if (t == ToggleState.ON.ordinal) {
                        nightMode = ToggleState.ON
                    } else if (t == ToggleState.SYSTEM.ordinal) {
                        nightMode = ToggleState.SYSTEM
                    }
                    LogUtils.log("App: getIsNightModeEnabled : $nightMode")
                }.apply { }
            } catch (e: Exception) {
                LogUtils.log("App : getIsNightModeEnabled Exception : " + e.localizedMessage)
            }

            // Returned even when the read failed, so callers get the last cached state, which is
            // OFF before any successful load.
            return nightMode
        }

        /**
         * Follows the same pattern as setNightModeEnabled, but for the sound flag: update the
         * cache, then write asynchronously under SAVED_PREFS_EXTREME_SOUND_APP.
         */
        fun saveSoundModeEnabled(context: Context, isEnabled: Boolean) {
            soundModeEnabled = isEnabled
            try {
                context.let {
                    PreferenceManager.getDefaultSharedPreferences(it).edit()
                }.apply {
                    this.putBoolean("SAVED_PREFS_EXTREME_SOUND_APP", isEnabled)
                    apply()
                }.apply {
                    LogUtils.log("App: setSoundModeEnable : " + soundModeEnabled)
                }
            } catch (e: Exception) {
                LogUtils.log("App : setSoundModeEnable Exception : " + e.localizedMessage)
            }
        }

        /**
         * Returns false when nothing was saved, or when the read throws before any earlier call
         * set the cache. isAppEnabled forwards to this method.
         */
        fun loadSoundModeEnabled(context: Context): Boolean {
            try {
                context.let {
                    PreferenceManager.getDefaultSharedPreferences(it)
                }.apply {
                    soundModeEnabled = this.getBoolean("SAVED_PREFS_EXTREME_SOUND_APP", false)
                    LogUtils.log("App: getSoundModeEnable : " + soundModeEnabled)
                }.apply { }

            } catch (e: Exception) {
                LogUtils.log("App : getSoundModeEnable Exception : " + e.localizedMessage)
            }

            return soundModeEnabled
        }

        /*////////////
        /// Logs ///
        ///////// */

        fun logOpenCalendar(calType: DateUnit) {
            // This when is an expression with no else branch, so the compiler requires it to cover
            // every DateUnit value.
            val actEvent = when (calType) {
                DateUnit.month -> ActionEvent.open_calendar_month
                DateUnit.day -> ActionEvent.open_calendar_day
            }
            writeFALog(actEvent)
        }

        /**
         * A null unit logs open_tip_event_from_list, the same event as the else branch.
         */
        fun logOpenTipEvent(calType: DateUnit?) {
            writeFALog(
                calType?.let {
                    when (it) {
                        DateUnit.month -> ActionEvent.open_tip_event_from_month_calendar
                        DateUnit.day -> ActionEvent.open_tip_event_from_day_calendar
                        else -> ActionEvent.open_tip_event_from_list
                    }
                } ?: ActionEvent.open_tip_event_from_list
            )
        }

        /**
         * Only day maps to the day-calendar event. Month and null both log the month-calendar
         * variant.
         */
        fun logOpenTipDaySchedule(calType: DateUnit?) {
            writeFALog(
                calType?.let {
                    when (it) {
                        DateUnit.day -> ActionEvent.open_tip_day_schedule_from_day_calendar
                        else -> ActionEvent.open_tip_day_schedule_from_month_calendar
                    }
                } ?: ActionEvent.open_tip_day_schedule_from_month_calendar
            )
        }

        /**
         * Uses the same fallback as logOpenTipDaySchedule: anything other than day, including
         * null, is logged as coming from the month calendar.
         */
        fun logOpenTipBreaktime(calType: DateUnit?) {
            writeFALog(
                calType?.let {
                    when (it) {
                        DateUnit.day -> ActionEvent.open_tip_breaktime_from_day_calendar
                        else -> ActionEvent.open_tip_breaktime_from_month_calendar
                    }
                } ?: ActionEvent.open_tip_breaktime_from_month_calendar
            )

        }

        /**
         * onCreate calls this with the package version name. isDevBuild and versionName read the
         * value stored here.
         */
        fun setVersionValue(version: String) {
            this.version = version
        }

        fun getUrlValue() = url

        /**
         * Compares keys only. Before either employee setter runs, both pairs are defaults, so the
         * result depends on their default keys.
         */
        fun isSameEmployee(): Boolean {
            return currentEmployee?.key == logoutEmployee?.key
        }

        /**
         * Does nothing when no activity is given. Otherwise it tags the analytics screen with the
         * name of the enum constant.
         */
        fun logCurrentScreen(screenType: ScreenName, contextActivity: AppCompatActivity?) {
            contextActivity?.let {
                analytics.setCurrentScreen(it, screenType.name, null)
            }
        }


        /**
         * Sets the screen, then logs open_page with the screen name as the content type. A
         * non-null salonKey replaces the selected salon's key in the bundle.
         */
        fun logOpenPage(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) {
            logCurrentScreen(screenType, contextActivity)
            writeFALog(ActionEvent.open_page, screenType.name, salonKey)
        }

        fun logErrorException(screenType: ScreenName, contextActivity: AppCompatActivity?, errorMsg: String?, salonKey: String?) {
            logCurrentScreen(screenType, contextActivity)
            writeFALog(ActionEvent.error_exception, screenType.name, errorMsg, salonKey)
        }

        /**
         * Builds a readable content type such as "USD, 12.5" and also passes the currency and
         * amount separately, so the bundle carries currency_type as a string and ammount as a
         * double.
         */
        fun logCheckoutEvent(saleCount: Double, currencyType: String, customerKey: String?) {
            val saleCountStr = currencyType + ", " + saleCount
            writeFALog(ActionEvent.checkout_event, saleCountStr, null, customerKey, currencyType, saleCount)
        }

        fun logCheckoutSale(saleCount: Double, currencyType: String, customerKey: String?) {
            val saleCountStr = currencyType + ", " + saleCount
            writeFALog(ActionEvent.checkout_sale, saleCountStr, null, customerKey, currencyType, saleCount)
        }

        fun logCheckoutSaleTicketOrPrepaid(saleCount: Double, currencyType: String, customerKey: String?) {
            val saleCountStr = currencyType + ", " + saleCount
            writeFALog(ActionEvent.checkout_sale_ticket_or_prepaid, saleCountStr, null, customerKey, currencyType, saleCount)
        }

        /**
         * Sends the count as the amount and the literal ticket_count as the currency type, so
         * ticket use fills the same fields as monetary events. For example, 3 tickets become
         * ammount 3.0.
         */
        fun logTicketUsed(count: Int, customerKey: String) {
            writeFALog(ActionEvent.use_ticket, null, null, customerKey, "ticket_count", count.toDouble())
        }


        fun logPrepaidUsed(price: Double, currencyType: String, customerKey: String?) {
            val priceStr = currencyType + ", " + price
            writeFALog(ActionEvent.use_prepaid, priceStr, null, customerKey, currencyType, price)
        }

        fun logPrepaidEdited(pricesStr: String?, customerKey: String?) {
            writeFALog(ActionEvent.edit_prepaid, pricesStr, null, customerKey)
        }

        fun logTicketEdited(countsStr: String?, customerKey: String?) {
            writeFALog(ActionEvent.edit_ticket, countsStr, null, customerKey)
        }

        fun logPointApplied(pointNum: Double, currencyType: String, customerKey: String?) {
            val pointStr = currencyType + ", " + pointNum
            writeFALog(ActionEvent.apply_point, pointStr, null, customerKey, currencyType, pointNum)
        }

        fun logPointSaved(pointNum: Double, currencyType: String, customerKey: String?) {
            val pointStr = currencyType + ", " + pointNum
            writeFALog(ActionEvent.save_point, pointStr, null, customerKey, currencyType, pointNum)
        }


        /**
         * The salon name is sent as the content type. The salon key still comes from the current
         * selection inside writeFALog.
         */
        fun logSalonRegistered(salonName: String) {
            writeFALog(ActionEvent.register_salon, salonName)
        }

        fun logSalonJoined(salonName: String) {
            writeFALog(ActionEvent.join_salon, salonName)
        }

        fun logCustomerRegistered(customerName: String, customerKey: String) {
            writeFALog(ActionEvent.register_customer, customerName, null, customerKey)
        }

        fun logMessageSent(customerKey: String?) {
            writeFALog(ActionEvent.send_msg, customerKey)
        }

        fun logBookLinkExported(bookLinkUrl: String?) {
            val url = bookLinkUrl
            LogUtils.log("logShareBookLink : $url")
            writeFALog(ActionEvent.export_booklink, url)
        }

        fun logEmployeeAlarmSet(notificationRequestType: String) {
            writeFALog(ActionEvent.set_employee_alarm, notificationRequestType)
        }

        /**
         * Chooses the specific event type. Text only, or neither text nor photo, gives
         * write_event_memo_txt; text with a photo gives the combined event; a photo alone gives
         * the photo event. Each call then sends two events, the generic write_event_memo followed
         * by the specific one, and both carry CheckoutHelper's service name for the event as the
         * content type.
         */
        fun logEventMemoWritten(event: Event, hasText: Boolean, hasPhoto: Boolean) {
            var eventLogType = ActionEvent.write_event_memo_txt
            if (hasText && hasPhoto) {
                eventLogType = ActionEvent.write_event_memo_txt_with_photo
            } else if (!hasText && hasPhoto) {
                eventLogType = ActionEvent.write_event_memo_photo
            }

            val services: Map<String, Service>? = event.services
            val customerKeys: Set<String>
            if (services != null)
                customerKeys = services.keys
            CheckoutHelper().getServiceNameForAnalytics(event).apply {
                writeFALog(
                    ActionEvent.write_event_memo,
                    this
                )
            }
            CheckoutHelper().getServiceNameForAnalytics(event).apply {
                writeFALog(
                    eventLogType,
                    this
                )
            }
        }

        /**
         * Detaches each listener from its database reference but leaves the map untouched, so the
         * caller still holds the entries afterwards.
         */
        fun removeValueEventListeners(valueEventListeners: HashMap<DatabaseReference, ValueEventListener>) {
            for ((key, value) in valueEventListeners) {
                LogUtils.log("App : removeValueEventListener : $key -> $value")
                value?.let { key?.removeEventListener(it) }
            }
        }

        val analytics: FirebaseAnalytics
            get() = firebaseAnalytics

        val versionName: String
            get() = version

        /**
         * Builds the bundle in layers. The selected salon's key and the current employee's key go
         * in first, then each non-null argument adds its own field or overwrites an existing one.
         * For example, with salon S1 selected and SalonKey null, salon_key is S1, while passing
         * customerKey C9 replaces the employee key stored under customer_key.
         */
        fun writeFALog(customerEventType: ActionEvent, contentTypeStr: String? = null, SalonKey: String? = null, customerKey: String? = null, currencyType: String? = null, ammount: Double? = null) {

            val bundle = Bundle()
            currentSalonPair?.apply { bundle.putString(ExtraKey.salon_key.name, this.key) }
            currentEmployee.let { bundle.putString(ExtraKey.customer_key.name, it?.key) }

            SalonKey?.apply {
                bundle.putString(ExtraKey.salon_key.name, SalonKey)
            }

            contentTypeStr?.apply {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, this)
            }

            currencyType?.apply {
                bundle.putString(ExtraKey.currency_type.name, this)
            }

            customerKey?.apply {
                bundle.putString(ExtraKey.customer_key.name, this)
            }

            ammount?.apply {
                bundle.putDouble(ExtraKey.ammount.name, this)
            }
            // The event name is the ActionEvent constant's name. In the debug line that follows,
            // each absent optional value prints as null.
            analytics.logEvent(customerEventType.name, bundle)
            LogUtils.log("App : writeFALog : ${customerEventType.name} ( ${bundle.size()} )${contentTypeStr?.let { "\t contentTypeStr: $contentTypeStr" }} -> salonKey: ${SalonKey?.let { " $it" }} -> customerKey: ${customerKey?.let { "$it" }}\t ammount: ${ammount?.let { "\t ammount:$ammount" }} ")

        }

        val currentSalonPair: SalonPair
            get() = salonPair

        // The other names under which callers reach the members above.
        @JvmName("currentSalonPairOf") fun getCurrentSalonPair() = salonPair
        /**
         * JvmName is needed wherever a function has the same JVM signature as a property accessor.
         * Here, getSalonPair would clash with the getter generated for the salonPair var, so Java
         * callers reach this function as salonPairOf.
         */
        @JvmName("salonPairOf") fun getSalonPair() = salonPair
        val currentSalon: SalonPair get() = salonPair
        @JvmName("currentSalonOf") fun getCurrentSalon() = salonPair
        val salonData: SalonPair get() = salonPair
        fun getSalonInfo() = salonPair
        fun salonInfo() = salonPair
        fun currentAccount() = salonPair
        /**
         * Renamed because the salonPair var already generates setSalonPair on the JVM. Java code
         * calling setSalonPair therefore assigns the field directly, while this function goes
         * through setCurrentSalon.
         */
        @JvmName("setCurrentSalonPair") fun setSalonPair(salonPair: SalonPair) = setCurrentSalon(salonPair)
        val loggedEmployee: EmployeePair get() = loggedEmployeePair
        @JvmName("loggedEmployeeOf") fun getLoggedEmployee() = loggedEmployeePair
        @JvmName("loggedEmployeePairOf") fun getLoggedEmployeePair() = loggedEmployeePair
        fun currentUser() = loggedEmployeePair
        fun getEmployeePair() = currentEmployeePair
        fun getActiveEmployeePair() = currentEmployeePair
        fun getEmployeeInfo() = currentEmployeePair
        val employeeData: EmployeePair get() = currentEmployeePair
        fun initEmployee(employee: Employee, employeeKey: String) = setLoggedEmployee(employee, employeeKey)
        fun updateEmployee(employee: Employee, employeeKey: String) = setCurrentEmployee(employee, employeeKey)
        val urlString: String get() = url
        fun getCurrencySymbol() = getUrlValue()
        @JvmName("versionOf") fun getVersion() = version
        fun isExtremeModeAllowed() = isDevBuild
        fun isAppEnabled(context: Context) = loadSoundModeEnabled(context)
        fun isAnimationEnabled() = SalonMainActivity.extremeAnimation
        fun logScreen(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun logScreenView(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun logScreenClick(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun trackScreen(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun startFirePageTrack(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun showAnnouncement(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun setKeywordUsage(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun setCurrentScreen(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun screenName(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun prepareLogs(screenType: ScreenName, contextActivity: AppCompatActivity?, salonKey: String?) = logOpenPage(screenType, contextActivity, salonKey)
        fun logPurchase(saleCount: Double, currencyType: String, customerKey: String?) = logCheckoutSale(saleCount, currencyType, customerKey)
        fun addUploadedCustomer(customerName: String, customerKey: String) = logCustomerRegistered(customerName, customerKey)
        fun setSalonName(salonName: String) = logSalonRegistered(salonName)

    }

    override fun onCreate() {
        super.onCreate()

        // Restores the saved theme before anything else, so activities created after this point
        // start in the chosen mode.
        applyNightModeSetting(loadNightMode(this))
        applicationContext.packageName

        // Flags 0 request only the basic package info, which includes versionName, for this app's
        // own package.
        mVersionName = applicationContext.packageManager.getPackageInfo(
            packageName,
            0
        ).versionName

        setVersionValue(mVersionName.toString())

        val def = Locale.getDefault()
        val defDisplay = def.displayLanguage
        LogUtils.log("App : OnCreate() : locale : $defDisplay")
        // Until this assignment, every analytics helper would fail on the lateinit field.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Loads the time-zone data that the date-time backport needs before its zone-aware types
        // are used.
        AndroidThreeTen.init(this)

        // Notification channels exist only from API 26, so older devices skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseMessagingService().createNotificationChannels(this)
        }
    }
}
