/*
 * Shows one reusable popup card next to a tapped calendar cell, for an appointment, a break time,
 * a sale, one day's event list or a ticket list. Each public show method highlights the tapped
 * source view and saves its background drawable and color filter in fields. It then fills the
 * card's views for its case and calls setupPopup, which measures the card, places it beside the
 * touch point, animates it open and keeps the resulting SwipeDismissDialog in swipeDialog. For
 * appointments, updateDialogDataAfterDataChanged registers Firebase value listeners on the event,
 * the employee and the customer, and the nested listener classes rewrite the card whenever that
 * data changes. On cancel or swipe-dismiss the popup removes those listeners, restores the source
 * view through backSourceViewToOriginal2 and then calls PopupCallback.onDismiss2. Several click
 * handlers install dismiss callbacks on swipeDialog, so their follow-up screen opens once the
 * popup reports that it has closed.
 */
package com.lorbefen.android.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.LayoutDirection
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.daasuu.ei.Ease
import com.daasuu.ei.EasingInterpolator
import com.bumptech.glide.RequestManager
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.data.DataService
import com.lorbefen.android.confetti.DialogHelper
import com.lorbefen.android.model.ColorsCheckout
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Employee
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.lorbefen.android.model.Salon
import com.lorbefen.android.model.ShareEventViewModel
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.monthview.model.CalendarDay
import com.lorbefen.android.monthview.model.DayPosition
import com.lorbefen.android.utils.SwipeDirection
import com.lorbefen.android.widget.SwipeDismissDialog
import com.lorbefen.android.widget.popup.PopupAnimator
import com.lorbefen.android.widget.ViewClickListener
import com.lorbefen.android.widget.ViewDirectionListener
import com.lorbefen.android.ui.CalendarFragment
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.DayEventAdapter
import com.lorbefen.android.ui.adapter.TicketAdapter2
import com.lorbefen.android.ui.fragment.CheckoutSectionFragment
import com.lorbefen.android.weekview.WeekViewEvent
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.min
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Bitmap
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.ui.activity.CustomerEventsActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref

/**
 * One instance drives one dialogView. Every show call overwrites the shared fields (employee,
 * keys, saved background, swipeDialog), so opening a new popup replaces whatever an earlier one
 * stored, and any restore or dismiss acts on the most recent popup.
 */
