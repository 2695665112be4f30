/*
 * Builds the settings tab from the salon and employee pairs held by App, then wires each row, the
 * two notification switches and the extreme switches to the screens and stored flags they control.
 * The click handlers read salon, salonKey, employee and employeeKey at tap time.
 * bindManagerProfile and bindSalon update those fields, so they change what later taps send. Every
 * switch gets its stored state before its listener is attached, so drawing the screen writes
 * nothing. The companion exposes the notification preference names through getters, so
 * SalonMainActivity reads the same keys.
 */
package com.lorbefen.android.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.model.Breaktime
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Salon
import com.lorbefen.android.ui.CustomerRemovedListActivity
import com.lorbefen.android.ui.LabActivity
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.activity.BasicServiceDurationActivity
import com.lorbefen.android.ui.activity.CalendarSettingsActivity
import com.lorbefen.android.ui.activity.MemberExtendActivity
import com.lorbefen.android.ui.activity.NoticeActivity
import com.lorbefen.android.ui.activity.NotificationSettingActivity
import com.lorbefen.android.ui.activity.SalonInfoEditActivity
import com.lorbefen.android.ui.activity.TimeSettingActivity
import com.lorbefen.android.utils.BreakTimeActivityArgs
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.EntrySource
import com.lorbefen.android.utils.FeatureFlag
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TicketListMode
import com.lorbefen.android.utils.TicketPrepaidListActivityArgs
import com.lorbefen.android.utils.ToggleState
import com.lorbefen.android.utils.UpcomingArgs
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import java.util.Calendar

/**
 * The settings tab: the signed-in employee and the salon at the top, then the rows that open the
 * settings screens, the two push-notification switches, and the extreme-mode switches where the
 * app allows them. Rows that change the salon are shown to managers only.
 */
class SettingFragment : Fragment() {

    /**
     * The host's part: the settings tab asks it to show or restore the scaled-down container when
     * the extreme animation is switched.
     */
    interface SalonMainInterface {
        fun onContainerAnimate(isShow: Boolean)
    }

    companion object {
        /**
         * One preferences file holds both notification topic flags. The two keys below are its
         * entries, and they are reachable outside only through the getters.
         */
        private const val NOTI_PREFS_NAME = "SAVED_PREFS_NOTIFICATION_TOPIC"
        private const val EDIT_EVENT_NOTI_KEY = "SAVED_PREFS_NOTIFICATION_TOPIC_EDIT_EVENT"
        private const val DAY_SALES_NOTI_KEY = "SAVED_PREFS_NOTIFICATION_TOPIC_DAY_SALES"

        /**
         * The caller type the settings screens are opened with: 228 is "edit the existing salon"
         * for SalonInfoEditActivity, and goes as "type" to RevisitBookingActivity.
         */
        const val type = 228

        // SalonMainActivity handles 121 by reloading the salon after the edit.
        private const val REQUEST_SALON_INFO_EDIT = 121

        fun getNotiPrefsName(): String {
            return NOTI_PREFS_NAME
        }

        fun getEditEventNotiKey(): String {
            return EDIT_EVENT_NOTI_KEY
        }

        fun getDaySalesNotiKey(): String {
            return DAY_SALES_NOTI_KEY
        }
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView. The bind methods, scrollToTop4 and
     * setBadgeOnNotice skip the views while it is null.
     */
    private var rootView: View? = null

    /**
     * Filled from App in onViewCreated and replaced by bindSalon and bindManagerProfile. The row
     * handlers read these fields when tapped, not when wired.
     */
    private var salon = Salon()
    private var salonKey = ""
    private var employee = Employee()
    private var employeeKey = ""

    /**
     * The host when it implements SalonMainInterface. It is null otherwise and after onDetach, so
     * the animation preview then calls nothing.
     */
    private var salonMainInterface: SalonMainInterface? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        salonMainInterface = context as? SalonMainInterface
    }

