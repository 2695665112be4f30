/*
 * Runs the main tabbed screen for one salon and one signed-in employee: a ViewPager of tab
 * fragments, switched by a bottom bar, plus Firebase Realtime Database listeners whose results are
 * passed to those fragments. onCreate reads the salon and employee from the launching intent into
 * the companion object, then builds the pager and bar and schedules notification routing. Each
 * onResume starts a chain of listeners (salon, then employee permission, then employee) that ends
 * in notifySalonDataChanged, and onPause and onDestroy remove them. The companion object holds
 * state for the whole process, which other screens read: the current salon, employee, keys,
 * calendar settings and display switches, each switch stored in its own SharedPreferences file.
 * Tab fragments are found by their pager tags, and the calls that reach across tabs check for null
 * or catch the failure when a fragment is not there yet.
 */
package com.lorbefen.android.ui

import com.lorbefen.android.utils.ViewUtils.animateStatusBarColor
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.mvp.PresenterActivity
import com.lorbefen.android.bottombar.BottomBar
import com.lorbefen.android.tabs.contract.TabsContract
import com.lorbefen.android.tabs.contract.TabsView
import com.lorbefen.android.data.CloudFunctionCaller
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.AuthWebLink
import com.lorbefen.android.model.CalendarSetting
import com.lorbefen.android.model.CalendarType
import com.lorbefen.android.model.CallWriteVisitStamp
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.EmployeePair
import com.lorbefen.android.model.EmployeePermission
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.model.OneTimePopCard
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.SalonPair
import com.lorbefen.android.model.WebLink
import com.lorbefen.android.model.YouTubeLinkSet
import com.lorbefen.android.tabs.presenter.TabsPresenter
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.adapter.TabPagerAdapter
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.ui.fragment.SettingFragment
import com.lorbefen.android.ui.fragment.StatsFragment
import com.lorbefen.android.ui.login.IntroActivity
import com.lorbefen.android.ui.salons.SalonListActivity
import com.lorbefen.android.utils.BackPressHandler
import com.lorbefen.android.utils.BadgeDrawable
import com.lorbefen.android.utils.Clock
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MainTab
import com.lorbefen.android.utils.ResultCallback
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.weather.WeatherController
import com.lorbefen.android.weather.WeatherType
import com.lorbefen.android.weekview.NameUtils
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.skydoves.transformationlayout.onTransformationStartContainer
import kotlinx.android.synthetic.main.activity_salon_main.*
import kotlinx.android.synthetic.main.fragment_calendar.*
import java.util.Calendar

