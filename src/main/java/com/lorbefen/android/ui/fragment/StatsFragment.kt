package com.lorbefen.android.ui.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.lorbefen.android.R
import com.lorbefen.android.swipe.SwipeDismissDialog
import com.lorbefen.android.utils.DateFormatter2
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.formatCurrency
import com.lorbefen.android.utils.setSafeOnClickListener
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import org.joda.time.DateTime
import java.text.SimpleDateFormat
import java.util.Locale

class StatsFragment : Fragment() {
    inner class ChartSelectionListener(
        private val chartView: View,
        private val context1: Context,
        private val colorStats: Int,
        private val defaultColorGreen: Int,
    ) : OnChartValueSelectedListener {

        override fun onValueSelected(e: Entry, h: Highlight) {
            // Bar x values are zero-based while week keys are one-based, so bar 0 reads "w1"; a
            // missing key leaves checkoutSum null and every figure below falls back to zero.
            val checkoutSum = checkoutSumMap["w" + (e.x.toInt() + 1)]
            // The month name is rendered in the default locale and then parsed back with a
            // SimpleDateFormat using the default locale as well, so both sides agree on the "MMM"
            // text.
            val monthName = DateTime().withDate(year.toInt(), month.toInt(), 1)
                .toString("MMM", Locale.getDefault())
            val monthSDF =
                SimpleDateFormat("MMM").parse(monthName)
            val dateFormat2 = DateFormatter2()
            val dateText = dateFormat2.formatDateWithPattern(monthSDF, "MMMM")
            val weekOfMonth = e.x.toInt() + 1

            // Without an attached activity the range text stays null and the shorter month plus
            // week label below is used instead.
            var formattedCheckedRange = activity?.let {
                DateFormatter2().getWeekRangeText(
                    year.toInt(),
                    month.toInt(),
                    weekOfMonth,
                    it
                )
            }
            if (formattedCheckedRange == null) {
                val _month = DateFormatter2().formatDateWithPattern(monthSDF, "MMM")
                formattedCheckedRange = _month + " " + String.format(
                    getString(R.string.desc_d_th_week),
                    weekOfMonth
                )
            }

            val formattedChecked = dateText + " " + String.format(
                getString(R.string.desc_d_th_week),
                weekOfMonth
            )

            val dateTextView = markerView?.findViewById<View>(R.id.date) as TextView
            val dateSubTextView = markerView?.findViewById<View>(R.id.date_sub) as TextView
            dateSubTextView.visibility = View.VISIBLE
            dateTextView.text = formattedChecked
            dateSubTextView.text = formattedCheckedRange

            TextStyler(null, null, dateTextView)
            TextStyler(null, null, dateSubTextView)

            // Total combines event and sale checkout prices; with no data for the week it is 0.0.
            val total = (checkoutSum?.event_checkout_price ?: 0.0) +
                    (checkoutSum?.sale_checkout_price ?: 0.0)
            val totalStr = formatCurrency(total)

            val averageStr =
                getString(R.string.chart_Other_sales).toString() + ' ' + (checkoutSum?.sale_checkout_count ?: 0)
            val countStr = getString(R.string.title_Procedure_Revenue)
                .toString() + ' ' + (checkoutSum?.event_checkout_count ?: 0) + "\n" + averageStr
            // A nonzero unchecked event price switches the marker to the waiting-checkouts label
            // and shows that amount; exactly 0.0 hides it.
            val maxCustomerPrice = checkoutSum?.uncheckout_event_price ?: 0.0

            val location = IntArray(2)
            chartView.findViewById<BarChart>(R.id.chart_bar).getLocationOnScreen(location)
            val leftStartPoint = location[0]
            val topStartPoint = location[1]

            // highlightX stays chart-relative while highlightY is shifted by the chart's top on
            // screen, so only the vertical position is in screen coordinates.
            highlightX = h.xPx
            highlightY = topStartPoint + h.yPx

            val touchX: Float = h.drawX
            val touchY: Float = h.drawY

            LogUtils.log("OnChartValueSelectedListener : h.drawX : $touchX \th.drawY: $touchY \t scrollX:  \t checkoutChart.viewPortHandler.contentRect.top: ${chartView.findViewById<BarChart>(
                R.id.chart_bar
            ).viewPortHandler.contentRect.top}")
            LogUtils.log("OnChartValueSelectedListener : h.xPx : ${h.xPx} \th.yPx: ${h.yPx} \t highlightX: $highlightX \t highlightY: $highlightY")

            // These casts throw if markerView is null or a view id is missing, because the safe
            // call yields null before the non-null cast.
            val detailLayout = markerView?.findViewById<View>(R.id.detail_layout) as LinearLayout
            val detailLayoutSale =
                markerView?.findViewById<View>(R.id.detail_layout_sale) as ConstraintLayout
            val notCheckoutPrice = markerView?.findViewById<View>(R.id.notCheckoutPrice) as TextView
            val dailyBillCodeLayout = markerView?.findViewById<View>(R.id.dailySaleButton) as TextView

            if ((maxCustomerPrice != 0.0)) {
                dailyBillCodeLayout.text = getString(R.string.title_Wating_checkouts)
                notCheckoutPrice.visibility = View.VISIBLE
                val maxCustomerPriceStr =
                    formatCurrency(maxCustomerPrice)
                notCheckoutPrice.text = maxCustomerPriceStr
            } else {
                dailyBillCodeLayout.text = getString(R.string.title_Event)
                notCheckoutPrice.visibility = View.GONE
                notCheckoutPrice.text = ""
            }

            val animator =
                SwipeDismissDialog.PopupAnimator(context1)
            animator.setView(markerView!!)
            // The popup is anchored at the highlighted bar with a fixed 100 by 100 offset and a
            // small swipe threshold.
            animator.setPosition(highlightX, highlightY, 100f, 100f)
            animator.setThreshold(0.02f)
            animator.setClickListener(EmptyClickListener())
            animator.setDirectionListener(EmptyDirectionListener())
            // The dialog is built before the click handlers so both handlers receive the same
            // instance and can dismiss it.
            val dialog = animator.build(false)

            detailLayout.setSafeOnClickListener {
                monthClickListener(
                    weekOfMonth,
                    dialog
                )
            }

            detailLayoutSale.setSafeOnClickListener {
                dailyClickListener(
                    weekOfMonth,
                    dialog,
                    context1
                )
            }

            // The marker is shown only while the fragment has an activity; otherwise the dialog is
            // built but never shown.
            activity?.apply {
                val _totalStr: String = totalStr.toString()
                val _window = window
                showChartMarker(
                    markerView!!,
                    formattedCheckedRange,
                    _totalStr,
                    countStr,
                    this,
                    _window,
                    dialog
                )
            }
        }

        override fun onNothingSelected() {}

    }
}
