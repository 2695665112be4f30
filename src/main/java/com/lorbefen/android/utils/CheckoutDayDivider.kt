/*
 * Sorts merged event and sale items into per-date buckets over a computed date range, totals each
 * bucket into a CheckoutDayModel, and flattens the days into one list of header, item and footer
 * rows. doInBackground first merges and sorts the inputs, then picks the newest and oldest
 * timestamps from the items, the fixed or fallback timestamps, the device clock and the PlanType.
 * It walks one calendar day at a time from newest to oldest to create empty buckets, and files
 * each item into the bucket for its formatted date. The resulting day models and flat list are
 * written into the caller's lists and returned as a pair.
 */
package com.lorbefen.android.utils

import com.lorbefen.android.utils.CheckoutHelper.EventBeginAtComparator
import com.lorbefen.android.utils.CheckoutHelper.SaleAtComparator
import com.lorbefen.android.utils.CheckoutHelper.TimeStampDescComparator
import com.lorbefen.android.model.CheckoutDayModel
import com.lorbefen.android.model.CheckoutItem
import com.lorbefen.android.model.CheckoutMergedEventItem
import com.lorbefen.android.model.CheckoutMergedSaleItem
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Sale
import com.fabiendevos.nanotasks.BackgroundWork
import org.joda.time.DateTime
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min

/**
 * eventList, saleList, dayList and flatList belong to the caller and are changed in place;
 * eventItems and saleItems are only read; startMillis is used only for the duration in the final
 * log line. All timestamps are in seconds.
 */