class SalonMainActivity
    : PresenterActivity<TabsView, TabsContract>(), TabsView, ViewPager.OnPageChangeListener, CalendarFragment.CalendarCallback,
        HomeFragment.SalonMainInterface, CheckoutSectionFragment.SalonMainInterface, SettingFragment.SalonMainInterface {

    // Notification-settings preferences. updateNotificationTopics assigns this and reads it
    // straight away. It stays null until the first onResume.
    private var prefs: SharedPreferences? = null

    // Assigned in onCreate. onBackPressed hands every back press to it and never calls the default
    // back behaviour.
    private var backHandler: BackPressHandler? = null

    // Each reference is kept with its listener so that the same listener instance can be removed
    // from the same reference, either before re-subscribing or in detachListeners.
    private var salonRef: DatabaseReference? = null
    private var salonListener: ValueEventListener? = null

    private var salonVisibleRef: DatabaseReference? = null
    private var salonVisibleListener: ValueEventListener? = null

    private var salonEnableRef: DatabaseReference? = null
    private var salonEnableListener: ValueEventListener? = null

    private var salonBetaRef: DatabaseReference? = null
    private var salonBetaListener: ValueEventListener? = null

    // Set by listenEmployeePermission, which removes the previous listener before attaching a new
    // one.
    private var employeePermissionRef: DatabaseReference? = null
    private var employeePermissionListener: ValueEventListener? = null

    // Set by listenEmployee. A new subscription replaces the old one each time the permission
    // listener fires.
    private var employeeRef: DatabaseReference? = null
    private var employeeListener: ValueEventListener? = null

    // Created in onResume only when rain is switched on, snow is switched off and the weather view
    // is not yet visible. onPause pauses it and onResume resumes it.
    private var weatherController: WeatherController? = null

    // Attached again on every onResume by listenUnreadNotiCount and removed by detachListeners on
    // every pause.
    private var unreadRef: DatabaseReference? = null
    private var unreadListener: ValueEventListener? = null

    // Supplies the presenter. onCreate later uses it through presenter?.setSectionPagerModel and
    // setupTabs.
    override fun createPresenter(): TabsContract {
        return TabsPresenter()
    }

    // State shared across the process by fragments and other activities. Values outlive any single
    // instance of this activity, and whichever instance or listener writes last wins.
    companion object {

        /**
         * Key names inside the SAVED_PREFS file. saveSalonSharedPrefs clears the file and then
         * writes all four together.
         */
        val prefsName = "SAVED_PREFS"
        val salonIdKeyName = "SALON_ID"
        val salonKeyKeyName = "SALON_KEY"
        val savedEmployeeKeyName = "SAVED_EMPLOYEE"
        val savedEmployeeKeyKeyName = "SAVED_EMPLOYEE_KEY"

        /**
         * Null until listenEmployeePermission gets a result. After that it is true only when the
         * permission node parsed and its is_beta was true; a cancel, a missing node or a parse
         * error all set it to false.
         */
        var beta: Boolean? = null
        /**
         * The last parsed permission node. It is reset to null when the node is missing or does
         * not parse.
         */
        var permission: EmployeePermission? = null

        /**
         * Set from the FROM_NOTIFICATION_LAUNCH extra in onCreate and onResume. Otherwise only
         * updateFromNotification changes it.
         */
        var fromNotification: Boolean = false
        /**
         * Memory copies of the switches, written by the matching save methods. The check methods
         * read SharedPreferences instead, so these fields reflect only saves made in the current
         * process.
         */
        var extremeAnimation: Boolean = false
        var extremeDebug: Boolean = false
        var extremeReceipt: Boolean = false
        var extremeOverlay: Boolean = false
        var extremeBold: Boolean = false
        var extremeSnow: Boolean = false
        var extremeRain: Boolean = false
        var extremeNoop: Boolean = false

        /**
         * Set in onCreate and cleared in onDestroy. getCurrentTabPosition returns 0 while it is
         * null.
         */
        var currentBottomBar: BottomBar? = null

        /**
         * Reassigned by checkSuspend on every onResume and removed in detachListeners. Because the
         * pair is static, the latest caller's pair is the one that gets removed.
         */
        var suspendRef: DatabaseReference? = null
        var suspendListener: ValueEventListener? = null

        /**
         * Reassigned by checkPopup. showTestPopup replaces only the reference, not the listener.
         */
        var popupRef: DatabaseReference? = null
        var popupListener: ValueEventListener? = null

        /**
         * Replaced by the intent extra in onCreate, then by every salon snapshot in loadSalonData,
         * and by saveSalonSharedPrefs.
         */
        var salon = Salon()

        var salonKey: String = ""

        /**
         * Replaced by the intent extra in onCreate, then by each employee snapshot in
         * listenEmployee, and by saveSalonSharedPrefs.
         */
        var employee = Employee()

        var employeeKey: String = ""

        /**
         * An empty set until fetchYoutubeInstructionLink succeeds. showTutorialLink falls back to
         * its defaults while the fields are unset.
         */
        var youtubeLinkSet = YouTubeLinkSet()

        var eventList = ArrayList<Event>()
            private set

        /**
         * The type string from the FROM_NOTIFICATION_LAUNCH_TYPE extra. routeIntent branches on
         * it, and any value not listed there does nothing.
         */
        private var notificationType: String = ""

        /**
         * Cache kept in step with disk by loadCalendarSetting and saveCalendarSetting, so other
         * readers see the latest value without reading the preferences again.
         */
        var calendarSetting = CalendarSetting()

        /**
         * Starts as the day calendar and changes only through setCurrentCalendarViewMode or its
         * alias.
         */
        var calendarViewMode = CalendarType.DAY_CALENDAR

        /**
         * onCreate stores the application context here, not the activity, so the static reference
         * does not keep a destroyed activity alive.
         */
        var sContext: Context? = null

        /**
         * Anyone can read it, but it can only be assigned through setCurrentActivity.
         * saveExtremeDebugOn animates views of whatever activity it holds at that moment.
         */
        var currentActivity: AppCompatActivity? = null
            private set

        // The other names under which callers reach the members of this companion.
        val preferencesName get() = prefsName
        val PREFS_NAME get() = prefsName
        val salonIdName get() = salonIdKeyName
        val salonKeyName get() = salonKeyKeyName
        val savedEmployeeKey get() = savedEmployeeKeyName
        val youTubeLinkSet get() = youtubeLinkSet
        /**
         * Computed on every read, so it logs and reports the bar's position at that moment.
         */
        val currentTabIndex get() = getCurrentTabPosition()
        @JvmName("setCurrentActivityOf") fun setCurrentActivity(activity: AppCompatActivity) { currentActivity = activity }
        @JvmName("currentActivityOf") fun getCurrentActivity() = currentActivity
        fun setYouTubeLinkSet(youTubeLinkSet: YouTubeLinkSet) = updateYoutubeLinkSet(youTubeLinkSet)
        fun setCurrentCalendarViewMode2(mode: CalendarType) = setCurrentCalendarViewMode(mode)
        fun getLanguageCode(activity: AppCompatActivity) = checkPromotionMessageLanguage(activity)
        fun saveLanguageCode(activity: AppCompatActivity, languageCode: String) = savePromotionMessageLanguage(activity, languageCode)
        fun isExtremeAnimationOn(context: Context) = checkExtremeAnimationOn(context)
        fun isExtremeOverlay(activity: AppCompatActivity) = checkExtremeOverlayOn(activity)
        fun isExtremeDebug(activity: AppCompatActivity) = checkExtremeDebugOn(activity)
        fun isDebugMode(activity: AppCompatActivity) = checkExtremeDebugOn(activity)
        fun shouldLog(activity: AppCompatActivity) = checkExtremeDebugOn(activity)
        fun isExtremeBold(activity: AppCompatActivity) = checkExtremeBoldOn(activity)
        /**
         * A device counts as a tablet when the portrait_only bool resource is false. That resource
         * can differ per resource configuration, and every layout helper below reduces to this one
         * lookup.
         */
        fun isTablet(context: Context) = !context.resources.getBoolean(R.bool.portrait_only)
        fun isTabletLayout(context: Context) = isTablet(context)
        fun isMultiPane(context: Context) = isTablet(context)
        fun isPhone(context: Context) = !isTablet(context)
        fun isCompactLayout(context: Context) = isPhone(context)
        fun shouldCollapseSheet(context: Context) = isPhone(context)
        fun inTwoPaneMode(context: Context) = isTablet(context)
        /**
         * Compares the night-mode bits of the current resources configuration with
         * UI_MODE_NIGHT_YES. Night mode following the system or unset counts as not dark.
         */
        fun isDarkTheme(context: Context) = ViewUtils.getNightModeType(context.resources) == Configuration.UI_MODE_NIGHT_YES
        fun isInDarkMode(context: Context) = isDarkTheme(context)
        /**
         * The context is ignored. A beta value of null, meaning not yet loaded, counts the same as
         * false.
         */
        fun isSalonBeta(context: Context) = getBetaOn() == true
        val salonSetting get() = salon.setting
        fun isExtremeEnabled(context: Context) = checkExtremeAnimationOn(context)
        fun isReceiptFontEnabled(activity: AppCompatActivity) = checkExtremeReceiptOn(activity)
        /**
         * The context is ignored. The answer comes from the shared salon, so it changes whenever a
         * new salon snapshot arrives.
         */
        fun isKoreanLayout(context: Context) = ViewUtils.isKoreanSalon(salon)
        fun hasWindowFocus(activity: Activity) = activity.hasWindowFocus()
        // The bottom sheet follows the keyboard only in the phone layout (Upcoming, ShareEdit,
        // ServiceTypeCreate); the timezone row is shown with the extreme debug switch.
        fun isSalonMainVisible(context: Context) = isPhone(context)
        fun isVeryBottom(context: Context) = isPhone(context)
        fun isTimezoneEditable(activity: AppCompatActivity) = checkExtremeDebugOn(activity)

        /**
         * Logs on every read as well as returning the flag.
         */
        fun isFromNotification(): Boolean {
            LogUtils.logger.log("SalonMainActivity : getFromNotification : $fromNotification ")
            return fromNotification
        }

        fun updateFromNotification(mFromNotification: Boolean) {
            LogUtils.logger.log("SalonMainActivity : setFromNotification : $mFromNotification ")
            fromNotification = mFromNotification
        }

        /**
         * Sends a visit stamp through CloudFunctionCaller with the platform set to Android. When
         * either key is empty it sends nothing. onResume calls this, so each resume with known
         * keys produces one stamp.
         */
        fun setStamp(salonKey: String, employeeKey: String, activity: AppCompatActivity) {
            if (salonKey.isNotEmpty() && employeeKey.isNotEmpty()) {
                val stamp = CallWriteVisitStamp()
                stamp.platform = "Android"
                stamp.salon_key = salonKey
                stamp.employee_key = employeeKey
                CloudFunctionCaller(activity).callWriteVisitStamp(activity, null, stamp)
                LogUtils.logger.log("SalonMainActivity : setStamp : salonKey: $salonKey -> employeeKey: {$employeeKey}")
            }
        }

        /**
         * Writes the count under employee_unread_noti_count/<employeeKey> with updateChildren,
         * which leaves other employees' entries as they are. An empty key returns before the !!,
         * and the !! throws only if the root reference is null.
         */
        fun setUnreadNotiCount(mCount: Int) {
            if (employeeKey.isNullOrEmpty()) {
                return
            }
            val ref = DataService().getRootRef()?.child("employee_unread_noti_count")
            val update = hashMapOf<String, Any>(
                employeeKey to mCount
            )
            ref!!.updateChildren(update)
            LogUtils.logger.log("SalonMainActivity : setUnreadNotiCount : $employeeKey -> $mCount")
        }

        /**
         * Writes recent_signed_via = "and" onto the employee node. An empty salon key returns at
         * once, and success or failure of the write is only logged.
         */
        fun markRecentSignedVia(salonKey: String, employeePair: EmployeePair) {
            if (salonKey.isEmpty()) {
                return
            }
            // Writes only when the signed-in Firebase user's uid matches the uid on the employee
            // record, so opening another employee's record does not change that record.
            if (FirebaseAuth.getInstance().currentUser?.uid == employeePair.employee.uid) {
                val ref = DataService().getEmployeeRef(salonKey, employeePair.key)
                val update = mutableMapOf<String, Any>(
                    "recent_signed_via" to "and"
                )
                ref?.updateChildren(update)?.addOnSuccessListener {
                    LogUtils.logger.log("SalonMainActivity : markRecentSignedVia : $salonKey -> ${employeePair.key}")
                }?.addOnFailureListener {
                    LogUtils.logger.log("SalonMainActivity : markRecentSignedVia : ${it.localizedMessage}")
                }
            }
        }

        fun setContextInstance(context: Context) {
            sContext = context
        }

        fun setCurrentCalendarViewMode(mode: CalendarType) {
            LogUtils.logger.log("SalonMainActivity : setCurrentCalendarViewMode() : ${mode.name}")
            calendarViewMode = mode
        }

        fun setBottomBarInstance(bottomBar: BottomBar) {
            currentBottomBar = bottomBar
        }

        /**
         * Reads the bar's current tab, or 0 when no bar is registered. onActivityResult uses this
         * to pick which fragment receives a result.
         */
        fun getCurrentTabPosition(): Int {
            val currentTab = currentBottomBar?.currentTabPosition ?: 0
            LogUtils.logger.log("SalonMainActivity : currentTab : $currentTab")
            return currentTab
        }

        fun getYoutubeLinks(): YouTubeLinkSet {
            return youtubeLinkSet
        }

        fun getBetaOn(): Boolean? {
            return beta
        }

        fun getCalendarSettingValue(): CalendarSetting {
            return calendarSetting
        }

        fun getCalendarViewModeValue(): CalendarType {
            return calendarViewMode
        }

        /**
         * Returns the stamp saved by saveNoticeCheckStamp, or 0.0 when none is saved. onResume
         * compares it with the newest notice time, and a stamp of 0.0 is never greater than any
         * created_at value, so the badge stays on.
         */
        fun checkNoticeCheckStamp(activity: AppCompatActivity): Float {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_NOTICE_CHECK",
                Context.MODE_PRIVATE)
            val value = prefs.getFloat("SAVED_PREFS_NOTICE_CHECK_KEY", 0.0f)
            LogUtils.logger.log("checkNoticeCheckStamp() : $value")
            return value
        }

        /**
         * Each switch has its own preferences file and key, and a switch that was never saved
         * reads as false.
         */
        fun checkExtremeBoldOn(activity: AppCompatActivity): Boolean {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_BOLD", Context.MODE_PRIVATE)
            return prefs.getBoolean("SAVED_PREFS_EXTREME_BOLD_KEY", false)
        }

        fun checkExtremeDebugOn(activity: AppCompatActivity): Boolean {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_DEBUG", Context.MODE_PRIVATE)
            return prefs.getBoolean("SAVED_PREFS_EXTREME_DEBUG_KEY", false)
        }

        fun checkExtremeOverlayOn(activity: AppCompatActivity): Boolean {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_OVERLAY", Context.MODE_PRIVATE)
            return prefs.getBoolean("SAVED_PREFS_EXTREME_OVERLAY_KEY", false)
        }

        fun checkExtremeRainOn(activity: AppCompatActivity): Boolean {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_RAIN", Context.MODE_PRIVATE)
            return prefs.getBoolean("SAVED_PREFS_EXTREME_RAIN_KEY", false)
        }

        fun checkExtremeReceiptOn(activity: AppCompatActivity): Boolean {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_RECEIPT", Context.MODE_PRIVATE)
            return prefs.getBoolean("SAVED_PREFS_EXTREME_RECEIPT_KEY", false)
        }

        fun checkExtremeSnowOn(activity: AppCompatActivity): Boolean {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_SNOW", Context.MODE_PRIVATE)
            return prefs.getBoolean("SAVED_PREFS_EXTREME_SNOW_KEY", false)
        }

        /**
         * Returns null until savePromotionMessageLanguage has stored a code.
         */
        fun checkPromotionMessageLanguage(activity: AppCompatActivity): String? {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_PROMOTION_LANGUAGE", Context.MODE_PRIVATE)
            val value = prefs.getString("SAVED_PREFS_PROMOTION_LANGUAGE_KEY", null)
            LogUtils.logger.log("checkPromotionMessageLanguage() : $value")
            return value
        }

        fun updateBeta(beta1: Boolean?) {
            beta = beta1
        }

        fun updateYoutubeLinkSet(youTubeLinkSet: YouTubeLinkSet) {
            youtubeLinkSet = youTubeLinkSet
        }

        /**
         * Only forwards the employee to the given calendar fragment's toolbar. Callers must first
         * find the fragment, which throws a cast failure if it is missing.
         */
        fun updateCalendarToolbar(employee: Employee, employeeKey: String, fragment: CalendarFragment) {
            fragment.bindEmployeeToolbar(employee, employeeKey)
            LogUtils.logger.log("SalonMainActivity () : updateCalendarToolBar() ${employee.name} -> $employeeKey")
        }

        /**
         * Parses the JSON written by saveCalendarSetting into the cache. If nothing is stored, the
         * JSON is malformed, or no non-null setting comes back, the catch resets the cache to a
         * default CalendarSetting and saves that back, so the next load succeeds. Either way the
         * result and the cache match.
         */
        fun loadCalendarSetting(activity: AppCompatActivity): CalendarSetting {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_CALENDAR_SETTING",
                Context.MODE_PRIVATE)
            prefs?.apply {
                try {
                    val gson = Gson()
                    val setting: CalendarSetting =
                        gson.fromJson<CalendarSetting>(getString("SAVED_PREFS_CALENDAR_SETTING_KEY", ""), CalendarSetting::class.java)
                    calendarSetting = setting
                    LogUtils.logger.log("SalonMainActivity : loadCalendarSetting : ${calendarSetting.common_default_calendarViewMode}" +
                            " -> common_shake_change : ${calendarSetting.common_shake_change} ")
                } catch (e: java.lang.Exception) {
                    calendarSetting = CalendarSetting()
                    LogUtils.logger.log("SalonMainActivity : loadCalendarSetting : Exception : ${e.localizedMessage} -> " +
                            "${calendarSetting.common_default_calendarViewMode} -> common_shake_change : ${calendarSetting.common_shake_change} ")
                    saveCalendarSetting(activity, calendarSetting)
                }
            }

            return calendarSetting
        }

        /**
         * The result holds the one JSON key only. apply writes to disk in the background, while
         * the cache is updated at once so in-process readers see the new value.
         */
        fun saveCalendarSetting(activity: AppCompatActivity, calSetting: CalendarSetting) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_CALENDAR_SETTING", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                // Editor.clear is applied before the puts no matter where it appears in the edit,
                // so any stray keys in this file are removed.
                clear()
                val json = Gson().toJson(calSetting)
                putString("SAVED_PREFS_CALENDAR_SETTING_KEY", json)
                apply()
                calendarSetting = calSetting
                LogUtils.logger.log("SalonMainActivity : saveCalendarSetting : ${calendarSetting.common_default_calendarViewMode} -> ${calSetting.common_shake_change}")
            }
        }

        /**
         * Persists the switch. checkExtremeAnimationOn still returns false whenever
         * App.isExtremeModeAllowed is false, whatever is saved here.
         */
        fun saveExtremeAnimationOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_ANIMATION", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_ANIMATION_KEY", isOn)
                apply()
                extremeAnimation = isOn
                LogUtils.logger.log("saveExtremeAnimationOn() :  $extremeAnimation")
            }
        }

        fun saveExtremeBoldOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_BOLD", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_BOLD_KEY", isOn)
                apply()
                extremeBold = isOn
                LogUtils.logger.log("saveExtremeBoldOn() :  $extremeBold")
            }
        }

        // Extreme animation is only available when the app allows it
        fun checkExtremeAnimationOn(context: Context): Boolean {
            if (App.isExtremeModeAllowed()) {
                val prefs = context.getSharedPreferences("SAVED_PREFS_EXTREME_ANIMATION", Context.MODE_PRIVATE)
                return prefs.getBoolean("SAVED_PREFS_EXTREME_ANIMATION_KEY", false)
            } else {
                return false
            }
        }

        /**
         * Besides persisting the switch, it animates constraintLayoutEmployees on currentActivity.
         * When switched on, the view becomes visible as the animation starts and grows to 1.2
         * scale at full alpha. When switched off, it fades to 0 and shrinks to 0.3, and is set to
         * GONE only at the end so the fade can be seen.
         */
        fun saveExtremeDebugOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_DEBUG", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_DEBUG_KEY", isOn)
                apply()
                extremeDebug = isOn

                // The view is resolved on whatever activity is stored at that moment, so that
                // activity's layout must contain constraintLayoutEmployees. If no activity is
                // stored, only the preference changes.
                val parent = currentActivity

                if (isOn) {
                    if (parent != null) {
                        parent.constraintLayoutEmployees.animate().alpha(1.0f).scaleX(1.2f).scaleY(1.2f)
                            .withStartAction {
                                parent.constraintLayoutEmployees.visibility = View.VISIBLE
                            }
                            .setInterpolator(AnticipateOvershootInterpolator()).start()
                    }
                } else if (parent != null) {
                    parent.constraintLayoutEmployees.animate().alpha(0f)
                        .scaleX(0.3f).scaleY(0.3f)
                        .setInterpolator(AnticipateOvershootInterpolator()).withEndAction {
                            parent.constraintLayoutEmployees.visibility = View.GONE
                        }
                        .start()
                }
                LogUtils.logger.log("saveExtremeDebugOn() :  $extremeDebug")
            }
        }

        fun saveExtremeOverlayOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_OVERLAY", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_OVERLAY_KEY", isOn)
                apply()
                extremeOverlay = isOn
                LogUtils.logger.log("saveExtremeOverlayOn() :  $extremeOverlay")
            }
        }

        /**
         * Rain and snow are stored separately. onResume creates the rain controller only while
         * snow is switched off.
         */
        fun saveExtremeRainOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_RAIN", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_RAIN_KEY", isOn)
                apply()
                extremeRain = isOn
                LogUtils.logger.log("saveExtremeRainOn() :  $extremeRain")
            }
        }

        fun saveExtremeReceiptOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_RECEIPT", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_RECEIPT_KEY", isOn)
                apply()
                extremeReceipt = isOn
                LogUtils.logger.log("saveExtremeReceiptOn() :  $extremeReceipt")
            }
        }

        fun saveExtremeSnowOn(activity: AppCompatActivity, isOn: Boolean) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_EXTREME_SNOW", Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putBoolean("SAVED_PREFS_EXTREME_SNOW_KEY", isOn)
                apply()
                extremeSnow = isOn
                LogUtils.logger.log("saveExtremeSnowOn() :  $extremeSnow")
            }
        }

        /**
         * Persists through saveExtremeReceiptOn and also sets extremeNoop to the same value.
         */
        fun saveExtremeReceipt(activity: AppCompatActivity, isOn: Boolean) {
            saveExtremeReceiptOn(activity, isOn)
            extremeNoop = isOn
            LogUtils.logger.log("saveExtremeOverlayOn() :  $extremeOverlay")
        }

        /**
         * Stores the Clock's current seconds as a Float. Once this stamp is later than every
         * notice's created_at, onResume turns the settings badge off.
         */
        fun saveNoticeCheckStamp(activity: AppCompatActivity) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_NOTICE_CHECK",
                Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                val time = Clock().nowSeconds.toFloat()
                putFloat("SAVED_PREFS_NOTICE_CHECK_KEY", time)
                apply()
                LogUtils.logger.log("saveNoticeCheckStamp() : $time")
            }
        }

        fun isAppEnabled(activity: Context): Boolean {
            return App.isAppEnabled(activity)
        }

        fun savePromotionMessageLanguage(activity: AppCompatActivity, languageCode: String) {
            val prefs = activity.getSharedPreferences("SAVED_PREFS_PROMOTION_LANGUAGE",
                Context.MODE_PRIVATE)
            val prefsEditor = prefs.edit()
            prefsEditor?.apply {
                putString("SAVED_PREFS_PROMOTION_LANGUAGE_KEY", languageCode)
                apply()
                LogUtils.logger.log("savePromotionMessageLanguage() : $languageCode")
            }
        }

        /**
         * Reads every notice once and reports the largest created_at as a Float; notices without
         * created_at are skipped. For example, values 100, 250 and 180 report (true, 250f). With
         * no notices it reports (true, 0f). A cancel reports false with 0L, a Long, so callers
         * must check success before casting.
         */
        fun getLatestNoticeTimestamp(activity: AppCompatActivity, callback: ResultCallback) {
            var list = arrayListOf<Float>()
            var latestCreatedAt = 0f

            val query = DataService().getNotices()?.orderByChild("created_at")
            query?.keepSynced(true)
            query?.addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onCancelled(error: DatabaseError) {
                    LogUtils.logger.log("checkNoticeCheckStamp() : onCancelled()")
                    callback.onResult(false, 0L)
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    list.clear()
                    snapshot.children.forEach {
                        // A created_at that cannot be read as a Float gives null and that notice
                        // is skipped.
                        val createdAt = it.child("created_at").getValue(Float::class.java)
                        if (createdAt != null) {
                            list.add(createdAt)
                            if (createdAt > latestCreatedAt) {
                                latestCreatedAt = createdAt
                            }
                        }
                    }
                    LogUtils.logger.log("NoticeTimestamp : $latestCreatedAt ")
                    callback.onResult(true, latestCreatedAt)
                }
            })
        }

        /**
         * Listens without stopping on the pop-card node for App's current employee key. Every
         * snapshot, including one for a missing node, goes to PopupSnapshotListener with the given
         * activity. Each call replaces the stored reference and listener, and detachListeners
         * removes only the latest pair.
         */
        fun checkPopup(extraView: View? = null, activity: AppCompatActivity?) {

            LogUtils.logger.log("SalonMainActivity : checkPopup()")
            popupRef = DataService().getPopCardRef()?.child(App.getEmployeePair().key)
            popupRef?.keepSynced(true)

            LogUtils.logger.log("SalonMainActivity : checkPopup() : $popupRef")

            // A value listener fires once with the current data right after it is attached, and
            // again on every later change.
            popupListener = popupRef?.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    LogUtils.logger.log("SalonMainActivity : checkPopup() : onCancelled")
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    LogUtils.logger.log("SalonMainActivity : checkPopup() : ${snapshot.exists()} -> $activity")
                    PopupSnapshotListener(activity).onDataChange(snapshot)
                }
            })
        }

        /**
         * Listens on the app_suspend_and config node and passes every value to
         * SuspendSnapshotListener. onResume calls this each time after onPause has removed the
         * previous listener, so one listener is active per resumed period.
         */
        fun checkSuspend(activity: AppCompatActivity?) {

            LogUtils.logger.log("App : checkSuspend()")
            suspendRef = DataService().getAppConfigRef()?.child("app_suspend_and")

            LogUtils.logger.log("App : checkSuspend() : $suspendRef")

            suspendListener = suspendRef?.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    LogUtils.logger.log("App : checkSuspend() : onCancelled")
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    LogUtils.logger.log("App : checkSuspend() : ${snapshot.value} -> $activity")
                    SuspendSnapshotListener(activity).onDataChange(snapshot)
                }
            })
        }

        /**
         * Builds the notice from three string resources and anchors the popup on sourceView,
         * passing the activity's window and lifecycle.
         */
        fun showCameFromOtherPopup(activity: AppCompatActivity, sourceView: View) {

            val titleShort = activity.getString(R.string.desc_came_from_other_title_sml)
            val titleLong = activity.getString(R.string.desc_came_from_other_title)
            val body = activity.getString(R.string.desc_came_from_other_content)

            val window = activity.window
            val lifecycle = activity.lifecycle
            ViewUtils.showUpdateNoticePopup(sourceView, titleShort, titleLong, body, "", null, null, null, activity, window, activity, lifecycle, "")
        }

        /**
         * Writes a fixed sample OneTimePopCard to the current employee's pop-card node. When
         * checkPopup is listening on that node, the write comes back through its listener and is
         * shown that way.
         */
        fun showTestPopup() {

            LogUtils.logger.log("SalonMainActivity : testPopup()")

            val oneTimePopCard = OneTimePopCard()

            val imageUrl = ImageUrl()
            imageUrl.full = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/test%2Fsample_pop_card_alimtok.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"

            oneTimePopCard.image_url = imageUrl

            val actionAuthWebLink = AuthWebLink()

            actionAuthWebLink.path = "https://email-settings.example/salon/confirm_book?b=4&version=254" + "?eid=-sample_event_key&utm_source=salon_app&utm_medium=banner&utm_campaign=alimtalk&utm_feed_key=-sample_feed_key&utm_campaign_key=-fdskhfudsfdsf"
            actionAuthWebLink.is_modal = true
            actionAuthWebLink.title = "test"
            oneTimePopCard.action_auth_web_link = actionAuthWebLink

            oneTimePopCard.card_type = "normal"
            oneTimePopCard.title = "예약확정 자동알림톡"
            oneTimePopCard.body = "방금 일정만든 고객에게 자동으로 예약 확정 알림을 보내보세요.\n예약확정 자동알림톡 무제한 0원"
            oneTimePopCard.action_btn_title = "알림톡 사용하러 바로가기"
            oneTimePopCard.image_aspect_ratio = 0.6666
            oneTimePopCard.language_code = "ko"

            popupRef = DataService().getPopCardRef()?.child(App.getEmployeePair().key)
            // setValue replaces the whole node, so any card already there is overwritten. The
            // result is only logged.
            popupRef?.setValue(oneTimePopCard)?.addOnCompleteListener {
                LogUtils.logger.log("SalonMainActivity : testPopup() : ${it.isSuccessful}")
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Passes a page change, including one made by swiping, to the bottom bar so the bar and the
    // pager show the same position.
    override fun onPageSelected(position: Int) {
        bottomBar.selectTab(position)
    }

    // Fragments call this. It has an effect only when checkExtremeAnimationOn is true.
    override fun onContainerAnimate(isShow: Boolean) {
        animateContainer(isShow)
    }

    /** Swiping between the tab pages, as the bottom bar turns it on and off per tab. */
    override fun setDragEnabled(dragEnable: Boolean) {
        container.setPagingEnabled(dragEnable)
    }

    // Assumes onCreate has already assigned the handler; the !! throws otherwise.
    override fun onBackPressed() {
        backHandler!!.handleBackPress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the transformation layout library requires to prepare
        // its container transition.
        onTransformationStartContainer()

        super.onCreate(savedInstanceState)

        // The enter transition waits until the scale animation below ends and calls
        // supportStartPostponedEnterTransition.
        supportPostponeEnterTransition()

        // The !! throws at startup if the database root reference is unavailable, before any
        // layout is set up.
        DataService().getRootRef()!!

        // Shared elements are drawn in the view hierarchy rather than the window overlay during
        // the transition.
        window.setSharedElementsUseOverlay(false)

        setContentView(R.layout.activity_salon_main)

        setContextInstance(applicationContext)
        setMvpView(this)

        // Sets the pivot to the screen centre, for example 540 by 1170 on a 1080 by 2340 screen,
        // so scale animations shrink toward the middle.
        containerLayout.apply {
            pivotX = (ViewUtils.getScreenWidth(this@SalonMainActivity) / 2).toFloat()
            pivotY = (ViewUtils.getScreenHeight(this@SalonMainActivity) / 2).toFloat()
        }

        if (!ViewUtils.isLandscapeAllowed(resources)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        backHandler = BackPressHandler(this)

        // Each cast throws if its extra is missing or null, so whoever starts this activity must
        // supply all four. The values replace the shared companion state.
        salon = intent.extras?.getSerializable("SALON_MODEL") as Salon
        salonKey = intent.extras?.getSerializable("SALON_KEY") as String
        employee = intent.extras?.getSerializable("EMPLOYEE_MODEL") as Employee
        employeeKey = intent.extras?.getSerializable("EMPLOYEE_KEY") as String

        // App's salon pair is set before the fragments are created, so they can read it.
        App.setSalonPair(SalonPair(salonKey, salon))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (intent.hasExtra("INTENT_SHARED_ELEMENT_NAME")) {
                intent.getStringExtra("INTENT_SHARED_ELEMENT_NAME")
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.overridePendingTransition(
                R.anim.do_not_move,
                R.anim.do_not_move_exit)

            // The container starts at 110% scale and eases down to 100%.
            val animeX = ObjectAnimator.ofFloat(
                containerLayout,
                "scaleX",
                1.1f, 1.0f)

            val animeY = ObjectAnimator.ofFloat(
                containerLayout,
                "scaleY",
                1.1f, 1.0f)

            // Start and end are both 50, which pins the pivot at 50 px for the whole animation
            // instead of the screen centre set above.
            val pivotX = ObjectAnimator.ofFloat(
                containerLayout,
                "pivotX",
                50f, 50f)

            val pivotY = ObjectAnimator.ofFloat(
                containerLayout,
                "pivotY",
                50f, 50f)

            // Not added to the set; the end listener starts it after the scale finishes.
            val elevation = ObjectAnimator.ofFloat(
                containerLayout,
                "elevation",
                0f, 64f)

            AnimatorSet().apply {
                playTogether(
                    animeX, animeY, pivotX, pivotY
                )

                // QUAD_IN_OUT over 700 ms applies to all four animators in the set.
                this.interpolator = EasingInterpolator(Ease.QUAD_IN_OUT)
                this.duration = 700L
                // The listener is added after start, but onAnimationEnd still arrives because the
                // animation ends later on the main thread.
                start()

                // elevation is applied only after the scale animation finishes
                this.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        elevation.start()
                        supportStartPostponedEnterTransition()
                    }
                })
            }
        }

        // If the salon list left an activity to be finished, it is finished now that this screen
        // is up.
        SalonListActivity.getActivityToFinish()?.apply {
            LogUtils.logger.log("SalonInfoEditActivity FINISHED!!!")
            finish()
        }

        // The first read of the launch flag. The block further down reads it again together with
        // the type.
        if (intent.hasExtra("FROM_NOTIFICATION_LAUNCH")) {
            fromNotification = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH") as Boolean
        }

        // App's employee pair is set here before the pager asks its fragments for data.
        App.initEmployee(employee, employeeKey)
        App.updateEmployee(employee, employeeKey)

        LogUtils.logger.log("SalonMainActivity : onCreate : mSalon : ${salon.name}/$salonKey : mEmployee : ${employee.name} / ${employee.key} / $employeeKey")

        val adapter = TabPagerAdapter(supportFragmentManager)
        setBottomBarInstance(bottomBar)

        container.adapter = adapter
        container.addOnPageChangeListener(this)

        container.currentItem = MainTab.HOME_TAB.ordinal

        // Keeps every other page alive. For example, with five MainTab entries the limit is 4, so
        // all tab fragments stay created and the tag lookups can find them.
        container.offscreenPageLimit = MainTab.values().size - 1

        // Selecting the tab that is already selected sends that fragment back to today or to its
        // top. A missing fragment fails the cast and the catch only logs it.
        bottomBar.setOnTabReselectListener {
            try {
                when (it) {
                    R.id.tab_calendar -> {
                        val calendarTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
                            as CalendarFragment
                        calendarTab.goToToday2()
                        LogUtils.logger.log("SalonMainActivity : bottomBar.setOnTabSelectListener : calendarFragment.weekView.goToToday()")
                    }

                    R.id.tab_checkouts -> {
                        val checkoutTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CHECKOUT_TAB.ordinal)
                            as CheckoutSectionFragment
                        checkoutTab.scrollToTop3()
                    }

                    R.id.tab_home -> {
                        val homeTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.HOME_TAB.ordinal)
                            as HomeFragment
                        homeTab.scrollToTop2()
                    }

                    R.id.tab_settings -> {
                        val settingsTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.SETTINGS_TAB.ordinal)
                            as SettingFragment
                        settingsTab.scrollToTop4()
                    }

                    R.id.tab_stats -> {
                        val statsTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.STAT_TAB.ordinal)
                            as StatsFragment
                        statsTab.scrollToTop5()
                    }
                }
            } catch (e: Exception) {
                LogUtils.logger.log("${e.toString()}")
            }
        }

        // Each tab moves the pager to its page. Calendar and home switch swiping off, the other
        // three switch it on, and only calendar calls updateTodayIcon with true.
        bottomBar.setOnTabSelectListener {
            when (it) {
                R.id.tab_calendar -> {
                    container.currentItem = MainTab.CALENDAR_TAB.ordinal
                    container.setPagingEnabled(false)
                    updateTodayIcon(this, true)
                }

                R.id.tab_checkouts -> {
                    container.currentItem = MainTab.CHECKOUT_TAB.ordinal
                    container.setPagingEnabled(true)
                    updateTodayIcon(this, false)
                }

                R.id.tab_home -> {
                    container.currentItem = MainTab.HOME_TAB.ordinal
                    container.setPagingEnabled(false)
                    updateTodayIcon(this, false)
                }

                R.id.tab_settings -> {
                    container.currentItem = MainTab.SETTINGS_TAB.ordinal
                    container.setPagingEnabled(true)
                    updateTodayIcon(this, false)
                }

                R.id.tab_stats -> {
                    container.currentItem = MainTab.STAT_TAB.ordinal
                    container.setPagingEnabled(true)
                    updateTodayIcon(this, false)
                }

                else -> {
                }
            }
        }

        bottomBar.selectTab(0)

        // The adapter goes to the presenter before setupTabs runs.
        presenter?.setSectionPagerModel(adapter)
        presenter?.setupTabs()

        LogUtils.logger.log("SalonMainActivity : onCreated() : saveSalonSharedPrefs")

        updateTodayIcon(this, true)

        // Only whether the FCM token is present is logged, never its value.
        val fcmToken = FirebaseInstanceId.getInstance().token
        LogUtils.logger.log("FCM : TOKEN : ${if (fcmToken.isNullOrEmpty()) "absent" else "present"}")

        // Removing the extra means onResume's check fails for this launch. The delayed routeIntent
        // is then the only routing, which keeps one notification from being handled twice.
        if (intent.hasExtra("FROM_NOTIFICATION_LAUNCH")) {
            fromNotification = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH") as Boolean
            notificationType = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH_TYPE") as String
            LogUtils.logger.log("SalonMainActivity : onCreate : mFromNotification : $fromNotification : type : $notificationType")
            intent.removeExtra("FROM_NOTIFICATION_LAUNCH")
            // A 300 ms delay lets onResume and the pager's first layout run before routeIntent
            // looks up tab fragments.
            Handler().postDelayed({
                routeIntent(this.intent)
            }, 300)
        }

        // The result is stored in the shared link set by updateYoutubeLinkSet; this callback only
        // logs it.
        fetchYoutubeInstructionLink(object : ResultCallback {
            override fun onResult(success: Boolean, data: Any?) {
                LogUtils.logger.log("fetchYoutubeInstructionLink : $success")
            }
        })

        // show the notice once for employees who signed in on another platform
        if (
            (App.getSalonPair().salon.created_via != "and" &&
                    (App.getEmployeePair().employee?.recent_signed_via?.isNotEmpty() == true && App.getEmployeePair().employee?.recent_signed_via != "and") &&
                    checkShownFromIos())
        ) {
            // The condition above read recent_signed_via as loaded before this write. Marking it
            // "and" here does not stop the notice from showing this time, and markShownFromIos
            // limits the notice to once per install.
            if (!App.getEmployeePair().key.isNullOrEmpty() && App.getEmployeePair().employee != null && salonKey.isNotEmpty()) {
                markRecentSignedVia(salonKey, App.getEmployeePair())
            }
            // Shown after one second. The shown flag is saved only when the popup is actually
            // shown.
            Handler().postDelayed({
                showCameFromOtherPopup(this, container)
                markShownFromIos()
            }, 1000)
        } else {
            if (!App.getEmployeePair().key.isNullOrEmpty() && App.getEmployeePair().employee != null && salonKey.isNotEmpty()) {
                markRecentSignedVia(salonKey, App.getEmployeePair())
            }
        }

        // The bottom margin is set to the navigation bar height on emulators and devices with soft
        // keys, and to 0 otherwise, so the bar sits above the system navigation.
        if (ViewUtils.isEmulator()) {
            val params = bottomBar.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, ViewUtils.getNavigationBarHeightChecked(this))
            bottomBar.layoutParams = params
        } else if (ViewUtils.hasSoftKeysWithResources(resources, this)) {
            val navBarSize = ViewUtils.getNavigationBarHeightChecked(this)
            val params = bottomBar.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, navBarSize)
            bottomBar.layoutParams = params
        } else {
            val params = bottomBar.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            bottomBar.layoutParams = params
        }

        ViewUtils.setNavigationBarWhite(window)
    }

    // True until markOnboardingShown has stored true.
    override fun isFirstLaunch(): Boolean {
        return isFirstLaunch2()
    }

    fun isFirstLaunch2(): Boolean {
        val prefs = getSharedPreferences("SAVED_PREFS_ONBOARDING", Context.MODE_PRIVATE)
        val returnValue = prefs.getBoolean("SAVED_PREFS_ONBOARDING_KEY", false)
        LogUtils.logger.log("isFirstLaunch() : returnValue : $returnValue")

        if (returnValue != true) {
            return true
        } else {
            return false
        }
    }

    fun markOnboardingShown() {
        val editor = getSharedPreferences("SAVED_PREFS_ONBOARDING", Context.MODE_PRIVATE).edit()
        editor.putBoolean("SAVED_PREFS_ONBOARDING_KEY", true)
        editor.apply()
    }

    // The stored flag is inverted: true means the notice has not been shown yet.
    fun checkShownFromIos(): Boolean {
        val returnValue = getSharedPreferences("SAVED_PREFS_NOTICE_FROM_IOS", Context.MODE_PRIVATE)
            .getBoolean("SAVED_PREFS_NOTICE_FROM_IOS_KEY", false)
        LogUtils.logger.log("checkShownFromIos() : returnValue : $returnValue")
        return !returnValue
    }

    fun markShownFromIos() {
        val editor = getSharedPreferences("SAVED_PREFS_NOTICE_FROM_IOS", Context.MODE_PRIVATE).edit()
        editor.putBoolean("SAVED_PREFS_NOTICE_FROM_IOS_KEY", true)
        editor.apply()
    }

    // Does nothing when the container or its adapter is null; otherwise the pager asks its adapter
    // again for its pages.
    override fun updatePager() {
        container?.adapter?.let {
            it.notifyDataSetChanged()
            LogUtils.logger.log("SalonMainActivity : updatePager : notifyDataSetChanged !")
        }
    }

    override fun startOnboarding() {
        // The tabs are added by the pager's first layout, which comes after onCreate.
        container.post { showOnboarding() }
    }

    // Replaces the activity's intent so that the onResume which follows sees the new notification
    // extras and routes them.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
        }
        LogUtils.logger.log("SalonMainActivity : onNewIntent :")
    }

    // Removes the page listener and every database listener, clears the static bar so
    // getCurrentTabPosition falls back to 0, and detaches the MVP view.
    override fun onDestroy() {
        super.onDestroy()
        container.removeOnPageChangeListener(this)
        detachListeners()
        currentBottomBar = null
        setMvpView(null)
    }

    // Every pause removes all listeners. onResume re-attaches the unread, suspend and salon
    // chains, but not the popup listener.
    override fun onPause() {
        super.onPause()
        weatherController?.pause()
        LogUtils.logger.log("SalonMainActivity : onPause() : saveSalonSharedPrefs")
        detachListeners()
    }

    // A single read of youtube_instruction_link. A missing node makes getValue return null and the
    // !! throw, so the callback reports failure and the shared link set stays as it was.
    private fun fetchYoutubeInstructionLink(commonCallback: ResultCallback) {
        val reference = DataService().getAppConfigRef()?.child("youtube_instruction_link")
        reference?.keepSynced(true)
        reference?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                commonCallback.onResult(false, null)
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    // Only a successful parse replaces the shared link set.
                    val linkSet = snapshot.getValue(YouTubeLinkSet::class.java)!!
                    updateYoutubeLinkSet(linkSet)
                    commonCallback.onResult(true, linkSet)
                } catch (e: Exception) {
                    commonCallback.onResult(false, null)
                }
            }
        })
    }

    // Reads the node at the given path once. An empty node is logged and nothing opens.
    private fun launchWeb2(path: String, activity: AppCompatActivity) {

        LogUtils.logger.log("launchWeb() : $path")

        val reference = DataService().getRootRef()?.child("/" + path)
        reference?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(query: DataSnapshot) {
                // childrenCount is 0 for a missing node as well as for an empty one.
                if (query.childrenCount.toInt() == 0) {
                    LogUtils.logger.log("launchWeb result: fail")
                } else {
                    var webLink = WebLink()
                    try {
                        // A parse failure leaves the blank WebLink, so the required_app check
                        // below treats it as having no requirement.
                        webLink = FireModelConverter.convert(query, WebLink::class.java) as WebLink
                    } catch (e: Exception) {

                    }
                    // Links with no required_app always open, and links that require an app open
                    // only when its platform is "android". The localized path and title for the
                    // device language win; for example, localized_path {ko: A} with device
                    // language ko opens A, and with en opens path.
                    if (webLink.required_app == null) {
                        val path = webLink.localized_path?.get(ViewUtils.getDeviceLanguageCode2()) ?: webLink.path
                        val title = webLink.localized_title?.get(ViewUtils.getDeviceLanguageCode2()) ?: webLink.title
                        LogUtils.logger.log("launchWeb result: required_app null  $title -> $path")
                        ViewUtils.openWebLink(this@SalonMainActivity, title, path)
                    } else {
                        if (webLink.required_app?.platform == "android") {
                            val path = webLink.localized_path?.get(ViewUtils.getDeviceLanguageCode2()) ?: webLink.path
                            val title = webLink.localized_title?.get(ViewUtils.getDeviceLanguageCode2()) ?: webLink.title
                            LogUtils.logger.log("launchWeb result: required_app: ${webLink.required_app?.platform}  $title -> $path")
                            ViewUtils.openWebLink(this@SalonMainActivity, title, path)
                        }
                    }
                }
            }
        })
    }

    // Re-attaches the listeners that onPause removed, then checks notifications, the notice badge
    // and the weather effects.
    override fun onResume() {
        super.onResume()

        val intent = intent
        // The stamp uses App's employee key, while the listeners below use the companion
        // employeeKey.
        setStamp(salonKey, App.getEmployeePair().key, this)
        updateNotificationTopics()

        listenUnreadNotiCount()
        checkSuspend(this)

        // Both extras are needed. onCreate removed the launch flag from a fresh launch, so this
        // branch handles intents delivered through onNewIntent.
        if (intent.hasExtra("FROM_NOTIFICATION_LAUNCH") && intent.hasExtra("FROM_NOTIFICATION_LAUNCH_TYPE")) {
            fromNotification = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH") as Boolean
            notificationType = intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH_TYPE") as String
            LogUtils.logger.log("SalonMainActivity : onResume : mFromNotification : $fromNotification : type : $notificationType")
            intent.removeExtra("FROM_NOTIFICATION_LAUNCH")
            routeIntent(intent)
        }

        // Without both keys there is no salon to load, and the user is sent back to the intro
        // screen.
        if (!salonKey.isNullOrEmpty() && !employeeKey.isNullOrEmpty()) {
            LogUtils.logger.log("SalonMainActivity : mSalonKey : $salonKey --> mEmployeeKey : $employeeKey")

            loadSalonData(salonKey, employee, employeeKey)
        } else {
            LogUtils.logger.log("SalonMainActivity : ")
            navigateToIntro()
        }

        // The settings badge shows unread notices.
        getLatestNoticeTimestamp(this, object : ResultCallback {
            override fun onResult(success: Boolean, data: Any?) {
                if (success) {
                    val lastPost = data as Float
                    val check = checkNoticeCheckStamp(this@SalonMainActivity)

                    // Equal counts as unread. For example, a check stamp of 1000 with a newest
                    // notice at 1200 turns the badge on, and a stamp saved at 1300 turns it off.
                    if (check <= lastPost) {
                        LogUtils.logger.log("getLatestNoticeTimestamp : Success : Badge on")
                        updateSettingBadge(true)
                    } else {
                        LogUtils.logger.log("getLatestNoticeTimestamp : Success : Badge off")
                        updateSettingBadge(false)
                    }
                } else {
                    updateSettingBadge(false)
                    LogUtils.logger.log("getLatestNoticeTimestamp : Failed")
                }
            }
        })

        // The snow layout is configured and faded in only when it is not yet visible, so repeated
        // resumes don't reset it.
        if (checkExtremeSnowOn(this)) {
            if (snowflakelayout.visibility != View.VISIBLE) {
                snowflakelayout.alpha = 0f
                snowflakelayout.visibility = View.VISIBLE
                snowflakelayout.animate().alpha(1f).start()
                snowflakelayout.start()

                snowflakelayout.wholeAnimateTiming = 3000000
                snowflakelayout.animateDuration = 20000
                snowflakelayout.generateSnowTiming = 3000
                snowflakelayout.setSnowSize(30, 15)
                snowflakelayout.enableRandomCurving = true
                snowflakelayout.enableAlphaFade = true
                snowflakelayout.stop()
            }
        }
        if (!checkExtremeSnowOn(this)) {
            snowflakelayout.visibility = View.GONE
        }

        // Rain is set up only when snow is switched off and the view is still hidden: 40 particles
        // emitted, speed 1500, fade-out 1.2.
        if (!checkExtremeSnowOn(this) && checkExtremeRainOn(this)) {
            if (weather_view.visibility != View.VISIBLE) {
                weatherController = WeatherController(this, weather_view)

                weatherController?.start()
                weather_view.setWeatherData(WeatherType.RAIN)
                weather_view.setEmissionRate(40f)
                weather_view.setSpeed(1500)
                weather_view.setFadeOutPercent(1.2f)
            }
        }

        // If snow is also on, no controller was created; the safe call does nothing and only the
        // view becomes visible.
        if (checkExtremeRainOn(this)) {
            if (weather_view.visibility != View.VISIBLE) {
                weather_view.visibility = View.VISIBLE
                weatherController?.resume()
            }
        }

        // Hides the weather view and stops the controller when rain is switched off.
        if (!checkExtremeRainOn(this)) {
            weather_view.visibility = View.GONE
            weatherController?.stop()
        }
    }

    // Branches on notificationType, not on the intent. system_noti needs a payload path, and any
    // other type does nothing.
    private fun routeIntent(intent: Intent) {
        LogUtils.logger.log("routeIntent : $notificationType")

        when (notificationType) {
            "editevent" -> {
                launchNotification(salonKey, employeeKey)
            }

            "daysales" -> {
                launchDaySales(salonKey, employeeKey)
            }

            "system_noti" -> {
                // The payload is a database path, which launchWeb2 reads to find the link to open.
                if (intent.hasExtra("FROM_NOTIFICATION_LAUNCH_PAYLOAD")) {
                    launchWeb2(intent.extras?.getSerializable("FROM_NOTIFICATION_LAUNCH_PAYLOAD") as String, this)
                }
            }
        }
    }

    // Binds the employee on the calendar toolbar, then switches to the checkout tab. A missing
    // calendar fragment fails the cast, and the tab switch is then skipped.
    private fun launchDaySales(salonKey: String, employeeKey: String) {
        LogUtils.logger.log("launchDaysales () $salonKey -> $employeeKey : ${employee.name}")
        try {

            val calendarTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
                as CalendarFragment

            updateCalendarToolbar(employee, employeeKey, calendarTab)

            // Both the bar and the pager are moved, so the result doesn't depend on the bar's
            // listener firing.
            bottomBar!!.selectTabAtPosition(MainTab.CHECKOUT_TAB.ordinal, true)

            container!!.currentItem = MainTab.CHECKOUT_TAB.ordinal

        } catch (e: Exception) {
            LogUtils.logger.log("${e.toString()}")
        }
    }

    // Switches to the calendar tab first, then binds the toolbar and opens its notification view.
    // Any failure, such as a missing fragment, is only logged.
    private fun launchNotification(salonKey: String, employeeKey: String) {
        LogUtils.logger.log("launchNotification () $salonKey -> $employeeKey : ${employee.name}")

        try {
            bottomBar?.selectTabAtPosition(MainTab.CALENDAR_TAB.ordinal, true)

            container?.currentItem = MainTab.CALENDAR_TAB.ordinal

            val fragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
            LogUtils.logger.log("launchNotification : ${fragment?.tag}")

            val calendarTab = fragment as CalendarFragment

            calendarTab.bindEmployeeToolbar(employee, employeeKey)
            calendarTab.showNotification()

            LogUtils.logger.log("SalonMainActivity () : onCreate() : From Notification -> calendarFragment.showNotification()")

        } catch (e: Exception) {
            LogUtils.logger.log("${e.toString()}")
        }
    }

    // The count for employeeKey drives the notification badges.
    fun listenUnreadNotiCount() {
        unreadRef = DataService().getUnreadNotiCountRef(employeeKey)

        unreadRef?.apply {

            keepSynced(true)
            unreadListener = this.addValueEventListener(object : ValueEventListener {

                override fun onCancelled(p0: DatabaseError) {
                }

                override fun onDataChange(query: DataSnapshot) {
                    var unreadNotiCount = 0
                    // A missing node or a value that doesn't parse as Int leaves the count at 0,
                    // which sends false to onNotificationStateChanged.
                    if (query.exists()) {
                        try {
                            unreadNotiCount = query.getValue(Int::class.java)!!
                            LogUtils.logger.log("SalonMainActivity : updateUnreadNotiCount : $unreadNotiCount")
                            val prefs = getSharedPreferences("SHARED_PREF_NOTI", Context.MODE_PRIVATE)
                            val preferenceEditor = prefs.edit()
                            preferenceEditor.apply {
                                // The count is the only key in SHARED_PREF_NOTI.
                                // ViewUtils.updateBadgeCount is called after storing it.
                                clear()
                                putInt("SHARED_PREF_NOTI_COUNT", unreadNotiCount)
                                apply()
                            }
                            ViewUtils.updateBadgeCount(this@SalonMainActivity)

                        } catch (e: Exception) {
                            LogUtils.logger.log("SalonMainActivity : updateUnreadNotiCount EXCEPTION: ${e.localizedMessage} ")
                        }
                    }

                    // Any count other than 0, even a negative one, turns the badges on.
                    if (unreadNotiCount != 0) {
                        onNotificationStateChanged(true)
                    } else {
                        onNotificationStateChanged(false)
                    }
                }
            })
        }
    }

    // Listens on this salon's employee node for managerKey, after removing any earlier listener so
    // only one is active.
    fun listenEmployee(managerKey: String) {

        employeeListener?.let { employeeRef?.removeEventListener(it) }
        employeeRef = DataService().getEmployeeRef(salonKey, managerKey)
        employeeRef?.keepSynced(true)

        employeeListener = employeeRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onDataChange(query: DataSnapshot) {

                try {
                    // Parse failure leaves a placeholder employee named "Loading error" while
                    // employeeKey stays as before, and the placeholder is still passed on below.
                    employee = FireModelConverter.convert(query, Employee::class.java) as Employee
                    employeeKey = query.key!!
                } catch (e: Exception) {
                    employee = Employee()
                    employee.name = "Loading error"
                }

                // App's pair is updated before the manager check below reads it.
                App.updateEmployee(employee, employeeKey)

                // a manager has to complete the salon info when currency or timezone is missing
                if (salon.currency_code.isNullOrEmpty() || salon.timezone_identifier.isNullOrEmpty()) {
                    // A manager is sent to salon info editing, whose request code 121 reloads the
                    // salon on OK. Anyone else gets the incomplete salon passed through as usual.
                    if (App.getEmployeePair().employee.is_manager) {
                        LogUtils.logger.log("SalonMainActivity : currency code or timezone is absent : -> openSalonInfoEdit()")
                        openSalonInfoEdit2(salon, employee)
                    } else {
                        notifySalonDataChanged(salon, salonKey, employee, employeeKey)
                    }
                } else {
                    notifySalonDataChanged(salon, salonKey, employee, employeeKey)
                }
            }
        })
    }

    // Sends the result to the fragment of the current tab, then handles this activity's own
    // request codes. A failed lookup is swallowed.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {

            val calendarTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
                as CalendarFragment

            val checkoutFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CHECKOUT_TAB.ordinal)
                as CheckoutSectionFragment

            val statsFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.STAT_TAB.ordinal)
                as StatsFragment

            val homeFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.HOME_TAB.ordinal)
                as HomeFragment

            val settingsFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.SETTINGS_TAB.ordinal)
                as SettingFragment

            // Only one fragment receives the result. When no bar is registered, the position is 0.
            if (getCurrentTabPosition() == MainTab.CALENDAR_TAB.ordinal) {
                calendarTab.onActivityResult(requestCode, resultCode, data)
                LogUtils.logger.log("SalonMainActivity : onActivityResult : CalendarFragment : requestCode : $requestCode resultCode : $resultCode")

            } else if (getCurrentTabPosition() == MainTab.CHECKOUT_TAB.ordinal) {
                checkoutFragment.onActivityResult(requestCode, resultCode, data)
                LogUtils.logger.log("SalonMainActivity : onActivityResult : CheckoutSectionFragment requestCode : $requestCode resultCode : $resultCode")

            } else if (getCurrentTabPosition() == MainTab.STAT_TAB.ordinal) {
                statsFragment.onActivityResult(requestCode, resultCode, data)
                LogUtils.logger.log("SalonMainActivity : onActivityResult : StatFragment requestCode : $requestCode resultCode : $resultCode")

            } else if (getCurrentTabPosition() == MainTab.HOME_TAB.ordinal) {
                homeFragment.onActivityResult(requestCode, resultCode, data)
                LogUtils.logger.log("SalonMainActivity : onActivityResult : HomeFragment requestCode : $requestCode resultCode : $resultCode")

            } else if (getCurrentTabPosition() == MainTab.SETTINGS_TAB.ordinal) {
                settingsFragment.onActivityResult(requestCode, resultCode, data)
                LogUtils.logger.log("SalonMainActivity : onActivityResult : SettingFragment requestCode : $requestCode resultCode : $resultCode")
            }
        } catch (e: Exception) {

        }

        LogUtils.logger.log("SalonMainActivity : onActivityResult : requestCode : $requestCode resultCode : $resultCode")
        // Only OK results reach the request-code handling.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                112 -> {
                    LogUtils.logger.log("SalonMainActivity : onActivityResult : After MEMO")
                }

                // Matches the request code of openSalonInfoEdit2, so the edited salon is read
                // again.
                121 -> {
                    loadSalonData(salonKey, employee, employeeKey)
                }

                // Switches to the calendar and, when the result carries an event, opens the day of
                // its begin_at.
                223 -> try {
                    val calendarTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
                        as CalendarFragment

                    bottomBar!!.selectTabAtPosition(MainTab.CALENDAR_TAB.ordinal, true)

                    container!!.currentItem = MainTab.CALENDAR_TAB.ordinal

                    // Both extras are required, although only the event itself is read.
                    if (null != data && data.hasExtra("FROM_NOTIFICATION_EVENT") && data.hasExtra("EVENT_KEY")) {
                        val event = data.getSerializableExtra("FROM_NOTIFICATION_EVENT") as Event
                        val calendar = Clock().toCalendar(event.begin_at)
                        calendarTab.openDay(calendar, true, event)
                    }

                } catch (e: Exception) {
                    LogUtils.logger.log("${e.toString()}")
                }
            }
        }
    }

    // Removes each pair that is set. The references stay assigned, so a second call tries to
    // remove the same listeners again.
    private fun detachListeners() {

        if (salonListener != null && salonRef != null) {
            salonRef?.removeEventListener(salonListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() salonDBListener Detached")
        }

        if (employeeListener != null && employeeRef != null) {
            employeeRef?.removeEventListener(employeeListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() employeeDBListener Detached")
        }

        if (salonEnableListener != null && salonEnableRef != null) {
            salonEnableRef?.removeEventListener(salonEnableListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() salonEnableDBListener Detached")
        }

        if (salonVisibleListener != null && salonVisibleRef != null) {
            salonVisibleRef?.removeEventListener(salonVisibleListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() salonVisibleDBListener Detached")
        }

        if (salonBetaListener != null && salonBetaRef != null) {
            salonBetaRef?.removeEventListener(salonBetaListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() salonBetaDBListener Detached")
        }

        if (employeePermissionListener != null && employeePermissionRef != null) {
            employeePermissionRef?.removeEventListener(employeePermissionListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() employeePermissionDBListener Detached")
        }

        // The suspend and popup pairs live in the companion, so this removes whichever static pair
        // was stored last.
        if (suspendRef != null && suspendListener != null) {
            suspendRef?.removeEventListener(suspendListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() suspendListener Detached")
        }

        if (popupRef != null && popupListener != null) {
            popupRef?.removeEventListener(popupListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() popupListener Detached")
        }

        if (unreadRef != null && unreadListener != null) {
            unreadRef!!.removeEventListener(unreadListener!!)
            LogUtils.logger.log("SalonMainActivity : detachListeners() unreadDataBaseListener Detached")
        }

        LogUtils.logger.log("SalonMainActivity : detachListeners() ALL Detached")
    }

    // The middle link of the chain. Every outcome ends in listenEmployee, and each salon snapshot
    // re-subscribes both this listener and the employee listener.
    fun listenEmployeePermission() {

        // Removing the previous listener first keeps a single permission listener even when salon
        // snapshots arrive repeatedly.
        employeePermissionListener?.let { employeePermissionRef?.removeEventListener(it) }
        employeePermissionRef = DataService().getEmployeePermissionRef()
        employeePermissionRef?.keepSynced(true)

        employeePermissionListener = employeePermissionRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.logger.log("SalonMainActivity : getEmployeePermission() : BETA onCancelled")
                updateBeta(false)

                listenEmployee(App.getEmployeePair().key)
            }

            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    try {
                        permission = FireModelConverter.convert(p0, EmployeePermission::class.java) as EmployeePermission?

                        if (permission?.is_beta == true) {
                            LogUtils.logger.log("SalonMainActivity : getEmployeePermission() : is_beta : true ")
                            updateBeta(true)
                        } else {
                            LogUtils.logger.log("SalonMainActivity : getEmployeePermission() : is_beta : false ")
                            updateBeta(false)
                        }

                        // The successful path returns here, so the fallback below doesn't also
                        // reset beta.
                        listenEmployee(App.getEmployeePair().key)
                        return

                    } catch (e: Exception) {
                        LogUtils.logger.log("SalonMainActivity : getEmployeePermission() : Exception : ${e.localizedMessage}")
                    }
                } else {
                    LogUtils.logger.log("SalonMainActivity : getEmployeePermission() : DIDN'T EXIST")
                }
                // Reached when the permission node is missing or failed to parse. Beta then falls
                // back to false, no feature is enabled, but the employee is still loaded.
                permission = null
                updateBeta(false)
                listenEmployee(App.getEmployeePair().key)
            }
        })
    }

    // Subscribes to or unsubscribes from two FCM topics for App's employee key. For example, key
    // k1 gives editevent_employee_k1 and daysales_employee_k1.
    fun updateNotificationTopics() {
        try {
            val prefsName = SettingFragment.getNotiPrefsName()
            prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            prefs!!.edit()
        } catch (e: Exception) {
            LogUtils.logger.log("SalonMainActivity() : getNotificationTopic () ${e.localizedMessage}")
            return
        }

        val eKey = App.getEmployeePair().key

        // Without an employee key there is no topic to name, so nothing changes.
        if (eKey.isNullOrEmpty()) {
            LogUtils.logger.log("getNotificationTopic FAILED : ")
            return
        }

        LogUtils.logger.log("getNotificationTopic mEmployeeKey : $eKey ")
        val editEventTopic = "editevent_employee_$eKey"
        val daySalesTopic = "daysales_employee_$eKey"

        // A preference that is missing defaults to true, so topics are subscribed until the user
        // turns them off.
        if (prefs!!.getBoolean(SettingFragment.getEditEventNotiKey(), true)) {
            FirebaseMessaging.getInstance().subscribeToTopic(editEventTopic)
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(editEventTopic)
        }

        if (prefs!!.getBoolean(SettingFragment.getDaySalesNotiKey(), true)) {
            FirebaseMessaging.getInstance().subscribeToTopic(daySalesTopic)
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(daySalesTopic)
        }

        LogUtils.logger.log("getNotificationTopic : EditEvent : $employeeKey \t ${prefs!!.getBoolean(SettingFragment.getEditEventNotiKey(), true)} \t DaySales : ${prefs!!.getBoolean(SettingFragment.getDaySalesNotiKey(), true)}")
    }

    // Starts the chain. Only salonKey selects the node; the employee arguments are used for
    // logging.
    fun loadSalonData(salonKey: String, employee: Employee, employeeKey: String) {
        LogUtils.logger.log("SalonMainActivity : getSalonData : 01. Start : $salonKey -> ${employee.name} : $employeeKey")

        // Removes any earlier salon listener so each resume keeps one.
        salonListener?.let { salonRef?.removeEventListener(it) }
        salonRef = DataService().getSalonRef(salonKey)
        salonRef?.keepSynced(true)

        salonListener = salonRef?.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
            }

            override fun onDataChange(query: DataSnapshot) {

                try {
                    // A parse failure is swallowed and the chain stops, leaving the shared salon
                    // as it was.
                    SalonMainActivity.salon = FireModelConverter.convert(query, Salon::class.java) as Salon
                    SalonMainActivity.salonKey = query.key!!

                    LogUtils.logger.log("SalonMainActivity : getSalonData : 02. Start :  ${salon.name} ${salon.currency_code} max_employee_count : ${salon.max_employee_count}")

                    App.setSalonPair(SalonPair(SalonMainActivity.salonKey, salon))

                    // Each salon change re-subscribes the permission and employee listeners, which
                    // is how the fragments get updated.
                    listenEmployeePermission()

                } catch (e: Exception) {
                }
            }
        })
    }

    // Persists the salon and employee, then passes them to each tab fragment that exists. A tab
    // that is missing is skipped.
    override fun notifySalonDataChanged(salonModel: Salon, salonKey: String, employee: Employee, employeeKey: String) {

        // finish only schedules the close, so the persisting and fragment updates below still run
        // for a removed employee.
        if (employee.is_removed) {
            LogUtils.logger.log("SalonMainActivity : notifySalonDataChanged : employee.is_removed : ${employee.is_removed}")
            navigateToIntro()
        }

        // App's pair is built from the companion fields, which the salon listener has already
        // updated.
        App.setSalonPair(SalonPair(SalonMainActivity.salonKey, salon))
        saveSalonSharedPrefs(this, salonModel, salonKey, employee, employeeKey)

        val homeFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.HOME_TAB.ordinal)

        homeFragment?.let {
            LogUtils.logger.log("SalonMainActivity: notifySalonDataChanged : ${homeFragment.tag}")
            (homeFragment as HomeFragment).refreshHome()

            LogUtils.logger.log("SalonMainActivity : notifySalonDataChanged -> HOME : employee:${employee.name} ")
        }

        val calendarFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)

        calendarFragment?.let {
            LogUtils.logger.log("SalonMainActivity: notifySalonDataChanged : ${calendarFragment.tag}")
            val calendarTab = calendarFragment as CalendarFragment
            calendarTab.bindEmployeeToolbar(employee, employeeKey)
            calendarTab.setSalon(salonModel)

            // With day_show_24h the calendar gets hours 0 to 24; otherwise it gets null for both
            // and the fragment applies its own range.
            if (loadCalendarSetting(this).day_show_24h) {
                calendarTab.updateSalonSettings(salonModel, 0, 24)
            } else {
                calendarTab.updateSalonSettings(salonModel, null, null)
            }

            LogUtils.logger.log("SalonMainActivity : notifySalonDataChanged -> Calendar : employee:${employee.name} ")
        }

        val checkoutFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CHECKOUT_TAB.ordinal)

        checkoutFragment?.let {
            LogUtils.logger.log("SalonMainActivity: notifySalonDataChanged : ${checkoutFragment.tag}")
            val checkoutTab = checkoutFragment as CheckoutSectionFragment
            checkoutTab.updateEmployeeHeader(employee, employeeKey)
            checkoutTab.setSalonPair(SalonPair(salonKey, salonModel))

            LogUtils.logger.log("SalonMainActivity : notifySalonDataChanged -> Checkout : employee:${employee.name} ")
        }

        val settingFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.SETTINGS_TAB.ordinal)

        settingFragment?.let {
            LogUtils.logger.log("SalonMainActivity: notifySalonDataChanged : ${settingFragment.tag}")
            val settingTab = settingFragment as SettingFragment
            settingTab.bindManagerProfile(employee, employeeKey)
            settingTab.bindSalon(salonModel, employeeKey)
            LogUtils.logger.log("SalonMainActivity : notifySalonDataChanged -> Setting : employee:${employee.name} ")
        }
    }

    // Opens salon info editing with this salon and employee; the caller type is passed as 228.
    fun openSalonInfoEdit2(salonModel: Salon, employee: Employee) {
        val intent = Intent(this, SalonInfoEditActivity::class.java)
        intent.putExtra("SALONINFO_CALLER_TYPE", 228)
        intent.putExtra("SALON_MODEL", salonModel)
        intent.putExtra("SALON_KEY", salonModel.key)
        intent.putExtra("EMPLOYEE_MODEL", employee)
        intent.putExtra("EMPLOYEE_KEY", employee.key)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 121 makes onActivityResult reload the salon when editing returns OK.
        startActivityForResult(intent, 121)
    }

    // Updates the companion fields, then rewrites the SAVED_PREFS file with the salon and employee
    // as JSON plus both keys.
    fun saveSalonSharedPrefs(context: Context, salon: Salon, salonKey: String, employee: Employee, employeeKey: String) {

        SalonMainActivity.salon = salon
        SalonMainActivity.salonKey = salonKey
        SalonMainActivity.employee = employee
        SalonMainActivity.employeeKey = employeeKey

        LogUtils.logger.log("SalonMainActivity : saveSalonSharedPrefs START : mSalon : ${salon.name} -> ${SalonMainActivity.salon.name}/${SalonMainActivity.salonKey} : mEmployee : ${employee.name} -> ${SalonMainActivity.employee.name}")

        val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val prefsEditor = prefs.edit()

        prefsEditor.apply {
            // clear removes any other keys first, so the file holds exactly these four entries.
            clear()
            val salonIdValue = Gson().toJson(salon)
            val employeeKeyValue = Gson().toJson(employee)

            LogUtils.logger.log("SalonMainActivity : saveSalonSharedPrefs : ${salon.name} ${SalonMainActivity.salonKey} ${employee.name} --> $employeeKey")

            putString(salonIdKeyName, salonIdValue)
            putString(salonKeyKeyName, salonKey)
            putString(savedEmployeeKeyName, employeeKeyValue)
            putString(savedEmployeeKeyKeyName, employeeKey)
            apply()
        }
    }

    // Shows a badge count of 1 on the calendar tab, or removes the badge. Nothing happens when the
    // tab isn't found.
    fun setBottomBarBadge(isOn: Boolean) {
        val visited = bottomBar.getTab(R.id.tab_calendar)

        if (visited != null) {
            if (isOn) {
                visited.setBadgeCount(1, false)
            } else {
                visited.removeBadge()
            }
            LogUtils.logger.log("SalonMainActivity : setBottomBarBadge! calendarTab")
        }
    }

    // Marks the notice badge in the settings fragment and on its tab.
    fun updateSettingBadge(isOn: Boolean) {
        try {
            val settingsFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.SETTINGS_TAB.ordinal)

            LogUtils.logger.log("badgeSettingTab : ${settingsFragment!!.tag}")
            (settingsFragment as SettingFragment).setBadgeOnNotice(isOn)
            LogUtils.logger.log("SalonMainActivity() : badgeSettingTab() : $isOn")

            // If the settings fragment is missing, the !! above throws first and neither badge
            // changes.
            val visited = bottomBar.getTab(R.id.tab_settings)

            if (visited != null) {
                if (isOn) {
                    visited.setBadgeCount(1, false)
                } else {
                    visited.removeBadge()
                }
                LogUtils.logger.log("SalonMainActivity : settingTab : $isOn !")
            }
        } catch (e: Exception) {
            LogUtils.logger.log("${e.toString()}")
        }
    }

    // Sends the unread state to the calendar and home fragments.
    override fun onNotificationStateChanged(isOn: Boolean) {

        val viewPager = findViewById<ViewPager>(R.id.container)

        try {
            val calendarTab = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
            LogUtils.logger.log("handleNotification : ${calendarTab!!.tag}")

            (calendarTab as CalendarFragment).setNotificationBadge(isOn)
            LogUtils.logger.log("SalonMainActivity() : handleNotification() : Received Broadcast : calendarFragment called!")

        } catch (e: Exception) {
            LogUtils.logger.log("${e.toString()}")
        }

        // A separate try, so a missing calendar fragment doesn't stop the home fragment from being
        // updated.
        try {
            val homeFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.HOME_TAB.ordinal)

            LogUtils.logger.log("handleNotification : ${homeFragment!!.tag}")

            (homeFragment as HomeFragment).setNotificationBadge(isOn)
            LogUtils.logger.log("SalonMainActivity() : handleNotification() : Received Broadcast : homeFragment called!")

        } catch (e: Exception) {
            LogUtils.logger.log("${e.toString()}")
        }
    }

    // Opens the intro screen with the sign-out extra set, and finishes this activity.
    override fun navigateToIntro() {
        val intent = Intent(this@SalonMainActivity, IntroActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(SalonListActivity.getSignOutExtraKey(), true)
        this.startActivity(intent)
        finish()
    }

    fun setLightNavigationBar(lightNavigationBar: Boolean) {
        setupSystemUi(lightNavigationBar, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
    }

    // in night mode the requested lightness is inverted
    private fun setupSystemUi(light: Boolean, systemUiFlag: Int) {
        val decor = window.decorView
        val currentFlags = decor.systemUiVisibility
        // Example: in day mode, light = true sets the flag; in night mode the same call clears it.
        val newFlags = if (ViewUtils.getNightModeType(resources) == Configuration.UI_MODE_NIGHT_YES) {
            if (!light) (currentFlags or systemUiFlag) else currentFlags and systemUiFlag.inv()
        } else {
            if (light) (currentFlags or systemUiFlag) else currentFlags and systemUiFlag.inv()
        }
        window.decorView.systemUiVisibility = newFlags
    }

    // Assigns the flags rather than combining them, which clears the light navigation flag;
    // setLightNavigationBar must run after this.
    fun setLightStatusBar(lightStatusBar: Boolean) {
        val systemUiFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A light status bar sets the flag only outside night mode. Everything else assigns 0.
            window.decorView.systemUiVisibility = if (lightStatusBar) {
                if (ViewUtils.getNightModeType(resources) != Configuration.UI_MODE_NIGHT_YES) systemUiFlag else 0
            } else {
                0
            }
        } else {
            window.statusBarColor = Color.BLACK
        }
    }

    // Animates the status bar over 300 ms and colours the bottom bar white or black, then sets the
    // navigation bar to match. The light-nav call comes after the status-bar flags.
    fun applyBottomBarTheme(status: Boolean, context: Context) {
        // The colour resources are read as strings and parsed by Color.parseColor.
        val colorA = resources.getString(R.color.backgroundWhite)
        val colorB = resources.getString(R.color.backgroundBlack)

        if (status) {
            animateStatusBarColor(window, null, Color.parseColor(colorA), 300)
            bottomBar.setBackgroundColor(Color.parseColor(colorA))
        } else {
            animateStatusBarColor(window, null, Color.parseColor(colorB), 300)
            bottomBar.setBackgroundColor(Color.parseColor(colorB))
        }

        setLightNavigationBar(status)
        ViewUtils.setNavigationBarWhite(window)
    }

    // draws today's day of month onto the calendar tab icon
    fun updateTodayIcon(c: Context, status: Boolean) {
        // Finds the icon view inside the calendar tab.
        val inflateLayout = bottomBar.getTabView(MainTab.CALENDAR_TAB.ordinal).findViewById<View>(R.id.bb_bottom_bar_icon) as AppCompatImageView

        val resource = inflateLayout.drawable
        // Unwraps an AppCompat wrapper so the layer list underneath can be changed.
        var replacedResource: Drawable? = if (resource is androidx.appcompat.graphics.drawable.DrawableWrapper) resource.wrappedDrawable else resource

        // The cast needs the icon to be a layer list containing a today_icon_day layer.
        replacedResource = replacedResource as LayerDrawable
        val badge: BadgeDrawable
        val bottomBarBadge = replacedResource.findDrawableByLayerId(R.id.today_icon_day)

        // Reuses the BadgeDrawable already in the layer, or creates one on the first call.
        if (bottomBarBadge == null || bottomBarBadge !is BadgeDrawable) {
            badge = BadgeDrawable(c)
        } else {
            badge = bottomBarBadge
        }

        // Today's day of month; for example, the 17th shows 17.
        badge.setCount(NameUtils.today().get(Calendar.DAY_OF_MONTH))
        // mutate gives this drawable its own state, so other users of the same icon resource are
        // not changed.
        replacedResource.mutate()
        replacedResource.setDrawableByLayerId(R.id.today_icon_day, badge)
    }

    // Only works with extreme animation on. Showing shrinks and rounds the container; hiding
    // restores it.
    fun animateContainer(status: Boolean) {
        if (checkExtremeAnimationOn(this)) {

            if (status) {
                var scaleDegree: Float = 1.6f
                // The offset is the status bar height times 1.6 with soft keys and 0.8 without; a
                // 24 px bar gives 38.4 or 19.2. The 1.6f it starts with is always replaced.
                scaleDegree = if (ViewUtils.hasSoftKeys(this)) {
                    ViewUtils.getStatusBarHeight(this).toDouble() * 1.6
                } else {
                    ViewUtils.getStatusBarHeight(this).toDouble() * 0.8
                }.toFloat()

                containerLayout.apply {
                    pivotX = (ViewUtils.getScreenWidth(this@SalonMainActivity) / 2).toFloat()
                    pivotY = (ViewUtils.getScreenHeight(this@SalonMainActivity) / 2).toFloat()
                }

                // After a 200 ms delay, animates over 700 ms to 98% scale and 80% alpha. As it
                // starts, the status bar turns transparent and the corners round from 0 to 48.
                containerLayout.animate().scaleX(0.98f).scaleY(0.98f).alpha(0.8f).translationY(scaleDegree).setInterpolator(EasingInterpolator(Ease.QUAD_IN_OUT))
                    .setDuration(700L).setStartDelay(200L).withStartAction {

                        window.statusBarColor = resources.getColor(R.color.transparent)

                        containerLayout.clipToOutline = true

                        ViewUtils.animateCornerRadius(containerLayout, 0.0f, 48.0f)

                    }.withEndAction { setLightStatusBar(false) }.start()

            } else {

                // nothing to restore when the container is already at normal scale
                if (containerLayout.scaleX == 1.0f) {
                    return
                }

                // Returns over 500 ms with an overshoot of 1.5 while the corners go from 48 back
                // to 0. At the end it restores the white status bar and the light theme.
                containerLayout.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).translationY(0f)
                    .setInterpolator(OvershootInterpolator(1.5f)).setDuration(500L).setStartDelay(200L).withStartAction {

                        containerLayout.clipToOutline = true

                        ViewUtils.animateCornerRadius(containerLayout, 48.0f, 0.0f)

                    }.withEndAction {

                        // Set after the animation so the status bar stays transparent while the
                        // container moves.
                        window.statusBarColor = ViewUtils.getColorCompat(this, R.color.backgroundWhite)

                        setLightStatusBar(true)
                        applyBottomBarTheme(true, this)

                    }.start()
            }
        }
    }

    // Runs five coach marks in order: calendar toolbar, add button, whole screen, calendar tab,
    // then settings tab. It needs the calendar fragment and its add button.
    private fun showOnboarding() {
        LogUtils.logger.log("showOnboarding() : ")
        val fragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:" + MainTab.CALENDAR_TAB.ordinal)
        if (fragment != null) {
            LogUtils.logger.log("SalonMainActivity: showOnboarding : ${fragment.tag}")
            val calendarFragment = fragment as CalendarFragment
            // If the add button is null, nothing is shown and onboarding is not marked as shown.
            // The toolbar !! throws if the toolbar is missing.
            if (calendarFragment.calendarAddFab != null) {
                val title = calendarFragment.getString(R.string.title_Tutorial_movie)
                val switchDesc = calendarFragment.getString(R.string.coach_Switch_calendar_with_nav_btn)
                val fabDesc = calendarFragment.getString(R.string.coach_fab)
                val longPressDesc = calendarFragment.getString(R.string.coach_Add_event_with_longpress_bg)
                val todayDesc = calendarFragment.getString(R.string.coach_Press_tab_one_more_to_move_today)

                val switchTarget = TapTarget.forView(calendarFragment.calendarToolbarLayout!!, title, switchDesc)
                    .outerCircleColor(R.color.bornPurple)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.backgroundWhite)
                    .titleTextSize(30)
                    .titleTextColor(R.color.backgroundWhite)
                    .descriptionTextSize(15)
                    .descriptionTextColor(R.color.backgroundWhite)
                    .dimColor(R.color.dividerColor)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)
                    .icon(getDrawable(R.drawable.ic_oval_transparent))
                    .targetRadius(60)

                val fabTarget = TapTarget.forView(calendarFragment.calendarAddFab!!, title, fabDesc)
                    .outerCircleColor(R.color.bornPurple)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.backgroundWhite)
                    .titleTextSize(30)
                    .titleTextColor(R.color.backgroundWhite)
                    .descriptionTextSize(15)
                    .descriptionTextColor(R.color.backgroundWhite)
                    .dimColor(R.color.dividerColor)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)
                    .icon(getDrawable(R.drawable.ic_oval_transparent))
                    .targetRadius(60)

                // The screen size gives the bounds for the whole-screen target.
                val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = manager.defaultDisplay
                val point = Point()
                display.getSize(point)

                // The target covers the full screen.
                val screenTarget = TapTarget.forBounds(Rect(0, 0, point.x, point.y), title, longPressDesc)
                    .outerCircleColor(R.color.bornPurple)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.backgroundWhite)
                    .titleTextSize(30)
                    .titleTextColor(R.color.backgroundWhite)
                    .descriptionTextSize(15)
                    .descriptionTextColor(R.color.backgroundWhite)
                    .dimColor(R.color.dividerColor)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)
                    .icon(resources.getDrawable(R.drawable.ic_plus))

                val bar = bottomBar as BottomBar
                val calendarIcon = bar.getTabView(MainTab.CALENDAR_TAB.ordinal).findViewById<View>(R.id.bb_bottom_bar_icon) as AppCompatImageView
                val settingsIcon = bar.getTabView(MainTab.SETTINGS_TAB.ordinal).findViewById<View>(R.id.bb_bottom_bar_icon) as AppCompatImageView

                val todayTarget = TapTarget.forView(calendarIcon, title, todayDesc)
                    .outerCircleColor(R.color.bornPurple)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.backgroundWhite)
                    .titleTextSize(30)
                    .outerCircleColor(R.color.bornPurple)
                    .titleTextColor(R.color.backgroundWhite)
                    .descriptionTextSize(15)
                    .descriptionTextColor(R.color.backgroundWhite)
                    .dimColor(R.color.dividerColor)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)

                val youtubeTarget = TapTarget.forView(settingsIcon, getString(R.string.coach_youtube_quickstart_title),
                    getString(R.string.msg_All_video_tutorial_on_setting))
                    .outerCircleColor(R.color.bornPurple)
                    .outerCircleAlpha(0.96f)
                    .targetCircleColor(R.color.backgroundWhite)
                    .titleTextSize(30)
                    .outerCircleColor(R.color.bornPurple)
                    .titleTextColor(R.color.backgroundWhite)
                    .descriptionTextSize(15)
                    .descriptionTextColor(R.color.backgroundWhite)
                    .dimColor(R.color.dividerColor)
                    .drawShadow(true)
                    .cancelable(true)
                    .tintTarget(false)
                    .transparentTarget(true)

                // The sequence starts on this activity.
                TapTargetSequence(this)
                    .targets(switchTarget, fabTarget, screenTarget, todayTarget, youtubeTarget)
                    .listener(object : TapTargetSequence.Listener {
                        // Both cancelling and finishing mark onboarding as shown, so it won't
                        // return either way.
                        override fun onSequenceCanceled(lastTarget: TapTarget) {
                            showTutorialLink()
                            markOnboardingShown()
                        }

                        override fun onSequenceFinish() {
                            showTutorialLink()
                            markOnboardingShown()
                        }

                        override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
                        }
                    })
                    .start()
            }
        }
    }

    // Shows a help popup on the settings tab with the quick-start video, falling back to a
    // built-in link.
    private fun showTutorialLink() {
        var tutorialLink = "https://youtu.be/Z45nc6Q9Dko"
        val view = findViewById<BottomBar>(R.id.bottomBar).getTabView(MainTab.SETTINGS_TAB.ordinal)
            .findViewById<View>(R.id.bb_bottom_bar_icon) as AppCompatImageView
        val links = getYoutubeLinks()

        val tutorialTitle: String = try {
            // Map.getValue throws when the locale key is missing. For example, localized titles
            // for ko only on an en device fall into the catch, so the title becomes Quick start
            // and the built-in link is kept.
            val title = links.quick_start_app?.localized_title?.getValue(ViewUtils.getLocaleCode())
                ?: links.quick_start_app?.title ?: "Quick start"
            val path = links.quick_start_app?.localized_path?.getValue(ViewUtils.getLocaleCode())
                ?: links.quick_start_app?.path
            if (path != null) {
                tutorialLink = path
            }
            title
        } catch (e: Exception) {
            "Quick start"
        }

        val msg = getString(R.string.msg_All_video_tutorial_on_setting)
        // The !! throws if no YouTube id can be extracted from the link.
        ViewUtils.showHelpPopup(view, tutorialTitle, msg, "", this, window, this, lifecycle, ViewUtils.extractYoutubeId(tutorialLink)!!)
    }
}