class EventPopup(val activity: AppCompatActivity,
                 mDialog: View,
                 mGlideRequestManager: RequestManager
) {
    /**
     * Attached by the appointment, list, sale and ticket popups. PopupEventListener dereferences
     * it with !! to play the explode animation when the event snapshot no longer exists, so it has
     * to be attached before updateDialogDataAfterDataChanged can deliver such a snapshot.
     */
    var popupHelper: DialogHelper? = null
    /**
     * Within this class it is written only by PopupEventListener, which sets "blankCustomer" when
     * the event has no customer_key; no code here resets it afterwards.
     */
    var customerKey: String? = null

    /**
     * Set by onEventClick and otherwise only read for logging; the list, sale and ticket popups
     * leave the value from an earlier appointment popup in place.
     */
    private var currentEvent: Event? = null
    private var currentEventKey: String? = null
    /**
     * Designer of the popup being shown. CustomerClickHandler reads it to choose the customer
     * picker path, and CustomerValueListener dereferences it with !!, so a show method must set it
     * before the customer listener fires.
     */
    var employee: Employee? = null
        private set
    var employeeKey: String? = null
        private set
    private var salonKey: String? = null
    private var eventAdapter: DayEventAdapter? = null
    private var ticketAdapter: TicketAdapter2? = null

    /**
     * Reference and listener for the live event record, set by updateDialogDataAfterDataChanged
     * and removed by detachListeners31 when the popup is cancelled or swiped away.
     */
    private var eventQuery: DatabaseReference? = null
    private var eventListener: ValueEventListener? = null
    /**
     * Replaced by PopupEventListener on each event update; the previous customer listener is
     * removed first, so repeated updates do not stack listeners on older references.
     */
    private var customerRef: Query? = null
    private var customerListener: ValueEventListener? = null
    /**
     * Employee reference and listener from updateDialogDataAfterDataChanged; both stay null when
     * DataService returns no reference.
     */
    private var employeeQuery: Query? = null
    private var employeeListener: ValueEventListener? = null
    private var memoQuery: DatabaseReference? = null
    private var memoListener: ValueEventListener? = null
    /**
     * Background drawable and its color filter as they were before the highlight.
     * backSourceViewToOriginal2 branches on whether each was present to choose how to undo the
     * highlight, so they must be captured before any tint is applied.
     */
    private var backgroundDrawable: Drawable? = null
    private var backgroundColorFilter : ColorFilter? = null

    /**
     * Context of the dialog view, used for measuring, unit conversion and building the
     * SwipeDismissDialog; colors, strings and screen launches go through activity instead.
     */
    val context: Context = mDialog.context
    val dialogView: View = mDialog

    /**
     * Replaced by a fresh PopupAnimator inside setupPopup, so this initial builder is not the one
     * that builds the dialog that ends up on screen.
     */
    var swipeDialogBuilder =
        PopupAnimator(context)
        private set
    /**
     * Holds the dialog built by the latest setupPopup call. Click handlers, the list and ticket
     * adapters and the explode listener all act on this field, so they act on whichever popup was
     * opened last.
     */
    var swipeDialog = SwipeDismissDialog(context)
        private set
    val glideRequestManager: RequestManager = mGlideRequestManager

    init {
        DataService().rootRefGetter()!!
    }

    /**
     * Color helper that other classes reach through the companion's getColorsCheckout.
     */
    private var colorsCheckout = ColorsCheckout(context)

    init {
        ContextCompat.getColor(activity, R.color.eventByCancel)
    }

    /**
     * Tint put back on a source view whose background already had a color filter when the popup
     * opened, in the phone, non-list path of backSourceViewToOriginal2.
     */
    private val purple = activity.let { ContextCompat.getColor(it, R.color.calendarEventCellPurple) }

    init {
        ContextCompat.getColor(activity, R.color.calendarEventCellSkyblue)
        ContextCompat.getColor(activity, R.color.dividerColorLight)
    }

    /**
     * Highlight color for the tapped source view, applied as is or with its alpha reduced through
     * multiplyColorAlpha with a factor of 0.3, depending on the state of the background.
     */
    private val whiteselected = activity.let { ContextCompat.getColor(it, R.color.backgroundWhiteSelected) }

    companion object {
        /**
         * Puts the tapped source view of [popup] back as it was before the popup opened.
         */
        fun restoreSourceView(
            popup: EventPopup,
            layout: FrameLayout? = null,
            startView: View? = null,
            view: View?,
            isList: Boolean,
            calendarDay: CalendarDay?
        ) = popup.backSourceViewToOriginal2(layout, startView, view, isList, calendarDay)

        fun getColorsCheckout(popup: EventPopup): ColorsCheckout = popup.colorsCheckout
    }

    /**
     * Callbacks from a popup to its owner: onStateChanged(true) arrives when the opening animation
     * ends, and onDismiss2 after a cancel or swipe-dismiss, once the listeners are detached and
     * the source view has been restored.
     */
    interface PopupCallback {
        fun onDismiss2()
        fun onStateChanged(state: Boolean)
    }

    /**
     * [setupPopup]
     * [dialogView]의 크기를 측정하고 화면에 표시되도록 애니메이션을 적용합니다.
     *
     * 이 메서드는 다음 단계로 동작합니다:
     * [1] 화면의 전체 크기와 이벤트 위치 정보를 가져옵니다.
     * [2] [dialogView]의 크기를 측정하고 화면에 맞게 조정합니다.
     * [3] 팝업을 표시할 위치를 계산합니다.
     *    - RTL(Right-to-Left) 언어 여부를 확인하여 좌우 방향 조정.
     *    - 이벤트 위치 및 팝업 크기를 고려하여 적정 위치를 계산.
     * [4] 화면 밖으로 나가지 않도록 Y 좌표를 보정.
     * [5] 스케일, 위치, 투명도, elevation 애니메이션을 적용.
     * [6] [SwipeDismissDialog]를 초기화하고 필요한 콜백을 설정한 뒤 표시.
     * [7] 생성된 [SwipeDismissDialog]를 반환.
     *
     * @param metrics 디바이스 화면 크기
     * @param translateRect 이벤트의 위치 및 크기 정보
     * @param event_x 이벤트의 X 좌표 (터치 이벤트에서 제공된 경우)
     * @param event_y 이벤트의 Y 좌표 (터치 이벤트에서 제공된 경우)
     * @param popupCallback 팝업 관련 콜백
     * @param frameLayout 팝업이 닫힐 때 함께 처리되는 프레임 레이아웃 (선택적)
     * @param startView 팝업이 닫힐 때 사라지게 할 뷰 (선택적)
     * @param sourceView 클릭된 원본 뷰 (팝업의 배경 변경 등에 사용)
     * @param isList 이벤트 리스트 여부
     * @param calendarDay 달력 날짜 정보 (이벤트 리스트와 함께 사용)
     * @return 구성된 [SwipeDismissDialog] 객체를 반환.
     */
    private fun setupPopup(
        metrics: DisplayMetrics,
        translateRect: Rect,
        event_x: Float?,
        event_y: Float?,
        popupCallback: PopupCallback,
        frameLayout: FrameLayout?,
        startView: View?,
        sourceView: View?,
        isList : Boolean,
        calendarDay: CalendarDay?
    ): SwipeDismissDialog {
        // 코너 애니메이션 처리
        dialogView.findViewById<ConstraintLayout>(R.id.popup_card)?.let {
            // findViewById returns null for layouts without a popup_card view, and the let then
            // skips the corner animation.
            animateCornerRadius(
                it,
                32f,
                32f
            )
        }

        // 화면 크기와 기본 변수 설정
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels

        // 다이얼로그 뷰의 크기 측정
        dialogView.apply {
            // Measured with UNSPECIFIED in both directions, so the measured size is what the
            // content asks for with no screen limit; the screen limits are applied by hand further
            // down.
            requestLayout()
            invalidate()
            measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }

        // 다이얼로그의 크기 계산
        var dialog_width = dialogView.measuredWidth
        var dialog_height = dialogView.measuredHeight

        // 이벤트 위치 정보 초기화
        val touched_event_x1 = translateRect.left
        // The left-top corner of the tapped rectangle is the fallback anchor whenever no touch
        // coordinates are supplied.
        val touched_event_y1 = translateRect.top
        // rtl_ becomes true either for an RTL layout or when the rectangle origin and both touch
        // coordinates are exactly zero; in both cases the anchor is moved to the screen centre and
        // the opening animation slides only vertically.
        var rtl_ = false
        val config = context.resources.configuration
        val isRTL = config.layoutDirection == LayoutDirection.RTL

        // RTL 조건 확인 및 이벤트 위치 보정
        if ((touched_event_x1 == 0 && event_x == 0f && touched_event_y1 == 0 && event_y == 0f) || isRTL) {
            rtl_  = true
        }

        // Example: on a 1080 by 2340 px screen with rtl_ set, the fallback anchor is (540, 1170);
        // otherwise it is the rectangle's left and top.
        val tempTouchEventX: Int = if (rtl_) { screenWidth/2}else{touched_event_x1}
        val tempTouchEventY: Int = if (rtl_) { screenHeight/2}else{touched_event_y1}

        // A non-null, non-zero touch coordinate wins over the fallback; a touch exactly at 0
        // counts as absent and uses the fallback.
        val touched_event_x: Int = if (event_x != null && event_x != 0f) { event_x.toInt() }else{tempTouchEventX}
        var touched_event_y: Int = if (event_y != null && event_y != 0f) { event_y.toInt() }else{tempTouchEventY}

        // abs keeps the sizes positive even if the rectangle's edges come in swapped.
        val touched_event_width = abs(translateRect.right - translateRect.left)
        val touched_event_height = abs(translateRect.bottom - translateRect.top)

        // 다이얼로그 최대 크기 제한
        val dialog_max_width = screenWidth * 5 / 6
        // The card is capped at 5/6 of the screen width and 2/3 of its height for placement, e.g.
        // 900 px wide and 1560 px tall on a 1080 by 2340 px screen. Only the numbers used for
        // positioning change; the view itself is not resized here.
        val dialog_max_height = screenHeight * 2 / 3

        if (dialog_width > dialog_max_width) {
            dialog_width = dialog_max_width
        }

        if (dialog_height > dialog_max_height) {
            dialog_height = dialog_max_height
        }

        val w_diff = touched_event_width / dialog_width
        val h_diff = touched_event_height / dialog_height

        // 다이얼로그 위치 계산 (x축)
        val padding = dpToPx(16, dialogView.context)
        // padding offsets the card from the touch point and padding2 is the gap kept to the screen
        // edges; both come from 16dp.
        val padding2 = dpToPx(16 , dialogView.context)
        val target_x = touched_event_x + padding

        LogUtils.logger.log("Popup : setupPopuiUI() Start : result_x2:${target_x} + w2_dialog:$dialog_width = ${dialog_width + target_x}   ::: screen_width:$screenWidth - screenPadding:$padding2 = ${screenWidth -padding2}")

        // In an RTL layout x is set to minus the screen width plus the card width plus padding2:
        // for a 1080 px screen, a 600 px card and a padding2 of 48 px that is -1080 + 600 + 48 =
        // -432.
        val result_x2 : Float = if (config.layoutDirection == LayoutDirection.RTL){
            // 형태 보여지기
            (-(screenWidth)+dialog_width+padding2).toFloat()
        }else{
            // Left-to-right placement starts the card padding to the right of the touch point and
            // pulls it back inside the screen when it would cross the left or right margin.
            if ((target_x) < padding2) {
                LogUtils.logger.log("Popup : setupPopupUI() : 화면 왼쪽으로 벗어날 때 보정")

                // If the card plus both margins is wider than the screen it is centred, otherwise
                // it sits on the left margin.
                if (dialog_width  + padding2 > screenWidth - padding2    ) {

                    // 완전 중앙
                    ((screenWidth - dialog_width)/2).toFloat()
                }else {
                    padding2.toFloat()
                }


            } else if ((dialog_width + target_x) >= (screenWidth - padding2)) {
                LogUtils.logger.log("Popup : setupPopupUI() : 화면 오른쪽으로 벗어날 때 보정")

                // Example: screen 1080, card 600, padding2 48 and touch x 700 give 600 + 748 =
                // 1348, which is past 1032, so newX = 1080 - 600 - 48 = 432.
                val newX =  screenWidth - dialog_width - padding2

                // A newX under the margin means the card cannot fit between both margins, so it is
                // centred instead: a 1000 px card on 1080 px gives newX 32 and is placed at (1080
                // - 1000) / 2 = 40.
                if ( newX < padding2 ){
                    // 완전 중앙
                    ((screenWidth - dialog_width)/2).toFloat()
                }else{
                    newX.toFloat()
                }


            }else{
            // 위 조건에 안걸리면 아래 값
                (target_x).toFloat()
            }
        }

        // 다이얼로그 위치 계산 (y축)

        var result_y2 = touched_event_y - dialog_height - padding
        // The card first tries to sit above the touch point. Example with padding 48 on a 2340 px
        // screen: touch y 300 and card height 800 give 300 - 800 - 48 = -548, under the margin, so
        // it moves below the touch to 348; 348 + 800 stays inside 2292, so 348 is kept.
        if (result_y2 < padding2) {
            // 터치된 위치 기준 아래쪽에 배치
            result_y2 = touched_event_y + padding
            if (result_y2 + dialog_height > screenHeight -padding2 ) {
                // Second attempt: the card's top 48 px above the touch point, overlapping the
                // tapped spot, before falling back to vertical centring.
                result_y2 = (touched_event_y)-padding
                // If that still overflows the bottom margin the card is centred: on 2340 px with a
                // 1500 px card, 1170 - 750 = 420.
                if (result_y2 +dialog_height > screenHeight -padding2) {
                    // 화면 세로 중앙에 배치
                    result_y2 = (((screenHeight / 2) - dialog_height / 2))
                }
            }
        }

        // 애니메이션 시작 및 끝 값
        val w1_touched_event = touched_event_width/2
        val h1_touched_event = touched_event_height/2
        // Start x for the slide-in; the touch x replaces it below unless rtl_ is set, in which
        // case the card does not move horizontally.
        var tempFromX = result_x2.toInt()

        val w2_dialog = dialog_width/2
        val h2_dialog = dialog_height/2

        // 스케일 비율 계산
        val dialog_scale = min(h_diff, w_diff)
        // Both axes grow from 10% to full size at the same pace.
        val scaleValues = floatArrayOf(0.1f, 1f)
        // 애니메이션 설정
        val scaleXAnim = ValueAnimator.ofFloat(*scaleValues)
        val scaleYAnim = ValueAnimator.ofFloat(*scaleValues)

        // The update listeners write scale into dialogView on every frame instead of animating the
        // view property directly.
        scaleXAnim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialogView.scaleX = value
            dialogView.pivotX = (touched_event_width/dialog_width).toFloat()
        }

        scaleYAnim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            dialogView.scaleY = value

            dialogView.pivotY = if(result_y2<touched_event_y){
                1f
            }else{
                0f
            }
        }


        LogUtils.logger.log("onEventClick: whole screen width: $screenWidth, whole screen height : $screenHeight \t touched_event_width: $touched_event_width, touched_event_height : $touched_event_height \t touched_event_x : $touched_event_x, touched_event_y : $touched_event_y  " +
                "\t x1_event_on_screen : $tempTouchEventX, touchY : $tempTouchEventY " +
                "\t\t elevation : ${dialogView.elevation}")

        LogUtils.logger.log("onEventClick: touched_event_x: $tempTouchEventX, touched_event_y : $tempTouchEventY \t touched_event_width: $touched_event_width, touched_event_height : $touched_event_height")
        LogUtils.logger.log("onEventClick: result_x: $result_x2, result_y : $result_y2 \t result_width: $dialog_width, result_height : $dialog_height")


        // 애니메이션 시작 위치 계산
        if (rtl_) {
            // With rtl_ set the card slides vertically from 20dp beyond its final top: starting
            // lower and moving up when it sits above the touch point, starting higher and moving
            // down when it sits below.
            touched_event_y = if (result_y2 < touched_event_y) {
                (result_y2 + scaleDpToPx(20f, context)).toInt()
            } else {
                (result_y2 - scaleDpToPx(20f, context)).toInt()
            }
        } else {
            // Without rtl_ the card flies in from the touch point's x and y to its final place.
            tempFromX = touched_event_x
        }

        // The translation animators run from the chosen start to result_x2 and result_y2; both
        // ends are absolute translation values, not offsets from the start.
        val xAnim2 = ValueAnimator.ofFloat(tempFromX.toFloat(), result_x2)

        val yAnim2 = ValueAnimator.ofFloat(touched_event_y.toFloat(),
            result_y2.toFloat()
        )

        xAnim2.addUpdateListener { animation -> dialogView.translationX = animation.animatedValue as Float }
        yAnim2.addUpdateListener { animation -> dialogView.translationY = animation.animatedValue as Float }

        // Opacity rises only from 0.9, so the card is nearly opaque from the first frame while it
        // grows.
        val alphaAnim = ObjectAnimator.ofFloat(dialogView, "alpha", 0.9f, 1.0f)

        val finalElevation = context.resources.getDimension(R.dimen.popup_elevation)
        val dialogElevation = ObjectAnimator.ofFloat(dialogView, "elevation", 0f, finalElevation)

        // 애니메이션 실행
        AnimatorSet().apply {
            playTogether(xAnim2, yAnim2, alphaAnim, scaleXAnim, scaleYAnim, dialogElevation)
            interpolator = OvershootInterpolator(0.6f)
            duration = 300
            start()
            // When the set ends, AnimationEndListener reports onStateChanged(true) to the caller.
            addListener(AnimationEndListener(popupCallback))
        }

        // PopupAnimator 초기화
        swipeDialogBuilder = PopupAnimator(context).apply {
            // A new builder is made for each popup and takes the same dialogView, so settings from
            // an earlier popup's builder are not reused.
            setView(dialogView)
        }
        // Start point for the swipe-dismiss animation; in a left-to-right layout it is where the
        // opening animation began.
        var swipeFrom_x : Float = tempFromX.toFloat()
        var swipeFrom_y : Float = touched_event_y.toFloat()

        LogUtils.logger.log("Popup : setupPopupUI() : tempFromX : $tempFromX, tempFromY: $touched_event_y, w1_touched_event: $touched_event_width, h1_touched_event: $touched_event_height ")
        // In an RTL layout the point is re-derived from the tapped rectangle: W - ((W - left) +
        // width / 2) reduces to left - width / 2, so left 500 and right 700 give 400. A result at
        // or below 0 becomes 10 minus the screen width, and y is the rectangle's vertical centre
        // minus 5.
        if (config.layoutDirection == LayoutDirection.RTL){
        // Swipe dismiss 반대로의 위치 처리
            swipeFrom_x = (metrics.widthPixels.toFloat()- ((metrics.widthPixels-translateRect.left)+abs(translateRect.right-translateRect.left)/2)).toFloat()
            if (swipeFrom_x <=0){
                swipeFrom_x = -screenWidth+10f
            }
            swipeFrom_y =(translateRect.top+abs(translateRect.bottom-translateRect.top)/2-10f/2)
        }


        // SwipeDismissDialog 설정
        swipeDialog =  swipeDialogBuilder.apply {
            // All settings go into the builder before build(false) creates the dialog, which is
            // kept in swipeDialog and then shown.
            setFlingVelocity(0.02f)
            setRtl(rtl_)
            setStartPosition(swipeFrom_x, swipeFrom_y, 10f, 10f)
            // Cancel and swipe-dismiss run the same teardown in the same order: Firebase listeners
            // off first, so later data changes no longer reach the card, then the source view is
            // restored, then the owner is told through onDismiss2.
            setOnCancelListener(object : ViewClickListener {
                override fun onClick(view: View) {
                    LogUtils.logger.log("Popup() : setupPopUI() : onCancel() ")
                    detachListeners31()
                    backSourceViewToOriginal2(frameLayout, startView,  sourceView,  isList,  calendarDay)
                    popupCallback.onDismiss2()
                }
            })
            setOnSwipeDismissListener(object : ViewDirectionListener {
                override fun onSwipe(view: View, direction: SwipeDirection) {
                    LogUtils.logger.log("Popup() : setupPopUI() : onDismiss() ")
                    detachListeners31()
                    backSourceViewToOriginal2(frameLayout, startView,  sourceView,  isList,  calendarDay)
                    popupCallback.onDismiss2()
                }
            })
        }.build(false)

        // SwipeDismissDialog 표시
        swipeDialog.show(context)

        // The same object is also kept in swipeDialog, so callers that ignore this return value
        // still reach it through the field.
        return swipeDialog
    }


    /**
     * Fills the name row and avatar from the customer when there is one, otherwise from the
     * employee, and wires the name row's click to match. With both null only the title style is
     * applied and the click handler is left as it was.
     */
    private fun updateCustomerInfo(
        event: Event?,
        customer: Customer?,
        employee : Employee?,
        source_view:View?
    ) {
        //고객 정보 업데이트
        if (customer != null) {

            dialogView.findViewById<TextView>(R.id.pop_customer_name).apply {
                text = customer.name

                LogUtils.logger.log("Popup : Customer Update : ${customer.name} -> ${customer.image_url?.thumb}")

                // An empty or missing thumbnail falls back to the generic person image.
                if(!customer.image_url?.thumb.isNullOrEmpty()){
                    customer.image_url?.thumb?.let { thumb ->
                        updateProfileImage(dialogView, glideRequestManager,
                            thumb
                        )
                    }

                }else{
                    dialogView.findViewById<CircleImageView>(R.id.pop_customer_image).setImageResource(R.drawable.ic_person_container)
                }
                // The click handler gets the customer and no employee, so a tap leads to the
                // customer's screens.
                updateDialogCustomerClick(dialogView,event, customer, null,  source_view)
            }
        } else if (employee != null){

            dialogView.findViewById<TextView>(R.id.pop_customer_name).apply {
                text = employee.name
                if(!employee.image_url?.thumb.isNullOrEmpty()){
                    employee.image_url?.thumb?.let { thumb ->
                        updateProfileImage(dialogView, glideRequestManager,
                            thumb
                        )
                    }

                }else{
                    dialogView.findViewById<CircleImageView>(R.id.pop_customer_image).setImageResource(R.drawable.ic_person_container)
                }

                // A null customer with the employee makes CustomerClickHandler open the designer's
                // events screen directly.
                updateDialogCustomerClick(dialogView,null, null, employee,  source_view)
            }
        }

        // Styled after either branch so the name uses the title weight whatever filled it.
        dialogView.findViewById<TextView>(R.id.pop_customer_name)
            .apply { TextStyler(
                null,
                FontWeight.TITLE,
                this
            ) }
    }

    /**
     * Binds the edit button: every click builds a new ModifyButtonClickHandler from the values
     * captured here and runs it. CustomerValueListener calls this again whenever the customer
     * record changes, which replaces the binding with one carrying the fresh customer.
     */
    fun setupEventClick(
        weekViewEvent: WeekViewEvent?,
        clickView: View,
        startContainer: FrameLayout?,
        startView: View?,
        event: Event,
        customer: Customer?,
        salon: Salon,
        employee: Employee,
        imageView: CircleImageView,
        sourceView: View?,
        isList : Boolean,
        calendarDay: CalendarDay?,
        popupCallback :PopupCallback
    ) {
        //   선택한 이벤트 시간 변경
        clickView.setSafeOnClickListener { v: View ->
            val modify = ModifyButtonClickHandler(
                this@EventPopup,
                customer,
                startContainer,
                startView,
                popupCallback,
                sourceView,
                isList,
                calendarDay,
                weekViewEvent,
                event,
                salon,
                employee,
                imageView
            )

            // A break opens the break-time editor and any other event its detail screen, once the
            // popup has closed (EditConfirmCallback).
            modify(v)
        }
    }


    /**
     * Loads the thumbnail by posting a DesignerImageLoader onto the avatar view, so the load
     * starts from that view's message queue after pending layout work; with no view, loader or URL
     * the generic person image is shown.
     */
    private fun updateEmployeeImage(
        dialogView: View,
        glideRequestManager : RequestManager?,
        thumbUrl: String?) {
        val imgView = dialogView.findViewById<CircleImageView>(R.id.pop_customer_image)

        if (imgView != null && glideRequestManager != null && !thumbUrl.isNullOrEmpty()) {
            LogUtils.logger.log("updateEmployeeImage : $thumbUrl")
            imgView.post(
                DesignerImageLoader(
                    glideRequestManager,
                    thumbUrl,
                    dialogView,
                )
            )
        } else {
            dialogView.findViewById<CircleImageView>(R.id.pop_customer_image).setImageResource(R.drawable.ic_person_container)
        }
    }


    /**
     * Break-time header: the designer's name in title style and their photo, or the designer
     * placeholder image when there is no thumbnail.
     */
    private fun updateEmployeeHeader(event: Event, employee: Employee) {
        dialogView.findViewById<TextView>(R.id.pop_customer_name).apply {
            text = employee.name

            TextStyler(
                null,
                FontWeight.TITLE,
                this
            )

            LogUtils.logger.log("Popup : Employee Update : ${employee.name} -> ${employee.image_url?.thumb}")
            if(!employee.image_url?.thumb.isNullOrEmpty()){
                updateEmployeeImage(dialogView, glideRequestManager, employee.image_url?.thumb!!)
            }else{
                dialogView.findViewById<CircleImageView>(R.id.pop_customer_image).setImageResource(
                    R.drawable.ic_person_container_designer )
            }
        }

    }

    /**
     * Shows the memo section only when the logged-in employee's key equals the event's
     * employee_key and App.isSameEmployee() returns true; otherwise hides it. PopupEventListener
     * and CustomerValueListener call it on every update, so the visibility follows the latest
     * event data.
     */
    private fun updateMemo(
        event: Event,
        dialogView: View,
        memo: String
    ){

        // 로그인 한 디자이너와 이벤트 디자이너가 같은 경우에만 메모 영역 표시
        val checkIfCurrentAndLoggedEmployeeSame = (App.currentEmployee.key == event.employee_key &&
                App.isSameEmployee() == true)

        if (checkIfCurrentAndLoggedEmployeeSame){
            dialogView.findViewById<LinearLayout>(R.id.poptip_memo_layout).visibility = View.VISIBLE

            // memo 영역 업데이트
            CheckoutHelper().updateMemoView(

                event,
                memo,
                CheckoutSectionFragment.defaultCustomer,
                dialogView.findViewById(R.id.poptip_memo_layout),
                dialogView.findViewById(R.id.pop_memo),
                dialogView.findViewById(R.id.picture_container),
                dialogView.findViewById(R.id.memo_img_count),
                activity,
            )


        }else{
            LogUtils.logger.log("Popup : MEMO HIDE ${App.currentEmployee.key} != ${event.employee_key} ")
            LogUtils.logger.log("Popup : MEMO HIDE checkIfCurrentAndLoggedEmployeeSame : ${App.isSameEmployee()} ")
            dialogView.findViewById<LinearLayout>(R.id.poptip_memo_layout).visibility = View.GONE
        }
    }

    /**
     * Same flow as updateEmployeeImage but with CustomerImageLoader; a failure to meet the
     * conditions is logged before the person image is set.
     */
    private fun updateProfileImage(
        dialogView: View,
        glideRequestManager : RequestManager?,
        thumbUrl: String?,
    ) {
        val imgView = dialogView.findViewById<CircleImageView>(R.id.pop_customer_image)
        if (imgView != null && glideRequestManager != null && !thumbUrl.isNullOrEmpty()) {
            LogUtils.logger.log("updateProfileImage : $thumbUrl")

            imgView.post(
                CustomerImageLoader(
                    glideRequestManager,
                    thumbUrl,
                    dialogView,
                )
            )
        } else {
            LogUtils.logger.log("updateProfileImage : Fail : $thumbUrl")
            dialogView.findViewById<CircleImageView>(R.id.pop_customer_image).setImageResource(R.drawable.ic_person_container)
        }
    }



    /**
     * [backSourceViewToOriginal2]
     *
     * 원본 뷰를 원래 상태로 복원하고 스케일 애니메이션을 되돌림
     * startContainer와 startView가 있으면 startView를 투명하게 처리
     * sourceView는 팝업을 띄운 원본 배경 뷰
     */
    fun backSourceViewToOriginal2(
        startContainer:FrameLayout?,
        startView:View?,
        sourceView:View?,
        isList:Boolean,
        calendarDay: CalendarDay?
    ) {
        LogUtils.logger.log("Popup() : backSourceViewToOriginal() : isList $isList")

        // startView fades only when a container is passed as well; the fade takes 100 ms on a
        // hardware layer and is not reversed here.
        startContainer?.let { container ->
            startView?.let { view ->
                view.animate()
                    .alpha(0.0f)
                    .setDuration(100)
                    .withLayer()
            }
        }

        sourceView?.let { source ->
            // 원본 뷰의 색상 복원 처리
            if (isList){
                // in MonthList
                val backgroundColor = activity.let {
                    ContextCompat.getColor(it, R.color.backgroundLightGray)
                }

                // Month-list cells go back to white for days of the shown month and to light gray
                // for days outside it or when no calendarDay is given.
                val listBackgroundColor = calendarDay?.let { day ->
                    if (day.position == DayPosition.THIS_MONTH) {
                        activity.let {
                            ContextCompat.getColor(it, R.color.backgroundWhite)
                        }
                    } else {
                        backgroundColor
                    }
                } ?: backgroundColor
                BackgroundTinter().tint(source.background, listBackgroundColor)

            }else
            if (SalonMainActivity.isTablet(activity)){
                // On tablets the highlight is removed only by clearing the background's color
                // filter.
                source.background.clearColorFilter()

            }else {
                // Phone path: the branch depends on what the show method saw before highlighting,
                // namely a saved filter, a plain drawable without a filter, or no drawable at all.
                if (backgroundDrawable != null) {
                    if (backgroundColorFilter != null){
                        LogUtils.logger.log("Popup : onCancel : back to mBGColorFilter : $backgroundColorFilter")
                        // A background that had a filter receives the purple tint rather than its
                        // earlier filter object.
                        BackgroundTinter().tint(source.background, purple)


                    }else{
                        val backgroundColor = activity.let { ContextCompat.getColor(it, R.color.backgroundWhite) }
                        LogUtils.logger.log("Popup : onCancel : back to backgroundWhite")

                        // A tint mode set during highlighting, such as DARKEN on break-time cells,
                        // is cleared; otherwise the highlight filter is replaced by white at full
                        // alpha in DST_ATOP mode.
                        if (source.backgroundTintMode != null) {
                            source.backgroundTintMode = null
                        }else{
                            backgroundDrawable?.setColorFilter(
                                multiplyColorAlpha(
                                    backgroundColor,
                                    1.0f
                                ), PorterDuff.Mode.DST_ATOP
                            )
                        }
                    }
                } else {
                    // With no saved drawable the view gets a ripple background, which also
                    // replaces the gray selector that showPopupFromView puts on views without a
                    // background.
                    ViewUtils.setRippleBackground(source, activity)
                }
            }

            // 애니메이션 복원
            source.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(
                    EasingInterpolator(
                        Ease.QUAD_IN_OUT
                    )
                )
                .start()
        }

    }

    /**
     * Called from both dismiss paths in setupPopup. Each of the four listeners is removed only
     * when both it and its reference are non-null, and the fields keep their values afterwards.
     */
    private fun detachListeners31(){
        if (eventListener!=null && eventQuery!=null){
            eventQuery?.removeEventListener(eventListener!!)

            LogUtils.logger.log("Popup : detachListeners() mDialogEventListener Detached")
        }
        if (customerListener!=null && customerRef!=null){
            customerRef?.removeEventListener(customerListener!!)

            LogUtils.logger.log("Popup : detachListeners() mDialogCustomerListener Detached")
        }
        if (employeeListener!=null && employeeQuery!=null){
            employeeQuery?.removeEventListener(employeeListener!!)

            LogUtils.logger.log("Popup : detachListeners() mDialogCustomerListener Detached")
        }
        if (memoListener!=null && memoQuery!=null){
            memoQuery?.removeEventListener(memoListener!!)

            LogUtils.logger.log("Popup : detachListeners() mDialogMemoListener Detached")
        }

        LogUtils.logger.log("Popup : detachListeners() ALL Detached")
    }


    /**
     * [showEventDetail2]
     *
     * Shared Element Animation 과 함께 이벤트 상세 화면 실행
     */
    fun showEventDetail2(
        event: Event,
        customer: Customer?,
        salon: Salon,
        employee: Employee,
        mDialog: View,
        sharedImage: View
    ) {
        // Shared Element Animation 을 위해 image_view 공유
        val pairs = Pair.create(sharedImage, ViewCompat.getTransitionName(sharedImage))
        // The shared image's transition name feeds both the scene transition and EventDetailArgs
        // so the detail screen can match the element; toBundle()!! requires the options to produce
        // a bundle.
        val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs)
        LogUtils.logger.log("showEventDetail() customer: ${customer?.name}-> ${customer?.key}  : employee: ${employee.name} -> ${employee.key}")
        val args = EventDetailArgs(
            event,
            employee,
            customer,
            null,
            ViewCompat.getTransitionName(sharedImage)
        )
        args.launchForResult(
            activity,
            CheckoutSectionFragment.eventDetailRequestCodeCompanion,
            activityOptions.toBundle()!!
        )
    }



    fun noOp(s: String) {}



    /**
     * [updateDialogCustomerClick]
     *
     *  이름 영역 클릭 시 고객/직원 처리 리스너 설정
     */
    fun updateDialogCustomerClick(
        mDialog:View, event: Event?, customer: Customer?, employee: Employee?, clickView: View?
    ) {
        LogUtils.logger.log("Popup : updateDialogCustomerClick : customer: ${customer?.key} employee: ${employee?.key}")
        // Each call replaces the name row's click handler, so the row acts on the customer or
        // employee from the latest update.
        mDialog.findViewById<ConstraintLayout>(R.id.name_container).setSafeOnClickListener(
            CustomerClickHandler(
                this@EventPopup,
                customer,
                clickView,
                event,
                mDialog,
                employee
            )

        )
    }

    /**
     * [updateDialogDataAfterDataChanged]
     *
     * 이벤트 변화를 확인하면서 아래 리스너를 등록
     * 1. 이벤트
     * 2. 직원
     */
    fun updateDialogDataAfterDataChanged(
        glideRequestManager: RequestManager,
        weekViewEvent: WeekViewEvent?,
        mDialog: View,
        eventModel: Event,
        customer: Customer?,
        salonModel: Salon,
        sourceView: View?,
        isList : Boolean,
        calendarDay: CalendarDay?,
        popupCallback : PopupCallback,
    ) {
        val currKey = eventModel.key

        val memoKey = ""

        LogUtils.logger.log("Popup : updateDialogDataAfterDataChanged : ${ViewUtils.formatDateTimeDashed(eventModel.begin_at)} -> ${currKey}")
        // 변경된 이벤트를 다시 받기 전에 누적된 서비스 배열 초기화
        CheckoutSectionFragment.services.clear()
        CheckoutSectionFragment.extraServices.clear()

        ///////////////  event 업데이트   ///////////////
        eventQuery = DataService().getEventRef(currKey)
        // A persistent listener: it fires once with the current data and again on every change
        // until detachListeners31 removes it. The event, key and memo text are boxed in Ref
        // objects so PopupEventListener can replace them and its nested listeners read the newest
        // values.
        eventListener = eventQuery?.addValueEventListener(
            PopupEventListener(
                this@EventPopup,
                mDialog,
                Ref.ObjectRef<Event>().apply { element = eventModel },
                Ref.ObjectRef<String>().apply { element = currKey },
                Ref.ObjectRef<String>().apply { element = memoKey },
                sourceView,
                customer,
                weekViewEvent,
                salonModel,
                isList,
                calendarDay,
                popupCallback
            )
        )
        ///////////////  employee 업데이트   ///////////////

        Employee()
        // Employee data gets its own listener; a null employeeRef means nothing is registered and
        // employeeListener stays null.
        val employeeRef = DataService().getEmployeeRef(eventModel.salon_key, eventModel.employee_key)
        employeeQuery = employeeRef

        employeeListener = employeeRef?.addValueEventListener(
            PopupEmployeeListener(
                mDialog
            )
        )
    }

    /**
     * Puts the memo section into a loading state: not enabled, not clickable, body hidden and
     * spinner shown.
     */
    fun showMemoLoading(){
        dialogView.findViewById<LinearLayout>(R.id.poptip_memo_layout).apply {
            isEnabled= false
            isClickable = false
        }
        dialogView.findViewById<LinearLayout>(R.id.poptip_memo_body).visibility = View.GONE
        dialogView.findViewById<LinearLayout>(R.id.progressBarMemo).visibility = View.VISIBLE
    }

    /**
     * [setupSwipeDismiss]
     *
     * 햅틱 피드백 후 팝업 다이얼로그 닫기
     */
    fun setupSwipeDismiss(swipeDialog: SwipeDismissDialog, popupCallback: PopupCallback) {
        // Gives haptic feedback at once; onDismiss2 runs only if the dialog later reports a
        // dismissal with true.
        dialogView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        swipeDialog.apply {
            setOnDismissListener(object : SwipeDismissDialog.BooleanCallback {
                override fun onResult(dismissed: Boolean) {
                    if (dismissed) {

                        popupCallback.onDismiss2()
                    }
                }
            })
        }
    }


    /**
     * [onEventClick]
     *
     * 주어진 이벤트 정보를 기반으로 이벤트 상세보기 팝업을 표시함.
     *
     * 1. 휴게 시간(isDailyView) 여부에 따라 팝업 UI 요소를 설정함.
     * 2. 고객 및 직원 정보와 클릭 리스너를 설정한 뒤 팝업을 띄움.
     */
    fun onEventClick(
        event: Event,
        weekViewEvent: WeekViewEvent?,
        customer: Customer?,
        salon: Salon,
        employee: Employee,
        isDailyView: Boolean,
        translateRect: Rect,
        event_x: Float?,
        event_y: Float?,
        startContainer: FrameLayout?,
        startView: View?,
        sourceView: View?,
        popupCallback: PopupCallback,
        isDailyFromPopup: Boolean
    ) {
        // 팝업 구성 관련 변수 설정
        currentEvent = event
        // These fields are shared with the rest of the class: employee is read by
        // CustomerClickHandler and CustomerValueListener, and the keys appear in the logs below.
        currentEventKey = event.key
        this.employee = employee
        employeeKey= employee.key
        salonKey = salon.key

       // Attached here so PopupEventListener can use popupHelper for the explode animation when
       // the event disappears.
       popupHelper = DialogHelper.attach(activity)

        val window = activity.window
        val metrics = DisplayMetrics()

        // Full display size in pixels, which setupPopup uses to cap and place the card.
        window.windowManager.defaultDisplay.getMetrics(metrics)

        // UI 요소 초기화
        val style_ = dialogView.findViewById<View>(R.id.popup_event) as ConstraintLayout
        val editCallback = dialogView.findViewById<View>(R.id.edit_container) as ConstraintLayout
        val thumbnailView = dialogView.findViewById<View>(R.id.pop_customer_image) as CircleImageView
        val mEventMemoLayout = dialogView.findViewById<View>(R.id.poptip_memo_layout) as LinearLayout
        // Clips the card's children to its rounded outline.
        dialogView.clipToOutline = true
        val loadingMemo = dialogView.findViewById<RelativeLayout>(R.id.btn_container).apply { visibility=View.GONE }
        disableClipChildren(dialogView)

        ///////////////  sourceView background color //////////////

        if (sourceView != null && !isDailyFromPopup ) {
            LogUtils.logger.log("Popup : onEventClick : source_view != null && !isDailyFromPopup")

            // The original drawable and its filter are saved before any change, so
            // backSourceViewToOriginal2 can pick the matching way back.
            backgroundDrawable = sourceView.background
            backgroundColorFilter = backgroundDrawable?.colorFilter

            if (backgroundDrawable == null) {
                LogUtils.logger.log("Popup : onEventClick : mBGDrawable == null")
            } else {

                if (backgroundColorFilter != null) {
                    LogUtils.logger.log("Popup : onEventClick : isBreaktime : $isDailyView")


                    // A background that already has a filter is simply tinted with the selected
                    // color.
                    BackgroundTinter().tint(sourceView.background, whiteselected)

                }else{
                    LogUtils.logger.log("Popup : onEventClick : mBGColorFilter == null")
                    // Break-time cells are darkened through a background tint list, which
                    // backSourceViewToOriginal2 undoes by clearing the tint mode; other cells get
                    // the selected color with its alpha reduced by 0.3 as a DST_ATOP filter.
                    if (weekViewEvent?.id == "WEEKVIEW_EVENT_ID_BREAKTIME"){
                        sourceView.backgroundTintMode = PorterDuff.Mode.DARKEN
                        sourceView.backgroundTintList =  ContextCompat.getColorStateList(sourceView.context, R.color.backgroundWhiteSelected)
                    }else{
                        backgroundDrawable?.setColorFilter(multiplyColorAlpha(
                            whiteselected,
                            0.3f),PorterDuff.Mode.DST_ATOP)
                    }
                }

            }
        }

        // Break-time layout: designer header, clock and repeat rows and a delete button; the menu,
        // memo, checkout button and share rows are hidden.
        if (isDailyView) { /** 휴게 시간 팝업 **/

            updateEmployeeHeader(event, employee)
            dialogView.findViewById<ImageView>(R.id.ic_arrow).visibility = View.VISIBLE

            // 날짜 서비스
            dialogView.findViewById<TextView>(R.id.pop_prev_menu).visibility = View.GONE
            val tvDivider_=dialogView.findViewById<TextView>(R.id.pop_menu)
            tvDivider_.visibility = View.GONE
            val imageView_= dialogView.findViewById<ImageView>(R.id.pop_ic_menu)
            imageView_.visibility = View.GONE


            // Memo

            dialogView.findViewById<LinearLayout>(R.id.poptip_memo_layout).visibility = View.GONE
            dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.GONE
            dialogView.findViewById<RelativeLayout>(R.id.btn_container).visibility = View.GONE
            dialogView.findViewById<ConstraintLayout>(R.id.share_container).visibility = View.GONE

            val icon_delete = dialogView.findViewById<ImageView>(R.id.delete_icon)
            icon_delete.setImageDrawable(activity.getDrawable(R.drawable.ic_trash))
            dialogView.findViewById<ConstraintLayout>(R.id.delete_container).apply {
                visibility = View.VISIBLE
                // DeleteClickListener receives the week event together with the callback and the
                // views that a dismissal restores.
                setSafeOnClickListener(
                    DeleteClickListener(
                        this@EventPopup,
                        weekViewEvent,
                        popupCallback,
                        startContainer,
                        startView,
                        sourceView
                    )
                )
            }

            // 체크아웃
            val iv_check_icon=dialogView.findViewById<ImageView>(R.id.pop_ic_menu_prev)
            iv_check_icon.visibility = View.GONE
            dialogView.findViewById<TextView>(R.id.checkout_status).apply {
                text = activity.getString(R.string.title_Break_time)
                setTextColor(
                    getCompatColor(
                        activity, R.color.secondaryTextColor
                    )
                )
            }
            dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).visibility = View.GONE

            dialogView.findViewById<TextView>(R.id.poptip_body_content).apply {
                text = weekViewEvent?.name
            }
            dialogView.findViewById<ImageView>(R.id.pop_ic_prev_log).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.poptip_body_content).visibility = View.VISIBLE

            // Time 작성
            weekViewEvent?.let {
                // Times are multiplied by 1000, so begin_at and end_at are taken as seconds and
                // the formatter gets milliseconds.
                val p_ = ViewUtils.getDateTimePattern(activity)

                val originalStart = DateFormatter().formatDateWithDefaultLocale((weekViewEvent.event.begin_at * 1000).toLong(), p_ )

                 val originalEnd =DateFormatter().formatDateWithDefaultLocale((weekViewEvent.event.end_at * 1000).toLong(), p_)

                var finalStart:String? = originalStart

                var finalEnd:String? = originalEnd

                // 휴게 시간 정보가 있으면 그 시간을 표시
                val breaktime = weekViewEvent.breaktime
                // A linked breaktime record overrides the week event's own start and end.
                if (breaktime!=null){
                    finalStart = DateFormatter().formatDateWithDefaultLocale((breaktime.begin_at * 1000).toLong(), p_)
                    finalEnd =DateFormatter().formatDateWithDefaultLocale((breaktime.end_at * 1000).toLong(), p_)
                }

                dialogView.findViewById<TextView>(R.id.pop_ic_employee_name).apply {
                    // Start and end are shown on two lines.
                    text = "$finalStart\n$finalEnd"
                }

                // 시간 아이콘
                dialogView.findViewById<ImageView>(R.id.pop_ic_employee).setImageDrawable(activity.getDrawable(R.drawable.ic_clock))

                // 반복 설정 텍스트
                val checkoutKey = weekViewEvent.event?.checkout_key
                // The repeat interval is read from checkout_key as a number: an empty key gives
                // the no-repeat text, 86400 the daily text, 604800 the weekly text, and any other
                // value shows the week event's toString().
                val rrule_kor = if (checkoutKey.isNullOrEmpty()) {
                    activity.getString(R.string.desc_Recurse_no)
                } else {
                    when (checkoutKey.toDouble()) {
                        86400.0 -> {activity.getString(R.string.desc_Recurse_day)}
                        604800.0 -> {activity.getString(R.string.desc_Recurse_week)}
                        else -> weekViewEvent.toString()
                    }
                }

                // 반복 설정
                dialogView.findViewById<ImageView>(R.id.pop_ic_time).setImageDrawable(activity.getDrawable(R.drawable.ic_refresh))
                dialogView.findViewById<TextView>(R.id.pop_time).text = rrule_kor
            }

            // The edit button is bound with no customer, isList false and no calendarDay, so a
            // later restore uses the phone or tablet path.
            setupEventClick(
                weekViewEvent,
                editCallback,
                startContainer,
                startView,
                event,
                null,
                salon,
                employee,
                thumbnailView,
                sourceView,
                false,
                null,
                popupCallback
            )
            // Runs after updateEmployeeHeader and writes the name and avatar again; with no
            // thumbnail the generic person image replaces the designer placeholder, and the name
            // row now opens the designer's events.
            updateCustomerInfo(event, null, employee, sourceView)

        } else { /**! 나머지 기본 설정 ****/
            // Appointment layout: every row is shown with placeholder content ("..." for the
            // previous visit, an empty body) that the Firebase listeners and the
            // EventCheckoutPopupRunnable posted 300 ms later fill in; the delay matches the length
            // of the opening animation in setupPopup.
            dialogView.findViewById<ImageView>(R.id.ic_arrow).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).apply {
                visibility = View.VISIBLE
            }
            dialogView.findViewById<TextView>(R.id.pop_prev_menu).visibility = View.VISIBLE
            dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.VISIBLE
            dialogView.findViewById<ImageView>(R.id.pop_ic_prev_log).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.poptip_body_content).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.pop_prev_menu).visibility = View.VISIBLE

            val tvDivider_=dialogView.findViewById<TextView>(R.id.pop_menu)
            tvDivider_.visibility = View.VISIBLE

            val imageView_= dialogView.findViewById<ImageView>(R.id.pop_ic_menu)
            imageView_.visibility = View.VISIBLE

            dialogView.findViewById<LinearLayout>(R.id.poptip_memo_layout).visibility = View.VISIBLE
            dialogView.findViewById<ImageView>(R.id.pop_ic_time).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.pop_time).visibility = View.VISIBLE
            dialogView.findViewById<ImageView>(R.id.pop_ic_menu_prev).visibility = View.VISIBLE
            val iv_check_icon=dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
            iv_check_icon.visibility = View.VISIBLE

            dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).apply {
                text = activity.getString(R.string.title_event_tip_pre_visit_record)
            }
            dialogView.findViewById<TextView>(R.id.pop_prev_menu).apply {
                text = "..."
            }


            dialogView.findViewById<TextView>(R.id.poptip_body_content).apply {
                text = ""
            }
            dialogView.findViewById<ConstraintLayout>(R.id.edit_container).visibility = View.VISIBLE
            dialogView.findViewById<ConstraintLayout>(R.id.delete_container).visibility = View.GONE

            val ll_share_ = dialogView.findViewById<ConstraintLayout>(R.id.share_container).apply {
                visibility = View.VISIBLE
                // Share reads the card's texts at click time, so it copies whatever the listeners
                // have written by then; the memo is added only when it is non-empty.
                setSafeOnClickListener {
                    LogUtils.logger.log("Popup : Share clicked : ${weekViewEvent?.name}")

                    val shareData = ShareEventViewModel()
                    shareData.customer =customer
                    shareData.employee =employee
                    shareData.event =event

                    // 문구 추가 리스트
                    shareData.eventCategory =dialogView.findViewById<TextView>(R.id.checkout_status).text.toString()
                    shareData.eventStatus =dialogView.findViewById<TextView>(R.id.poptip_body_content).text.toString()
                    shareData.eventTime =dialogView.findViewById<TextView>(R.id.pop_time).text.toString()
                    shareData.prevService =dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text.toString()
                    if (!dialogView.findViewById<TextView>(R.id.pop_memo).text.isNullOrEmpty()){
                        shareData.memo =  dialogView.findViewById<TextView>(R.id.pop_memo).text.toString()
                    }

                    ShareEditActivityArgs(
                       shareData,
                       null
                    ).start(activity)
                }
            }

            dialogView.findViewById<ImageView>(R.id.pop_ic_employee).setImageDrawable(activity.getDrawable(R.drawable.ic_person))
            dialogView.findViewById<ImageView>(R.id.pop_ic_time).setImageDrawable(activity.getDrawable(R.drawable.ic_calendar))

            dialogView.findViewById<ImageView>(R.id.pop_ic_menu).setImageDrawable(activity.getDrawable(R.drawable.ic_scissors))

            // 고객 정보 업데이트
            if (customer != null) {
                // With no customer the name row is left untouched here.
                updateCustomerInfo(event, customer, null,  sourceView)
            }

            // 300ms 지연 후 실행
            Handler().postDelayed(
                EventCheckoutPopupRunnable(
                    this@EventPopup,
                    weekViewEvent,
                    event,
                    customer,
                    salon,
                    sourceView,
                    popupCallback,
                    editCallback,
                    startContainer,
                    startView,
                    employee,
                    thumbnailView
                )
                , 300
            )
        }