    override fun onDetach() {
        super.onDetach()
        salonMainInterface = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * The fields must be filled before setupRows and the bind calls. setupRows runs before
     * bindManagerProfile, which hides some of the rows it has just wired. The notice badge starts
     * hidden until the host calls setBadgeOnNotice.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view

        salon = App.getSalonPair().salon
        salonKey = App.getSalonPair().key
        employee = App.getEmployeePair().employee
        employeeKey = App.getEmployeePair().key

        setupRows(view)
        setupNotificationSwitches(view)
        setupExtremeSwitches(view)

        bindManagerProfile(employee, employeeKey)
        bindSalon(salon, employeeKey)
        setBadgeOnNotice(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    /**
     * Each handler calls requireActivity at tap time, while the fragment is attached.
     */
    private fun setupRows(view: View) {
        view.findViewById<View>(R.id.row_salon_info).setSafeOnClickListener {
            // The activity, not this fragment, starts the edit screen, so the result arrives at
            // the activity under REQUEST_SALON_INFO_EDIT. The screen receives type as
            // SALONINFO_CALLER_TYPE.
            val intent = Intent(requireActivity(), SalonInfoEditActivity::class.java)
            intent.putExtra("SALONINFO_CALLER_TYPE", type)
            intent.putExtra("SALON_MODEL", salon)
            intent.putExtra("SALON_KEY", salonKey)
            intent.putExtra("EMPLOYEE_MODEL", employee)
            intent.putExtra("EMPLOYEE_KEY", employeeKey)
            requireActivity().startActivityForResult(intent, REQUEST_SALON_INFO_EDIT)
        }
        view.findViewById<View>(R.id.row_working_hours).setSafeOnClickListener {
            open(TimeSettingActivity::class.java)
        }
        // The ticket and prepaid menus open for edit and delete where the salon has the feature.
        for ((row, mode) in listOf(R.id.row_ticket_menus to TicketListMode.ticketList, R.id.row_prepaid_menus to TicketListMode.prepaidList)) {
            view.findViewById<View>(row).setSafeOnClickListener { v ->
                if (CheckoutHelper().isFeatureEnabled(FeatureFlag.ticket_and_prepaid)) TicketPrepaidListActivityArgs(mode).launch(requireActivity())
                else ViewUtils.showAccessDenied(v, requireActivity() as AppCompatActivity)
            }
        }
        view.findViewById<View>(R.id.row_break_time).setSafeOnClickListener {
            // 229 makes a new break time; it starts at the next full hour and lasts an hour.
            val begin = Calendar.getInstance().apply {
                // Example: at 14:37:12 one hour is added, giving 15:37:12, and zeroing the smaller
                // fields gives 15:00:00. At exactly 14:00:00 the result is also 15:00:00, not
                // 14:00:00.
                add(Calendar.HOUR_OF_DAY, 1)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val breaktime = Breaktime()
            breaktime.salon_key = salonKey
            breaktime.employee_key = employeeKey
            // begin_at and end_at are in seconds, so adding 3600 makes the break one hour long.
            breaktime.begin_at = (begin.timeInMillis / 1000).toDouble()
            breaktime.end_at = breaktime.begin_at + 3600
            BreakTimeActivityArgs(229, breaktime).start(requireActivity())
        }
        view.findViewById<View>(R.id.row_calendar_setting).setSafeOnClickListener {
            open(CalendarSettingsActivity::class.java)
        }
        view.findViewById<View>(R.id.row_notification_setting).setSafeOnClickListener {
            open(NotificationSettingActivity::class.java)
        }
        view.findViewById<View>(R.id.row_notification_talk).setSafeOnClickListener {
            UpcomingArgs(salon, employee, null, EntrySource.FROM_SETTINGS).launch(requireActivity())
        }
        view.findViewById<View>(R.id.row_notice).setSafeOnClickListener {
            // The notice screen is started first. The stamp and the badge update follow at once,
            // since startActivity returns before the screen opens.
            open(NoticeActivity::class.java)
            // Opening the notices marks them read.
            (activity as? AppCompatActivity)?.let { SalonMainActivity.saveNoticeCheckStamp(it) }
            (activity as? SalonMainActivity)?.updateSettingBadge(false)
        }
        view.findViewById<View>(R.id.row_removed_customers).setSafeOnClickListener {
            open(CustomerRemovedListActivity::class.java)
        }
        view.findViewById<View>(R.id.row_basic_service_duration).setSafeOnClickListener {
            open(BasicServiceDurationActivity::class.java)
        }
        view.findViewById<View>(R.id.row_member_extend).setSafeOnClickListener {
            open(MemberExtendActivity::class.java)
        }
        view.findViewById<View>(R.id.row_lab).apply {
            // Only dev builds see the lab row. The handler is set either way, but a view that is
            // gone takes no taps.
            visibility = if (App.isDevBuild) View.VISIBLE else View.GONE
            setSafeOnClickListener { open(LabActivity::class.java) }
        }
        // Works only when the host is SalonMainActivity; otherwise the tap does nothing.
        view.findViewById<View>(R.id.row_sign_out).setSafeOnClickListener {
            (activity as? SalonMainActivity)?.navigateToIntro()
        }
    }

    /**
     * Each switch is set from its stored value before its listener is attached, so the first draw
     * neither writes back nor updates the topics. apply() changes the in-memory preferences at
     * once and writes to disk later, so a read right afterwards sees the new value.
     */
    private fun setupNotificationSwitches(view: View) {
        val prefs = requireContext().getSharedPreferences(getNotiPrefsName(), Context.MODE_PRIVATE)
        val editEventSwitch = view.findViewById<SwitchCompat>(R.id.switch_noti_edit_event)
        val daySalesSwitch = view.findViewById<SwitchCompat>(R.id.switch_noti_day_sales)
        // Both topics are on until the user turns them off, as SalonMainActivity reads them.
        editEventSwitch.isChecked = prefs.getBoolean(getEditEventNotiKey(), true)
        daySalesSwitch.isChecked = prefs.getBoolean(getDaySalesNotiKey(), true)
        editEventSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean(getEditEventNotiKey(), isChecked).apply()
            (activity as? SalonMainActivity)?.updateNotificationTopics()
        }
        daySalesSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.edit().putBoolean(getDaySalesNotiKey(), isChecked).apply()
            (activity as? SalonMainActivity)?.updateNotificationTopics()
        }
    }

    /**
     * The extreme block needs an AppCompatActivity host, because every flag is read and saved
     * through it; without one, the whole block is hidden. Inside each apply, the state is set
     * before the listener, so setting it saves nothing.
     */
    private fun setupExtremeSwitches(view: View) {
        val extremeLayout = view.findViewById<View>(R.id.extreme_layout)
        val host = activity as? AppCompatActivity
        if (host == null) {
            extremeLayout.visibility = View.GONE
            return
        }
        extremeLayout.visibility = View.VISIBLE

        view.findViewById<SwitchCompat>(R.id.switch_extreme_night).apply {
            // Only ToggleState.ON shows the switch as on. Turning the switch off stores OFF.
            isChecked = App.loadNightMode(host) == ToggleState.ON
            setOnCheckedChangeListener { _, isChecked -> App.setNightModeEnabled(if (isChecked) ToggleState.ON else ToggleState.OFF, host) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_sound).apply {
            isChecked = App.loadSoundModeEnabled(host)
            setOnCheckedChangeListener { _, isChecked -> App.saveSoundModeEnabled(host, isChecked) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_animation).apply {
            // Extreme animation counts only where the app allows it (SalonMainActivity.checkExtremeAnimationOn).
            visibility = if (App.isExtremeModeAllowed()) View.VISIBLE else View.GONE
            isChecked = SalonMainActivity.checkExtremeAnimationOn(host)
            // Turning the switch on saves the flag and plays a preview; turning it off only saves.
            setOnCheckedChangeListener { _, isChecked ->
                SalonMainActivity.saveExtremeAnimationOn(host, isChecked)
                // A short preview: the container shrinks, then comes back.
                if (isChecked) {
                    salonMainInterface?.onContainerAnimate(true)
                    // View.postDelayed runs the restore 1500 ms later on the main thread, through
                    // whichever host is attached at that moment.
                    postDelayed({ salonMainInterface?.onContainerAnimate(false) }, 1500L)
                }
            }
        }
        // The remaining switches each mirror one stored flag through SalonMainActivity's check and
        // save pair, and do nothing else here.
        view.findViewById<SwitchCompat>(R.id.switch_extreme_snow).apply {
            isChecked = SalonMainActivity.checkExtremeSnowOn(host)
            setOnCheckedChangeListener { _, isChecked -> SalonMainActivity.saveExtremeSnowOn(host, isChecked) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_rain).apply {
            isChecked = SalonMainActivity.checkExtremeRainOn(host)
            setOnCheckedChangeListener { _, isChecked -> SalonMainActivity.saveExtremeRainOn(host, isChecked) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_bold).apply {
            isChecked = SalonMainActivity.checkExtremeBoldOn(host)
            setOnCheckedChangeListener { _, isChecked -> SalonMainActivity.saveExtremeBoldOn(host, isChecked) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_receipt).apply {
            isChecked = SalonMainActivity.checkExtremeReceiptOn(host)
            setOnCheckedChangeListener { _, isChecked -> SalonMainActivity.saveExtremeReceiptOn(host, isChecked) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_overlay).apply {
            isChecked = SalonMainActivity.checkExtremeOverlayOn(host)
            setOnCheckedChangeListener { _, isChecked -> SalonMainActivity.saveExtremeOverlayOn(host, isChecked) }
        }
        view.findViewById<SwitchCompat>(R.id.switch_extreme_debug).apply {
            isChecked = SalonMainActivity.checkExtremeDebugOn(host)
            setOnCheckedChangeListener { _, isChecked -> SalonMainActivity.saveExtremeDebugOn(host, isChecked) }
        }
    }

    /**
     * A plain start, with no extras and no result.
     */
    private fun open(target: Class<*>) {
        startActivity(Intent(requireActivity(), target))
    }

    /**
     * Scrolls the settings back to the top. It does nothing while there is no view.
     */
    fun scrollToTop4() {
        rootView?.findViewById<NestedScrollView>(R.id.setting_scroll)?.smoothScrollTo(0, 0)
    }

    /**
     * Shows the signed-in employee and opens the salon-changing rows to managers only.
     */
    fun bindManagerProfile(employee: Employee, employeeKey: String) {
        // The fields are updated before the view check, so they stay current even when there is no
        // view to draw.
        this.employee = employee
        this.employeeKey = employeeKey
        val view = rootView ?: return
        LogUtils.log("SettingFragment : bindManagerProfile : ${employee.name} -> $employeeKey")

        view.findViewById<TextView>(R.id.setting_employee_name).text = employee.name
        val imageView = view.findViewById<ImageView>(R.id.setting_profile_image)
        // Glide.with(this) ties the image load to this fragment's lifecycle, and the thumbnail is
        // cropped to a circle.
        Glide.with(this)
            .load(employee.image_url?.thumb)
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)

        // Seven rows follow this flag. The other rows stay visible to everyone, and the lab row
        // follows the build type instead.
        val managerOnly = if (employee.is_manager) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.row_salon_info).visibility = managerOnly
        view.findViewById<View>(R.id.row_working_hours).visibility = managerOnly
        view.findViewById<View>(R.id.row_basic_service_duration).visibility = managerOnly
        view.findViewById<View>(R.id.row_member_extend).visibility = managerOnly
        view.findViewById<View>(R.id.row_removed_customers).visibility = managerOnly
        view.findViewById<View>(R.id.row_ticket_menus).visibility = managerOnly
        view.findViewById<View>(R.id.row_prepaid_menus).visibility = managerOnly
    }

    fun bindSalon(salon: Salon, employeeKey: String) {
        this.salon = salon
        // A salon without a key keeps the previous salonKey, so taps still go to the last known
        // salon. employeeKey is only logged.
        this.salonKey = salon.key ?: salonKey
        val view = rootView ?: return
        LogUtils.log("SettingFragment : bindSalon : ${salon.name} -> $employeeKey")
        view.findViewById<TextView>(R.id.setting_salon_name).text = salon.name
        view.findViewById<TextView>(R.id.setting_salon_address).text = salon.address
    }

    /**
     * Marks the notice row while a notice newer than the last visit is waiting.
     */
    fun setBadgeOnNotice(isOn: Boolean) {
        // Does nothing while there is no view, so a badge state set in that time is not kept.
        rootView?.findViewById<View>(R.id.notice_badge)?.visibility = if (isOn) View.VISIBLE else View.GONE
    }
}