class CheckoutDayDivider(
    private val eventItems: ArrayList<CheckoutMergedEventItem>?,
    private val eventList: ArrayList<CheckoutMergedEventItem>,
    private val saleItems: ArrayList<CheckoutMergedSaleItem>?,
    private val saleList: ArrayList<CheckoutMergedSaleItem>,
    private val dayList: ArrayList<CheckoutDayModel>,
    private val fixedTimestamp: Double?,
    private val divideType: PlanType,
    private val fallbackTimestamp: Double?,
    private val datePattern: String,
    private val flatList: ArrayList<CheckoutItem>,
    private val startMillis: Long
) : BackgroundWork<Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>>> {

    override fun doInBackground(): Pair<ArrayList<CheckoutDayModel>, ArrayList<CheckoutItem>> {
        // Appends to eventList and saleList without clearing them first, so anything they already
        // hold takes part in the grouping as well.
        eventItems?.forEach { eventList.add(it) }
        saleItems?.forEach { saleList.add(it) }
        dayList.clear()

        // Sorting happens only when there are at least two items; if a comparator throws, the
        // message is logged and the list stays in its current order.
        if (saleList.size > 1) {
            try {
                Collections.sort(saleList, SaleAtComparator.BY_SALE_AT)
            } catch (e: Exception) {
                LogUtils.logger.log("divideEventCommon : Exception : inputSaleData : ${saleList.size}: ${e.localizedMessage}")

            }
        }
        if (eventList.size > 1) {
            try {
                Collections.sort(eventList, EventBeginAtComparator.BY_BEGIN_AT)
            } catch (e: Exception) {
                LogUtils.logger.log("divideEventCommon : Exception : inputEventData : ${eventList.size}: ${e.localizedMessage}")
            }
        }
        val mNewDividedCheckoutList: HashMap<String, ArrayList<CheckoutMergedEventItem>> = HashMap()
        val inputEventData: HashMap<String, ArrayList<CheckoutMergedEventItem>> = HashMap()
        val inputSaleData: HashMap<String, ArrayList<CheckoutMergedSaleItem>> = HashMap()
        val allDivideDateList: ArrayList<String> = ArrayList()
        val nowTimestamp = DateTime().millis / 1000
        val nowDouble = nowTimestamp.toDouble()
        // The code reads element 0 of each sorted list as the newest item and the last element as
        // the oldest. The newest is fixedTimestamp if given, otherwise the first event's begin_at
        // or now, and is then raised to the first sale's sale_at if that is later. Example: fixed
        // 1,700,000,000 and first sale 1,700,000,500 give newest 1,700,000,500.
        var newestTimestamp = fixedTimestamp ?: if (eventList.isEmpty()) nowDouble else eventList.first().event.second.begin_at
        newestTimestamp = max(newestTimestamp, if (saleList.isEmpty()) newestTimestamp else saleList.first().sale.second.sale_at)
        LogUtils.logger.log("divideEvent() : nowTimestamp: ${DateFormatUtils.formatTimestamp(nowTimestamp, "yyyy-MM-dd, hh:mm a")} -> newestTimestamp: ${DateFormatUtils.formatTimestamp(newestTimestamp.toLong(), "yyyy-MM-dd, hh:mm a")}")
        // Without events, the oldest bound defaults to one minute before the newest (newest +
        // 86400 for ONE_DAY). It is then lowered to the last sale's sale_at if that is earlier.
        // Example: newest 1,700,000,000 with no events gives 1,699,999,940, and a last sale at
        // 1,699,000,000 lowers it to 1,699,000,000.
        val oneMinuteBeforeNewest = newestTimestamp - 60
        var oldestTimestamp = if (eventList.isEmpty()) if (divideType === PlanType.ONE_DAY) newestTimestamp + 86400 else oneMinuteBeforeNewest else eventList[eventList.lastIndex].event.second.begin_at
        oldestTimestamp = min(oldestTimestamp, if (saleList.isEmpty()) oneMinuteBeforeNewest else saleList[saleList.lastIndex].sale.second.sale_at)

        // For MONTH_DAILY and ONE_MONTH, a given fallbackTimestamp replaces the oldest bound and a
        // given fixedTimestamp replaces the newest bound.
        if (divideType === PlanType.MONTH_DAILY || divideType === PlanType.ONE_MONTH) {
            oldestTimestamp = fallbackTimestamp ?: oldestTimestamp

            newestTimestamp = fixedTimestamp ?: newestTimestamp

        }

        var newestCalendar: Calendar? = DateFormatter2().toCalendar(newestTimestamp)
        // The lower calendar is snapped to the start of the oldest timestamp's day, so every day
        // from that one onward gets a bucket, whatever time the oldest item has.
        var oldesClientCalendar: Calendar? = DateFormatter2().toCalendar(DateFormatter2().getDayStartFromSeconds(oldestTimestamp))
        // FOURTY_DAYS and TWO_MONTH anchor the upper end at the current time rather than at the
        // newest item.
        if (divideType === PlanType.FOURTY_DAYS) {
            newestCalendar = DateFormatter2().toCalendar(nowDouble)
        } else if (divideType === PlanType.ONE_MONTH) {
            newestCalendar = DateFormatter2().toCalendar(newestTimestamp)
            oldesClientCalendar = DateFormatter2().toCalendar(DateFormatter2().getDayStartFromSeconds(oldestTimestamp))
        } else if (divideType === PlanType.TWO_MONTH) {
            newestCalendar = DateFormatter2().toCalendar(nowDouble)
            // roughly two months in seconds
            oldesClientCalendar = DateFormatter2().toCalendar(nowDouble - 5259486)
        } else if (divideType === PlanType.ONE_WEEK) {
            // ONE_WEEK extends the lower bound back a further week; the final else branch extends
            // it by one day for any type not handled above except ONE_DAY.
            oldesClientCalendar?.add(Calendar.WEEK_OF_YEAR, -1)
        } else {
            if (divideType === PlanType.ONE_DAY) {
                // With a fallback, ONE_DAY covers only the fallback's day, from its start up to
                // the fallback moment, which yields exactly one bucket.
                if (fallbackTimestamp != null) {
                    oldestTimestamp = DateFormatter2().getDayStartFromSeconds(fallbackTimestamp)
                    newestCalendar = DateFormatter2().toCalendar(fallbackTimestamp)
                    oldesClientCalendar = DateFormatter2().toCalendar(oldestTimestamp)
                    LogUtils.logger.log("divideEventCommon() : DAY case")
                } else {
                    if (divideType === PlanType.FOURTY_DAYS) {
                        newestCalendar = DateFormatter2().toCalendar(newestTimestamp)
                        oldesClientCalendar = DateFormatter2().toCalendar(oldestTimestamp)
                    }
                }
            } else {
                oldesClientCalendar?.add(Calendar.DAY_OF_YEAR, -1)
            }

        }

        LogUtils.logger.log("CheckoutSectionFragment() : divideEvent() : newestCalendar :${DateFormatUtils.formatTimestamp(newestTimestamp.toLong(), "yyyy-MM-dd, hh:mm a")} -> oldestCalendar : ${DateFormatUtils.formatTimestamp(oldestTimestamp.toLong(), "yyyy-MM-dd, hh:mm a")}")


        // Steps back one day per pass and stops once the upper calendar falls before the lower
        // one. The upper calendar keeps its time of day. Example: upper 15th 14:00 and lower 13th
        // 00:00 give keys for the 15th, 14th and 13th; the 12th 14:00 is before the lower bound
        // and ends the loop. If datePattern is coarser than a day, several days share a key and
        // re-inserting the key just resets it to an empty list.
        while (newestCalendar!!.after(oldesClientCalendar!!) || newestCalendar == oldesClientCalendar) {
            val timestamp = DateFormatter2().toSeconds(newestCalendar)
            val divideDate = DateFormatter2().formatTimestamp(timestamp, datePattern)
            // All three maps always receive the same keys, so any of them can supply the date list
            // later.
            mNewDividedCheckoutList[divideDate] = ArrayList()
            inputSaleData[divideDate] = ArrayList()
            inputEventData[divideDate] = ArrayList()
            LogUtils.logger.log("divideEventCommon() : mNewDividedCheckoutList : $divideDate")
            newestCalendar!!.add(Calendar.DATE, -1)
        }
        var i = 0
        // Each event goes into the bucket matching its begin_at under datePattern. Events whose
        // date has no bucket are silently dropped by the safe call. A failed cast or format is
        // logged and skips only that item.
        for (eventItem in eventList) {
            try {
                val event = eventItem.event.second as Event
                val timeStamp = event.begin_at
                val dividedDate = DateFormatter2().formatTimestamp(timeStamp, datePattern)
                mNewDividedCheckoutList[dividedDate]?.add(eventItem)
                LogUtils.logger.log("DivideEvent() : inputEventData #$i -> $dividedDate ${eventItem.event.first}")

            } catch (e: Exception) {
                LogUtils.logger.log("SalonUtil() DivideEvent() inputEventData Exception : ${e.localizedMessage}")

            }
            i++

        }

        i = 0
        // Sales are filed the same way by sale_at into inputSaleData, again dropping dates outside
        // the bucket range.
        for (saleItem in saleList) {
            i++
            try {
                val sale = saleItem.sale.second as Sale
                val timeStamp = sale.sale_at
                val dividedDate = DateFormatter2().formatTimestamp(timeStamp, datePattern)
                inputSaleData[dividedDate]?.add(saleItem)
            } catch (e: Exception) {
                LogUtils.logger.log("SalonUtil() DivideEvent() inputSaleData Exception : ${e.localizedMessage}")

            }

        }
        val s_date = Calendar.getInstance()
        val nowDevideTimestamp = DateFormatter2().toSeconds(s_date)
        // The day that may receive a placeholder defaults to the newest timestamp's date, uses the
        // device's current time for FOURTY_DAYS and TWO_MONTH, and otherwise uses
        // fallbackTimestamp when given.
        var selectedDate = DateFormatter2().formatTimestamp(newestTimestamp, datePattern)
        if (divideType === PlanType.FOURTY_DAYS || divideType === PlanType.TWO_MONTH) {

            selectedDate = DateFormatter2().formatTimestamp(nowDevideTimestamp, datePattern)
        } else if (fallbackTimestamp != null) {
            selectedDate = DateFormatter2().formatTimestamp(fallbackTimestamp, datePattern)
        }
        LogUtils.logger.log("DivideEventCommon : divideType : ${divideType.name} : selectedDate: $selectedDate -> mNewDividedCheckoutList.containsKey(selectedDate) : ${mNewDividedCheckoutList.containsKey(selectedDate)}")
        LogUtils.logger.log("DivideEventCommon : divideType : ConvertDate().isToday(ConvertDate().converTimeStampToCalendar(beginTimestamp)) : ${DateFormatter2().isToday(DateFormatter2().toCalendar(newestTimestamp))}")


        // Puts a placeholder event into the selected day when that day would otherwise show nothing
        if (divideType !== PlanType.ONE_DAY && mNewDividedCheckoutList.containsKey(selectedDate) && mNewDividedCheckoutList.getValue(selectedDate).isNullOrEmpty() && inputSaleData.containsKey(selectedDate) && inputSaleData.getValue(selectedDate).isNullOrEmpty() ||
            divideType === PlanType.ONE_DAY && mNewDividedCheckoutList.getValue(selectedDate).isNullOrEmpty() ||
            divideType === PlanType.DESIGNER && mNewDividedCheckoutList.containsKey(selectedDate) && mNewDividedCheckoutList.getValue(selectedDate).isNullOrEmpty() ||
            divideType === PlanType.TWO_MONTH && mNewDividedCheckoutList.containsKey(selectedDate) && mNewDividedCheckoutList.getValue(selectedDate).isNullOrEmpty() && inputSaleData.containsKey(selectedDate) && inputSaleData.getValue(selectedDate).isNullOrEmpty() ||
            divideType === PlanType.ONE_WEEK && mNewDividedCheckoutList.containsKey(selectedDate) && mNewDividedCheckoutList.getValue(selectedDate).isNullOrEmpty() && (eventItems.isNullOrEmpty() || eventItems?.size == 0) && (saleItems.isNullOrEmpty() || saleItems?.size == 0)
        ) {
            val blankItem = CheckoutMergedEventItem()

            var blankEvent = Event()
            // MONTH_DAILY requires fixedTimestamp to be non-null here. Other types time the
            // placeholder at the moment the selectedDate string parses to, converted from
            // milliseconds to seconds.
            if (divideType === PlanType.MONTH_DAILY) {
                blankEvent = Event()
                blankEvent.created_at = fixedTimestamp!!
                blankEvent.updated_at = fixedTimestamp!!
                blankEvent.begin_at = fixedTimestamp!!

            } else {
                blankEvent = Event()
                blankEvent.created_at = DateFormatter2().parseToMillis(selectedDate, datePattern) / 1000
                blankEvent.updated_at = blankEvent.created_at
                blankEvent.begin_at = blankEvent.created_at
                LogUtils.logger.log("divideEventCommon(): blankEvent.begin_at :${formatDateWithPattern(blankEvent.begin_at, "yyyy-MM-dd HH:mm")}")
            }
            // The key "tempEventKey" marks the placeholder. The placeholder is filed by its own
            // created_at date, so if that date has no bucket it is not added.
            blankItem.event = Pair("tempEventKey", blankEvent)
            mNewDividedCheckoutList[DateFormatter2().formatTimestamp(blankEvent.created_at, datePattern)]?.add(blankItem)
        }
        // The keys are sorted as strings in descending order. This puts newer dates first only
        // when datePattern is year-first with zero-padded fields.
        allDivideDateList.addAll(inputEventData.keys)
        allDivideDateList.sort()
        allDivideDateList.reverse()


        val iterator = allDivideDateList.iterator()
        while (iterator.hasNext()) {
            val date = iterator.next()
            val dayModel = CheckoutDayModel()
            // The key must split on "-" into year, month and day, e.g. "2023-11-05" gives "2023",
            // "11", "05". ONE_YEAR takes year and month, the listed types also take the day, and
            // any other type takes only the year.
            dayModel.year = date.split("-")[0]
            if (divideType === PlanType.ONE_MONTH || divideType === PlanType.FOURTY_DAYS || divideType === PlanType.ONE_DAY || divideType == PlanType.ONE_WEEK || divideType == PlanType.TWO_MONTH || divideType == PlanType.ONE_YEAR || divideType == PlanType.MONTH_DAILY || divideType === PlanType.DESIGNER || divideType === PlanType.CUSTOMER) {
                dayModel.month = date.split("-")[1]
            }
            if (divideType === PlanType.ONE_MONTH || divideType === PlanType.FOURTY_DAYS || divideType === PlanType.ONE_DAY || divideType == PlanType.ONE_WEEK || divideType == PlanType.TWO_MONTH || divideType == PlanType.MONTH_DAILY || divideType === PlanType.DESIGNER || divideType === PlanType.CUSTOMER) {
                dayModel.day = date.split("-")[2]
            }
            var index = 0
            // An event counts as waiting if it has no checkout or an empty checkout_key, or if it
            // has a non-empty cancel_reason. Otherwise its checkout price (0.0 when absent) is
            // added to both priceTotal and priceCheckouts, and complete is incremented.
            mNewDividedCheckoutList[date]?.forEach { item ->
                index++
                if (item.checkout == null || item.event.second.checkout_key == "") {
                    dayModel.wait++
                } else {
                    val cancelReason = item.event.second.cancel_reason
                    if (cancelReason == null || cancelReason.isEmpty()) {
                        dayModel.priceTotal += (item.checkout?.second?.price ?: 0.0)
                        dayModel.priceCheckouts += (item.checkout?.second?.price ?: 0.0)
                        dayModel.complete++
                    } else {
                        dayModel.wait++
                    }
                }
                dayModel.eventItemInDayList.add(item)
            }
            index = 0
            // A sale with a checkout_key adds its checkout price to priceTotal and priceSales and
            // increments sale; otherwise it counts as waiting.
            inputSaleData[date]?.forEach { item ->
                if (item.sale == null || item.sale.second.checkout_key == "") {
                    dayModel.wait++
                } else {
                    dayModel.priceTotal += (item.checkout?.second?.price ?: 0.0)
                    dayModel.priceSales += (item.checkout?.second?.price ?: 0.0)
                    dayModel.sale++

                }
                if (dayModel.saleItemInDayList != null) {
                    dayModel.saleItemInDayList?.add(item)
                } else {

                    dayModel.saleItemInDayList?.set(index, item)
                }
                index++
            }
            dayList.add(dayModel)
            // Removing each date after use leaves allDivideDateList empty when the loop ends.
            iterator.remove()
        }

        //Flat date item
        val mMergedList = ArrayList<CheckoutItem>()
        flatList.clear()
        LogUtils.logger.log("SalonUtil : mMergedDayList LOOP START: ${dayList.size}")
        var iIndex = 0
        // Days keep the newest-first order of dayList. Within a day, event and sale rows are
        // merged and sorted with TimeStampDescComparator, keyed on begin_at for events and sale_at
        // for sales.
        dayList.forEach { item ->
            LogUtils.logger.log("SalonUtil : mMergedDayList #$iIndex : ${item.eventItemInDayList.size}")
            iIndex++
            val checkOutListTemp = ArrayList<CheckoutItem>()
            var eventItemIndex = 0
            item.eventItemInDayList.forEach { eventItem ->
                eventItemIndex++
                val checkOutItem = CheckoutItem()
                val eventTimestamp = eventItem.event.second.begin_at
                checkOutItem.timeStamp = eventTimestamp
                checkOutItem.eventItem = eventItem
                checkOutListTemp.add(checkOutItem)

            }
            var saleItemIndex = 0
            item.saleItemInDayList.forEach { saleItem ->
                saleItemIndex++
                val checkOutItem = CheckoutItem()
                val eventTimestamp = saleItem.sale.second.sale_at
                checkOutItem.timeStamp = eventTimestamp
                checkOutItem.saleItem = saleItem
                checkOutListTemp.add(checkOutItem)
            }

            if (checkOutListTemp.size > 1) {
                checkOutListTemp.sortWith(TimeStampDescComparator())
            }
            val checkOutListTemp2 = ArrayList<CheckoutItem>()
            // A header row carrying the day model and the first row's timestamp is inserted at
            // index 0 and wherever a row's dayModel differs from the previous row's. A day with no
            // rows therefore contributes nothing to the flat list here.
            checkOutListTemp.forEachIndexed { index, checkOutItem ->
                val headerCheckOutItemA = CheckoutItem()
                if (index == 0 || checkOutItem.dayModel != checkOutListTemp[index - 1].dayModel) {
                    headerCheckOutItemA.isHeader = true
                    headerCheckOutItemA.dayModel = item
                    headerCheckOutItemA.timeStamp = checkOutItem.timeStamp
                    checkOutListTemp2.add(headerCheckOutItemA)
                }
                checkOutListTemp2.add(checkOutItem)
            }

            flatList.addAll(checkOutListTemp2)
            if (item.eventItemInDayList.size == 0 && item.saleItemInDayList.size == 0) {
                item.saleItemInDayList.forEachIndexed { index, sale_item ->
                    run Inner@{
                        val checkOutItemB = CheckoutItem()
                        val beginAt = DateTime()
                            .withDate(item.year.toInt(), item.month?.toInt() ?: 1, item.day?.toInt() ?: 1)
                            .millis / 1000

                        val event = Event()
                        event.begin_at = beginAt.toDouble()
                        checkOutItemB.eventItem = CheckoutMergedEventItem(Pair("tempEventKey", event))
                        checkOutItemB.saleItem = sale_item
                        if (index == 0) {
                            val headerCheckOutItemB = CheckoutItem()
                            headerCheckOutItemB.isHeader = true
                            headerCheckOutItemB.dayModel = item
                            flatList.add(headerCheckOutItemB)
                            flatList.add(checkOutItemB)
                        }
                    }
                }
            }

        }
        // The footer is always the last row, keyed "FOOTER", with begin_at set to the computed
        // oldest bound.
        val footerEvent = Event()
        footerEvent.begin_at = oldestTimestamp.toDouble()
        val footerCheckOutItem = CheckoutItem()
        footerCheckOutItem.eventItem = CheckoutMergedEventItem(Pair("FOOTER", footerEvent))
        flatList.add(footerCheckOutItem)

        LogUtils.logger.log("divideEvent() : END: flatted item size : ${flatList.size}")

        LogUtils.logger.log("DivideEvent() : END mMergedDayList : ${dayList.size} -> Performance Duration: ${(System.currentTimeMillis() - startMillis) / 1000.toDouble()} sec")
        // Returns the same dayList and flatList instances the caller passed in, now refilled.
        return Pair(dayList, flatList)
    }
}