////// layerLog ////
        LogUtils.logger.log("_________________________________________")
        // Content is filled before setupPopup runs below, because setupPopup measures dialogView
        // to place and cap the card.
        LogUtils.logger.log("__mEventKey : $currentEventKey" +
                "___________mEmployeeKey : $employeeKey" +
                "_______________mSalonKey : $salonKey" +
                "_____________")



        LogUtils.logger.log("__mEvent.CustomerKey : ${currentEvent?.customer_key}")
////// layerLog ////

        setupPopup(metrics, translateRect,event_x, event_y, popupCallback, startContainer, startView, sourceView, false,null)

    }

    /**
     * [showEventListPopup]
     *
     * 날짜별 이벤트 리스트를 팝업 형태로 표시함.
     *
     * 1. 전달받은 이벤트 리스트를 팝업의 RecyclerView에 표시함.
     * 2. 일간 보기 버튼과 추가 버튼의 클릭 리스너를 설정함.
     */
    fun showEventListPopup(
        eventList: List<WeekViewEvent>?,
        day: CalendarDay,
        salon: Salon,
        employee: Employee,
        translateRect: Rect,
        eventX: Float?,
        eventY: Float?,
        sourceView: View?,
        onItemClickListener: DayEventAdapter.EventClickListener,
        fragment: CalendarFragment,
        popupCallback : PopupCallback
    ) {


        // 팝업 구성 관련 변수 설정
        this.employee = employee
        // currentEvent is not set here, so it keeps the value from an earlier appointment popup.
        employeeKey = employee.key
        salonKey = salon.key
        popupHelper = DialogHelper.attach(activity)
        val window = activity.window
        val metrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(metrics)
        val tvDate_simple = dialogView.findViewById<View>(R.id.pop_createdDate_simple) as TextView
        val tvDate = dialogView.findViewById<View>(R.id.pop_createdDate) as TextView
        val tvDateSub = dialogView.findViewById<View>(R.id.pop_createdDateSub) as TextView
        val llz = dialogView.findViewById<View>(R.id.btn_day_view) as TextView
        val llAddSale = dialogView.findViewById<View>(R.id.add_sale_title) as TextView
        val eventRecyclerView = dialogView.findViewById<View>(R.id.eventList) as RecyclerView
        val ll_empty_container = dialogView.findViewById<View>(R.id.empty_container) as ConstraintLayout

        ////////////////////////////////////////


        if (sourceView != null ) {
            // The tapped day cell shrinks to 95% and is tinted with the selected color at reduced
            // alpha; backSourceViewToOriginal2 with isList true later restores its scale and list
            // color.
            backgroundDrawable = sourceView.background
            backgroundColorFilter = backgroundDrawable?.colorFilter
            sourceView.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setInterpolator(
                    EasingInterpolator(
                        Ease.QUAD_IN_OUT
                    )
                )
                .start()

            BackgroundTinter().tint(sourceView.background, multiplyColorAlpha(whiteselected, 0.3f))

        }

        /////////////////////////////////////////


        swipeDialog =
            setupPopup(metrics, translateRect, eventX, eventY, popupCallback, null, null, sourceView, true, day)


        // The adapter built below receives swipeDialog, so setupPopup has to run before the
        // adapter is created.
        eventRecyclerView.layoutManager =
            WrapContentLinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false)
        // Cache size equals the number of events, or 0 for a null list, so rows can stay bound
        // while scrolling.
        eventRecyclerView.setItemViewCacheSize(eventList?.size ?: 0)
        eventRecyclerView.isDrawingCacheEnabled = true
        eventRecyclerView.setHasFixedSize(false)

        eventAdapter =
            DayEventAdapter(

                eventList,
                day,
                employee,
                onItemClickListener,
                context,
                activity,
                glideRequestManager,
                swipeDialog,
                sourceView,
                popupCallback
            )
        if (eventAdapter != null){
            eventAdapter!!.setHasStableIds(true)
        }
        eventRecyclerView.adapter = eventAdapter

        // The empty message shows only for a non-null empty list; a null list hides it.
        if (eventList != null && eventList.size == 0) {
            ll_empty_container.visibility = View.VISIBLE
        } else {
            ll_empty_container.visibility = View.GONE
        }

        val brandingVersionStore = SalonMainActivity.isTablet(activity)
        // Tablets show a large day number plus a sub line, phones one combined line.
        if (brandingVersionStore) {
            tvDate_simple.visibility = View.GONE
            tvDate.visibility = View.VISIBLE
            tvDateSub.visibility = View.VISIBLE
            // The date is rebuilt as year, month and day joined by ". " without zero padding and
            // parsed back with "yyyy. MM. dd", which SimpleDateFormat also accepts for
            // single-digit months and days.
            var date = day.date.year.toString() + ". " +
                    day.date.monthValue + ". " + day.date.dayOfMonth

            var datef_Date = SimpleDateFormat("yyyy. MM. dd").parse(date)
            // The large number is the day of month ("d"), and the sub line has year, month name
            // and weekday.
            var date_default: String =
                DateFormatter2().formatDateWithPattern(datef_Date, "d")

            var dateSub_default: String =
                DateFormatter2().formatDateWithPattern(datef_Date, "yyyy - MMM - EEEE")

            var todayLong = DateFormatter2().parseToMillis(date, "dd").toLong()
            var timeStamp = System.currentTimeMillis()


            // Within 2.592E8 ms of now, the relative text from DateUtils is put in front of the
            // sub line; a day 86,400,000 ms ahead, for example, passes and gets the relative word
            // before the date.
            if (abs(timeStamp-todayLong).toDouble() < 2.592E8) {
                val value = DateUtils.getRelativeTimeSpanString(
                    todayLong,
                    timeStamp,
                    DateUtils.DAY_IN_MILLIS
                ).toString()

                var t  = value + ", " + dateSub_default
                dateSub_default = t
            }

            // capitalize upper-cases only the first character.
            tvDate.text = date_default.capitalize()
            tvDateSub.text = dateSub_default.capitalize()


        } else {
            tvDate_simple.visibility = View.VISIBLE
            tvDate.visibility = View.GONE
            tvDateSub.visibility = View.GONE
            var date = day.date.year.toString() + ". " +
                    day.date.monthValue + ". " + day.date.dayOfMonth

            var datef_Date = SimpleDateFormat("yyyy. MM. dd").parse(date)
            // Phones get year, month name, day and weekday in one string, with the same relative
            // prefix rule.
            var date_default: String =
                DateFormatter2().formatDateWithPattern(datef_Date, "yyyy - MMM - d EEEE")

            // todayLong is the chosen day in milliseconds, compared with the current time just
            // below.
            var todayLong = DateFormatter2().parseToMillis(date, "yyyy. MM. dd").toLong()
            var timeStamp = System.currentTimeMillis()

            if (abs(timeStamp-todayLong).toDouble() < 2.592E8) {
                val value = DateUtils.getRelativeTimeSpanString(
                    todayLong,
                    timeStamp,
                    DateUtils.DAY_IN_MILLIS
                ).toString()

                var t  = value + ", " + date_default
                date_default = t

            }

            tvDate_simple.text = date_default.capitalize()
        }


        // The day-view button only installs a dismiss listener; the move to that day happens when
        // the dialog reports true. Calendar months start at 0, hence monthValue - 1.
        llz.setSafeOnClickListener {
            swipeDialog.setOnDismissListener(object : SwipeDismissDialog.BooleanCallback {
                override fun onResult(dismissed: Boolean) {
                    if (dismissed) {
                        popupCallback.onDismiss2()
                        val date = (day.date.year.toString()
                                + ". " +
                                day.date.monthValue + ". " + day.date.dayOfMonth)

                        SimpleDateFormat("yyyy. MM. dd").parse(date)

                        val calendar = Calendar.getInstance()
                        calendar.set(
                            day.date.year,
                            day.date.monthValue - 1,
                            day.date.dayOfMonth
                        )
                        fragment.setSelectedDate(
                            calendar
                        )
                        fragment.moveToDate(
                            calendar,
                            false, null
                        )
                    }
                }
            })

        }

        // The add date is stored on the fragment at once, before the popup closes; onAddClicked
        // runs with the tapped view only after a reported dismissal.
        llAddSale.setSafeOnClickListener { clickedView ->
            var calendar = Calendar.getInstance()
            calendar.apply {
                set(day.date.year, day.date.monthValue - 1, day.date.dayOfMonth)
            }

            fragment.setAddDate(
                calendar
            )

            swipeDialog.setOnDismissListener(object : SwipeDismissDialog.BooleanCallback {
                override fun onResult(dismissed: Boolean) {
                    if (dismissed) {
                        popupCallback.onDismiss2()
                        fragment.onAddClicked(clickedView)
                    }
                }
            })
        }

    }


    /**
     * [showSaleDetail]
     *
     * 매출 정보를 클릭하여 상세보기 팝업을 표시함.
     *
     * 매출 데이터에 따라 팝업 UI를 설정하고 고객 또는 직원 정보와 금액 정보를 표시함.
     */
    fun showSaleDetail(
        weekViewEvent: WeekViewEvent?,
        customer: Customer?,
        sale: Sale,
        salon: Salon,
        employee: Employee,
        translateRect: Rect,
        eventX: Float?,
        eventY: Float?,
        startContainer: FrameLayout?,
        startView: View?,
        sourceView: View?,
        popupCallback: PopupCallback,
        isDailyFromPopup: Boolean
    ) {

        // A sale may come without a week event; an empty Event is then used for all event-based
        // calls.
        val event = weekViewEvent?.event ?: Event()
        // 팝업 구성 관련 변수 설정
        this.employee = employee
        this.employeeKey = employee.key
        this.salonKey = salon.key

        this.popupHelper = DialogHelper.attach(activity)

        val window = activity.window
        val metrics = DisplayMetrics()

        window.windowManager.defaultDisplay.getMetrics(metrics)

        // UI 요소 초기화
        val editCallback = dialogView.findViewById<View>(R.id.edit_container) as View
        val thumbnailView = dialogView.findViewById<View>(R.id.pop_customer_image) as CircleImageView
        val memoLayout = dialogView.findViewById<View>(R.id.poptip_memo_layout) as LinearLayout
        dialogView.clipToOutline = true

        ///////////////  sourceView background color //////////////

        if (sourceView != null && !isDailyFromPopup) {
            LogUtils.logger.log("Popup : onSaleClick : source_view != null && !isDailyFromPopup")

            // Same highlight rules as in onEventClick, including the saved drawable and filter
            // that the restore step reads.
            backgroundDrawable = sourceView.background
            backgroundColorFilter = backgroundDrawable?.colorFilter

            if (backgroundDrawable == null) {
                LogUtils.logger.log("Popup : onSaleClick : mBGDrawable == null")
            } else {

                if (backgroundColorFilter != null) {
                    BackgroundTinter().tint(sourceView.background, whiteselected)

                }else{
                    LogUtils.logger.log("Popup : onSaleClick : mBGColorFilter == null")
                    if (weekViewEvent?.id == "WEEKVIEW_EVENT_ID_BREAKTIME"){
                        sourceView.backgroundTintMode = PorterDuff.Mode.DARKEN
                        sourceView.backgroundTintList =  ContextCompat.getColorStateList(sourceView.context, R.color.backgroundWhiteSelected)
                    }else{
                        backgroundDrawable?.setColorFilter(multiplyColorAlpha(
                            whiteselected,
                            0.3f),PorterDuff.Mode.DST_ATOP)
                    }
                }

            }
        }

        /**! 나머지 기본 설정 ****/
        dialogView.findViewById<ImageView>(R.id.ic_arrow).visibility = View.VISIBLE

        // Sale layout: no previous-visit, memo, time, edit or delete rows; the body says checked
        // out and the menu row shows the price with a coupon icon.
        dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.pop_prev_menu).visibility = View.GONE
        dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.GONE

        dialogView.findViewById<TextView>(R.id.pop_menu).visibility = View.VISIBLE
        dialogView.findViewById<ImageView>(R.id.pop_ic_menu).visibility = View.VISIBLE

        dialogView.findViewById<ImageView>(R.id.pop_ic_menu_prev).visibility = View.GONE
        dialogView.findViewById<LinearLayout>(R.id.poptip_memo_layout).visibility = View.GONE

        dialogView.findViewById<ImageView>(R.id.pop_ic_prev_log).visibility = View.VISIBLE
        dialogView.findViewById<TextView>(R.id.poptip_body_content).visibility = View.VISIBLE
        dialogView.findViewById<TextView>(R.id.poptip_body_content).text = activity.getString(R.string.sub_Checkouted)

        dialogView.findViewById<ImageView>(R.id.pop_ic_time).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.pop_time).visibility = View.GONE

        dialogView.findViewById<ConstraintLayout>(R.id.edit_container).visibility = View.GONE
        dialogView.findViewById<ConstraintLayout>(R.id.delete_container).visibility = View.GONE

        val icon_delete = dialogView.findViewById<ImageView>(R.id.delete_icon)
        icon_delete.setImageDrawable(activity.getDrawable(R.drawable.ic_trash))
        dialogView.findViewById<ImageView>(R.id.pop_ic_menu).setImageDrawable(
            activity.getDrawable(R.drawable.ic_coupon))

        dialogView.findViewById<TextView>(R.id.pop_ic_employee_name).apply {
            text = this@EventPopup.employee?.name ?: activity.getString(R.string.desc_Designer)
        }

        // 고객 정보 업데이트
        if (customer != null) {
            // With no customer the employee fills the header and the name row opens the designer's
            // events.
            updateCustomerInfo(event, customer, null,  sourceView)
        } else {
            updateCustomerInfo(event, null , employee,  sourceView)
        }

        ///// sale information /////

        LogUtils.logger.log("Popup : onSaleClick() : sale : ${sale.key} :: ${sale.annotation} -> ${ViewUtils.formatDateWithPattern(sale.sale_at, "yyyy-MM-dd")}")

        val saleInfo_ = CheckoutHelper().getSalePriceInfo(
            sale,
            activity
        )
        // The second element of the pair is the formatted price; the cast requires it to be a
        // String.
        val price = saleInfo_.second as String
        LogUtils.logger.log("Popup : onSaleClick() : sale : ${sale.key} :: ${price}")

        // The price is written to pop_menu after updateEventCheckoutView, so it is what that row
        // shows whatever the call wrote there.
        CheckoutHelper().updateEventCheckoutView(
            null,
                sale,
                dialogView.findViewById(R.id.pop_menu),
                dialogView.findViewById(R.id.btn_checkout_container),
                dialogView.findViewById(R.id.checkout_status),
                null,
                dialogView.findViewById(R.id.poptip_memo_layout),
        )
        dialogView.findViewById<TextView>(R.id.pop_menu).apply{
            text = price
            TextStyler(null, null, this)
        }

        ///// sale information /////

        setupEventClick(
            weekViewEvent,
            editCallback,
            startContainer,
            startView,
            event,
            customer,
            salon,
            employee,
            thumbnailView,
            sourceView,
            false,
            null,
            popupCallback
        )

        // 300ms 지연 후 실행
        Handler().postDelayed(
            SaleCheckoutPopupRunnable(
                this@EventPopup,
                sale,
                event,
                sourceView,
                popupCallback
            )
            , 300
        )

////// layerLog ////
        LogUtils.logger.log("_________________________________________")
        // As in onEventClick, setupPopup below runs last, after the content is set, since it
        // measures dialogView.
        LogUtils.logger.log("__mEventKey : $currentEventKey" +
                "___________mEmployeeKey : $employeeKey" +
                "_______________mSalonKey : $salonKey" +
                "_____________")
        LogUtils.logger.log("__mEvent.CustomerKey : ${currentEvent?.customer_key}")
////// layerLog ////

        // 팝업 뷰 구성 시작
        setupPopup(metrics, translateRect, eventX,eventY,  popupCallback, startContainer, startView, sourceView, false, null)
    }

    /**
     * [showPopupFromView]
     *
     * 원본 뷰 위치에서 팝업을 띄우고, 닫힐 때 원본 뷰 배경을 복원함.
     */
    fun showPopupFromView(
        translateRect: Rect,
        eventX: Float?,
        eventY: Float?,
        sourceView: View?,
        popupCallback: PopupCallback
    ): SwipeDismissDialog {
        // The caller passes its own callback, but setupPopup receives one whose only job is to
        // restore the source view; popupHelper is not attached here.
        val window = activity.window
        val metrics = DisplayMetrics()

        window.windowManager.defaultDisplay.getMetrics(metrics)
        dialogView.clipToOutline = true

////// layerLog ////
        LogUtils.logger.log("_________________________________________")
        LogUtils.logger.log("__mEventKey : $currentEventKey" +
                "___________mEmployeeKey : $employeeKey" +
                "_______________mSalonKey : $salonKey" +
                "_____________")
        LogUtils.logger.log("__mEvent.CustomerKey : ${currentEvent?.customer_key}")
////// layerLog ////

        if (sourceView != null) {
            backgroundDrawable = sourceView.background
            backgroundColorFilter = backgroundDrawable?.colorFilter

            if (backgroundDrawable == null) {
                LogUtils.logger.log("Popup : onEventClick : mBGDrawable == null")
                // A view without a background gets the gray selector so the highlight has
                // something to show; restoring later replaces it with a ripple background.
                sourceView.setBackgroundResource(R.drawable.ic_button_gray_biground_selector_nopadding)
            } else if (backgroundColorFilter != null) {
                BackgroundTinter().tint(sourceView.background, whiteselected)
            } else {
                // Without a filter both a DARKEN tint list and a DST_ATOP filter with the selected
                // color are applied.
                sourceView.backgroundTintMode = PorterDuff.Mode.DARKEN
                sourceView.backgroundTintList = ContextCompat.getColorStateList(sourceView.context, R.color.backgroundWhiteSelected)
                backgroundDrawable?.setColorFilter(multiplyColorAlpha(
                    whiteselected,
                    0.3f),PorterDuff.Mode.DST_ATOP)
            }
        }

        // 닫힐 때 원본 뷰 복원
        setupPopup(metrics, translateRect, eventX, eventY, object : PopupCallback {
            override fun onStateChanged(state: Boolean) {}

            // setupPopup's own cancel and swipe handlers restore the source view and then call
            // this, which restores it once more.
            override fun onDismiss2() {
                backSourceViewToOriginal2(null, null, sourceView, false, null)
            }
        }, null, null, sourceView, false, null)

        // setupPopup stored its dialog in swipeDialog, so this returns the dialog just shown.
        return swipeDialog
    }

    /**
     * [showTicketListPopup]
     *
     * 티켓 리스트를 팝업 형태로 표시함.
     */
    fun showTicketListPopup(
        ticketList: ArrayList<Ticket>?,
        sourceView: View?,
        onItemClickListener: TicketAdapter2.OnTicketClickListener,
        popupCallback: PopupCallback
    ) {
        // sourceView is required by !!: its screen bounds give both the anchor rectangle and the
        // touch point, which is its left-top corner.
        val rect = ViewUtils.getScreenBounds(sourceView!!)
        val eventX = rect.left.toFloat()
        val eventY = rect.top.toFloat()
        popupHelper = DialogHelper.attach(activity)
        val window = activity.window
        val metrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(metrics)
        val tvDate_simple = dialogView.findViewById<View>(R.id.pop_createdDate_simple) as TextView
        val tvDate = dialogView.findViewById<View>(R.id.pop_createdDate) as TextView
        val tvDateSub = dialogView.findViewById<View>(R.id.pop_createdDateSub) as TextView
        val addContainer = dialogView.findViewById<View>(R.id.add_container) as LinearLayout
        val ticketRecyclerView = dialogView.findViewById<View>(R.id.eventList) as RecyclerView
        val dividerBottom = dialogView.findViewById<View>(R.id.modifyDividerBottom) as ImageView

        // The ticket list reuses the day-list layout with both date lines, the add row and the
        // bottom divider hidden; only the simple title line stays.
        tvDate.visibility = View.GONE
        tvDateSub.visibility = View.GONE
        addContainer.visibility = View.GONE
        dividerBottom.visibility = View.GONE

        // Built before the adapter, which receives swipeDialog.
        swipeDialog = setupPopup(metrics, rect, eventX, eventY, popupCallback, null, null, sourceView, false, null)

        ticketRecyclerView.layoutManager =
            WrapContentLinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false)
        ticketRecyclerView.setItemViewCacheSize(ticketList?.size ?: 0)
        ticketRecyclerView.isDrawingCacheEnabled = true
        ticketRecyclerView.setHasFixedSize(false)

        // A null list leaves the RecyclerView with no adapter, so no rows are shown.
        ticketAdapter = if (ticketList != null) {
            TicketAdapter2(
                ticketList,
                onItemClickListener,
                activity,
                glideRequestManager,
                swipeDialog,
                sourceView,
                popupCallback
            )
        } else {
            null
        }
        ticketAdapter?.setHasStableIds(true)
        ticketRecyclerView.adapter = ticketAdapter

        // The simple date line is reused as the ticket selection title.
        tvDate_simple.text = activity.getString(R.string.msg_Select_ticket)
    }

    /**
     * Reports the end of the opening animation to the popup's owner as onStateChanged(true).
     */
    private class AnimationEndListener(
        private val callback: PopupCallback
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback.onStateChanged(true)
        }
    }

    /**
     * Handles taps on the name row. Implementing (View) -> Unit lets it be passed straight to
     * setSafeOnClickListener, and the outcome depends on the customer key it was built with.
     */
    private class CustomerClickHandler(
        private val popup: EventPopup,
        private val customer: Customer?,
        private val sourceView: View?,
        private val event: Event?,
        private val dialogView: View,
        private val employee: Employee?
    ) : (View) -> Unit {

        override fun invoke(view: View) {
            handleClick(view)
        }

        fun handleClick(view: View) {
            // No customer: the designer's events screen opens at once; with no employee either,
            // the tap does nothing.
            if (customer == null) {
                employee?.let { emp ->
                    DesignerEventsActivityArgs(emp).start(popup.activity!!)
                }
                return
            }

            // A stored customer (any key other than the two placeholders, including
            // "errorCustomer"): opening their events screen waits until the dialog reports its
            // dismissal.
            if (customer.key != "blankCustomer" &&
                customer.key != "removedCustomer"
            ) {
                popup.swipeDialog.setOnDismissListener(
                    TransitionValidationCallback(
                        this@CustomerClickHandler
                    )
                )
                return
            }

            // Placeholder customer ("blankCustomer" or "removedCustomer"): after dismissal the
            // customer picker opens for the popup's designer; with no designer no listener is
            // installed.
            popup.employee?.let { emp ->
                popup.swipeDialog.setOnDismissListener(
                    ModifyValidationCallback(emp, this@CustomerClickHandler)
                )
            }
        }

        /**
         * Runs when the dialog reports the result of a dismissal; false leaves everything as it
         * is.
         */
        private class TransitionValidationCallback(
            private val handler: CustomerClickHandler
        ) : SwipeDismissDialog.BooleanCallback {
            override fun onResult(isValid: Boolean) {
                LogUtils.log(
                    "Popup : updateEditButton : modifyButton Clicked! : swipeObject dismiss -> isValid : $isValid"
                )
                if (isValid) {
                    // A selected source view is deselected and restored first so it does not keep
                    // its highlight behind the next screen.
                    handler.sourceView?.let { view ->
                        if (view.isSelected) {
                            handler.sourceView?.isSelected = false
                            handler.popup.backSourceViewToOriginal2(
                                null,
                                null,
                                handler.sourceView,
                                false,
                                null
                            )
                        }
                    }
                    val sharedView = handler.dialogView
                        .findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pop_customer_image)
                    // The avatar is captured from the drawing cache as PNG bytes and handed to the
                    // next screen with the shared-element transition name; the quality value is
                    // ignored for PNG, and a null cache leaves the stream empty, giving an empty
                    // array.
                    sharedView.buildDrawingCache()
                    val bitmap = sharedView.drawingCache
                    val stream = ByteArrayOutputStream()
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val imageByteArray = stream.toByteArray()

                    val transition = androidx.core.util.Pair.create(
                        sharedView as View,
                        androidx.core.view.ViewCompat.getTransitionName(
                            handler.dialogView.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pop_customer_image)
                        )
                    )
                    val options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                        handler.dialogView.context as Activity,
                        transition
                    )
                    val args = CustomerEventsArgs(
                        handler.customer,
                        imageByteArray,
                        androidx.core.view.ViewCompat.getTransitionName(
                            handler.dialogView.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pop_customer_image)
                        )
                    )
                    args.startWith (
                        handler.popup.activity!!,
                        CustomerEventsActivity.requestCode,
                        options.toBundle()!!
                    )
                }
            }
        }

        /**
         * Same restore step as TransitionValidationCallback, then the customer picker for the
         * given designer.
         */
        private class ModifyValidationCallback(
            private val employee: Employee,
            private val handler: CustomerClickHandler
        ) : SwipeDismissDialog.BooleanCallback {
            override fun onResult(isValid: Boolean) {
                LogUtils.log(
                    "Popup : updateEditButton : modifyButton Clicked! : swipeObject dismiss -> isValid : $isValid"
                )
                if (isValid) {
                    handler.sourceView?.let { view ->
                        if (view.isSelected) {
                            handler.sourceView?.isSelected = false
                            handler.popup.backSourceViewToOriginal2(
                                null,
                                null,
                                handler.sourceView,
                                false,
                                null
                            )
                        }
                    }
                    // 881 is passed both inside the args and as the request code for the result.
                    CustomerSelectActivityArgs(
                        881,
                        employee,
                        null,
                        handler.event,
                        null,
                        null
                    ).startForResult(
                        handler.popup.activity,
                        881
                    )
                }
            }
        }
    }

    /**
     * Live listener on the event record. Each change rewrites the status, service, time and menu
     * rows, resolves the customer and re-registers the customer listener, and starts a one-time
     * query for the previous visit.
     */
    private class PopupEventListener(
        private val eventPopup: EventPopup,
        private val dialogView: View,
        private val eventRef: Ref.ObjectRef<Event>,
        private val keyRef: Ref.ObjectRef<String>,
        private val memoRef: Ref.ObjectRef<String>,
        private val prevMenuView: View?,
        private val customer: Customer?,
        private val weekEvent: WeekViewEvent?,
        private val salon: Salon?,
        private val isFromList: Boolean,
        private val calendarDay: CalendarDay?,
        private val popupCallback: EventPopup.PopupCallback
    ) : ValueEventListener {

        /**
         * Errors are ignored, leaving the card as it is.
         */
        override fun onCancelled(p0: DatabaseError) {
            // ignore
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // A missing record plays the explode animation and dismisses the popup once it reports
            // done; the rest of this method still runs on the empty result.
            if (!dataSnapshot.exists()) {
                eventPopup.popupHelper!!.explodeView(dialogView.rootView, ExplosionCompleteListener(this))
            }
            // If conversion throws or returns null (the !! throws inside the try), an empty Event
            // with the key "error" is used.
            try {
                eventRef.element = FireModelConverter.convert(dataSnapshot, Event::class.java)!!
                val key = dataSnapshot.key!!
                keyRef.element = key
            } catch (ex: Exception) {
                eventRef.element = Event()
                keyRef.element = "error"
            }

            // Set checkout status to dialog
            CheckoutHelper().loadEventStatusInBackground(
                eventPopup.activity, eventRef.element,
                dialogView.findViewById<TextView>(R.id.checkout_status),
                DisplayMode.POPUP
            )
            CheckoutHelper().loadServiceNameInBackground(
                eventPopup.activity,
                eventRef.element,
                null,
                dialogView.findViewById<TextView>(R.id.poptip_body_content)
            )
            // pop_time reads as the start time followed by the duration in parentheses, both
            // produced by Clock.
            val beginTime = Clock().toCalendar(eventRef.element.begin_at)
            val endTime = Clock().toCalendar(eventRef.element.end_at)

            dialogView.findViewById<TextView>(R.id.pop_time).text =
                (Clock().formatTime(beginTime, false) + " (" +
                        Clock().getDurationText(beginTime, endTime, dialogView.context)) + ")"

            TextStyler(
                null,
                null,
                dialogView.findViewById<TextView>(R.id.pop_time)
            )

            val modifiedDetail =
                CheckoutHelper().getMenuText(eventPopup.activity, eventRef.element)
            // memoRef receives the menu text that is also written to pop_menu.
            memoRef.element = modifiedDetail
            dialogView.findViewById<TextView>(R.id.pop_menu).text =
                modifiedDetail
            TextStyler(
                null,
                null,
                dialogView.findViewById<TextView>(R.id.pop_menu)
            )
            logger.log("Popup() updateDialog() : updated Event -> ${keyRef.element} -> $modifiedDetail")

            // Check whether a customer is assigned to the event and update the dialog
            if (eventRef.element.customer_key.isNullOrEmpty()) {
                CheckoutSectionFragment.defaultCustomer = Customer()
                CheckoutSectionFragment.defaultCustomer.apply {
                    key = "blankCustomer"
                    eventPopup.customerKey = "blankCustomer"
                    name = eventPopup.activity.getString(R.string.btn_Enter_customer)
                    dialogView.findViewById<TextView>(R.id.pop_customer_name).text =
                        (CheckoutSectionFragment.defaultCustomer.name)
                    TextStyler(
                        null,
                        FontWeight.TITLE,
                        dialogView.findViewById<TextView>(R.id.pop_customer_name)
                    )
                    eventPopup.updateMemo(eventRef.element, dialogView, keyRef.element!!)
                    eventPopup.updateDialogCustomerClick(
                        dialogView,
                        eventRef.element,
                        CheckoutSectionFragment.defaultCustomer,
                        null,
                        prevMenuView
                    )
                    // Handle that no user selected and display the default user image.
                    dialogView.findViewById<CircleImageView>(R.id.pop_customer_image)
                        .setImageResource(R.drawable.ic_person_container)
                }
            } else {

                // The name first comes from the customer passed in; CustomerValueListener then
                // overwrites it with the stored record.
                dialogView.findViewById<TextView>(R.id.pop_customer_name).text =
                    (customer?.name) // Set from being passed
                TextStyler(
                    null,
                    FontWeight.TITLE,
                    dialogView.findViewById<TextView>(R.id.pop_customer_name)
                )

                CheckoutSectionFragment.defaultCustomer = customer ?: Customer()

                val customerKey = Ref.ObjectRef<String>()
                customerKey.element = customer?.key ?: ""

                logger.log(
                    "Popup : UpdateDialogDataAfterDataChanged() : mCustomerModel : ${CheckoutSectionFragment.defaultCustomer.name} -> mCustomerKey : ${customerKey.element}")

                // The previous customer listener is removed before a new reference is made, so
                // repeated event updates do not leave older customer listeners registered.
                eventPopup.customerListener?.let { eventPopup.customerRef?.removeEventListener(it) }
                eventPopup.customerRef = DataService().customerChildRef(
                    eventRef.element.salon_key,
                    eventRef.element.customer_key
                )

                val customerRef = eventPopup.customerRef
                // A null reference leaves customerListener null, so detachListeners31 skips it.
                eventPopup.customerListener = if (customerRef != null) {
                    CustomerValueListener(customerKey, this).also { customerRef.addValueEventListener(it) }
                } else {
                    null
                }
            }

            // With no customer there is no history, so the field shows the no-record text and the
            // loader is hidden.
            if (eventRef.element.customer_key.isNullOrEmpty()) {
                // Set Pre-Visit Record field
                dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                    (dialogView.context.getString(R.string.title_event_tip_pre_visit_record) +
                            " " +
                            dialogView.context.getString(R.string.title_event_tip_no_record))

                TextStyler(
                    null,
                    null,
                    dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
                )

                dialogView.findViewById<TextView>(R.id.pop_prev_menu).visibility = View.GONE // previous menu
                dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.GONE
            } else {
                // Get previous visit information
                DataService().customerEventsRef()?.child(eventRef.element.customer_key!!)!!.run {
                    // orderByChild with endAt(begin_at - 1) and limitToLast(1) fetches the
                    // customer's latest event starting before this one; an event beginning at 1000
                    // searches up to 999.
                    orderByChild("begin_at").endAt(eventRef.element.begin_at - 1).limitToLast(1)
                        .addListenerForSingleValueEvent(PrevEventListener(this@PopupEventListener))
                }
            }
            // Memo is updated again at the end so it reflects the converted event and key.
            eventPopup.updateMemo(eventRef.element, dialogView, keyRef.element!!)
        }

        /**
         * Resolves the event's customer record into CheckoutSectionFragment.defaultCustomer and
         * rebuilds the header, memo and edit button from it on every change.
         */
        private class CustomerValueListener(
            private val customerKeyRef: Ref.ObjectRef<String>,
            private val listener: PopupEventListener
        ) : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Existing record: it becomes defaultCustomer with its snapshot key; a failed
                // conversion marks it "errorCustomer" with the removed-customer name.
                if (snapshot.exists()) {
                    try {
                        CheckoutSectionFragment.defaultCustomer = FireModelConverter.convert(
                            snapshot,
                            Customer::class.java
                        )!!
                        CheckoutSectionFragment.defaultCustomer.key = snapshot.key!!
                        customerKeyRef.element = snapshot.key!!
                    } catch (e: Exception) {
                        CheckoutSectionFragment.defaultCustomer = Customer()
                        CheckoutSectionFragment.defaultCustomer.key = "errorCustomer"
                        CheckoutSectionFragment.defaultCustomer.name =
                            listener.eventPopup.context.getString(R.string.title_Removed_customer)
                        customerKeyRef.element = "errorCustomer"
                    }

                    LogUtils.log(
                        "Popup() 607 updateDialog() : updated Customer -> ${CheckoutSectionFragment.defaultCustomer.name} : ${CheckoutSectionFragment.defaultCustomer.key} "
                    )
                } else {
                    // No record: "blankCustomer" when the event has no customer_key, otherwise
                    // "removedCustomer" with the removed-customer name.
                    val existingCustomerKey = (listener.eventRef.element as Event).customer_key
                    if (existingCustomerKey.isNullOrEmpty()) {
                        CheckoutSectionFragment.defaultCustomer = Customer()
                        CheckoutSectionFragment.defaultCustomer.name =
                            listener.eventPopup.activity!!.getString(R.string.btn_Enter_customer)
                        CheckoutSectionFragment.defaultCustomer.key = "blankCustomer"
                        customerKeyRef.element = "blankCustomer"
                    } else {
                        CheckoutSectionFragment.defaultCustomer = Customer()
                        CheckoutSectionFragment.defaultCustomer.uid = "error"
                        CheckoutSectionFragment.defaultCustomer.name =
                            listener.eventPopup.context.getString(R.string.title_Removed_customer)
                        CheckoutSectionFragment.defaultCustomer.key = "removedCustomer"
                        customerKeyRef.element = "removedCustomer"
                    }
                }

                // Header, memo and edit button are all rebuilt from defaultCustomer; the edit
                // binding needs salon and the popup's employee to be non-null because of the !!
                // below.
                listener.eventPopup.updateCustomerInfo(
                    listener.eventRef.element as Event,
                    CheckoutSectionFragment.defaultCustomer,
                    null,
                    listener.prevMenuView
                )
                listener.eventPopup.updateMemo(
                    listener.eventRef.element as Event,
                    listener.dialogView,
                    listener.keyRef.element!!
                )
                listener.eventPopup.setupEventClick(
                    listener.weekEvent,
                    listener.dialogView.findViewById<View>(R.id.edit_container),
                    null,
                    null,
                    listener.eventRef.element as Event,
                    CheckoutSectionFragment.defaultCustomer,
                    listener.salon!!,
                    listener.eventPopup.employee!!,
                    listener.dialogView.findViewById<CircleImageView>(R.id.pop_customer_image),
                    listener.prevMenuView,
                    listener.isFromList,
                    listener.calendarDay,
                    listener.popupCallback
                )
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }

        /**
         * Dismisses the current swipeDialog only when the animation reports done.
         */
        private class ExplosionCompleteListener(
            private val listener: PopupEventListener
        ) : DialogHelper.ExplosionListener {
            override fun onFinished(done: Boolean) {
                if (done) {
                    LogUtils.log("EXPLOSION DONE !")
                    listener.eventPopup.swipeDialog.dismiss()
                }
            }
        }

        /**
         * One-time result of the previous-visit query, written into the previous-menu rows.
         */
        private class PrevEventListener(
            private val listener: PopupEventListener
        ) : ValueEventListener {
            /**
             * The spinner is hidden first, so it disappears whatever the result.
             */
            override fun onDataChange(snapshot: DataSnapshot) {
                var lastEvent = Event()
                listener.dialogView.findViewById<ProgressBar>(R.id.progressBarLoader_prev_menu).visibility = View.GONE

                if (snapshot.exists()) {
                    // limitToLast(1) yields at most one child; a child that fails to convert is
                    // skipped and the empty Event is kept.
                    for (eventSnapshot in snapshot.children) {
                        try {
                            lastEvent =
                                FireModelConverter.convert(eventSnapshot, Event::class.java)!!
                        } catch (e: Exception) {
                            continue
                        }

                        try {
                            eventSnapshot.key!!
                        } catch (e: Exception) {
                        }
                    }

                    // No services and no ticket services means there is nothing to list, so the
                    // no-record text is shown.
                    if (lastEvent.services == null && lastEvent.ticket_service_list == null) {
                        listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                            "${listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)} ${listener.dialogView.context.getString(R.string.title_event_tip_no_record)}"
                        listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                            .visibility = View.GONE
                    } else {
                        val serviceNames = CheckoutHelper()
                            .getServiceNames2(listener.eventPopup.activity, lastEvent)
                        LogUtils.log(
                            "Popup() 696 updateDialog() : updated Prev Event -> ${serviceNames} "
                        )
                        // Service names are shown only when non-empty and the current event still
                        // has a customer_key; otherwise the no-record text is shown.
                        if (serviceNames != "" && !((listener.eventRef.element as Event).customer_key.isNullOrEmpty())) {
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                                listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu).text =
                                serviceNames
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                                .visibility = View.VISIBLE
                        } else {
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                                "${listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)} ${listener.dialogView.context.getString(R.string.title_event_tip_no_record)}"
                            listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                                .visibility = View.GONE
                        }
                    }

                    // Styling ends up on the UI thread: the new thread only posts the work back
                    // through runOnUiThread.
                    listener.eventPopup.activity?.let { activity ->
                        Thread {
                            activity.runOnUiThread {
                                TextStyler(
                                    null,
                                    null,
                                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                                )
                                TextStyler(
                                    null,
                                    null,
                                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
                                )
                            }
                        }.start()
                    }
                } else {
                    // No earlier event: no-record text with the menu line hidden.
                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title).text =
                        "${listener.dialogView.context.getString(R.string.title_event_tip_pre_visit_record)} ${listener.dialogView.context.getString(R.string.title_event_tip_no_record)}"
                    TextStyler(
                        null,
                        null,
                        listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu_title)
                    )
                    listener.dialogView.findViewById<TextView>(R.id.pop_prev_menu)
                        .visibility = View.GONE
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
    }


}
