/*
 * Binds a list of checkout rows into the item_service layout, where each row is a key paired with
 * a Service, a Discount or a TicketServiceTicketPair. Service rows show price times count, mark
 * reserved services and, for prepayment-only services, compare the total with the customer's
 * summed prepaid balance. Discount rows show a fixed amount or a rate applied to the sum of all
 * service rows, and ticket rows show the remaining uses or a sell-or-select prompt chosen by the
 * row's key. Every click goes to ItemActionListener with the row position, and count clicks also
 * pass an upper limit for the picker. Because row views are recycled, each branch sets visibility,
 * alpha, colours and listeners again on every bind.
 */
package com.lorbefen.android.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorbefen.android.R
import com.lorbefen.android.model.Customer
import com.lorbefen.android.model.Discount
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.Prepaid
import com.lorbefen.android.model.Service
import com.lorbefen.android.model.Ticket
import com.lorbefen.android.model.TicketServiceTicketPair
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.utils.CheckoutHelper
import com.lorbefen.android.utils.FeatureFlag
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.MenuRegistrationResult
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * The first element of each pair is a key: for services it is looked up in event.services, and for
 * ticket rows it is compared with MenuRegistrationResult names. The context is cast to
 * AppCompatActivity on every bind, so it must be an AppCompatActivity.
 */
class CheckoutEditAdapter(
    private val items: ArrayList<Pair<String, Any>>,
    var prepaidList: ArrayList<Prepaid>,
    var ticketMap : HashMap<String, ArrayList<Ticket>>?,
    private val event: Event,
    val listener: ItemActionListener,
    var customer: Customer,
    val context : Context

) : RecyclerView.Adapter<CheckoutEditAdapter.ItemViewHolder>() {

    /**
     * maxCount in onCountClick is the limit offered for the count: 1 when a row is blocked, 100
     * for ordinary services and discounts, and the remaining use count for a usable ticket.
     */
    interface ItemActionListener {
        fun onCountClick(v: View, position: Int, countText: TextView, item: Pair<String, Any> , maxCount : Int?)
        fun onServiceSellClick(v : View , position: Int, customer: Customer)
        fun onTicketUseClick(
            v: View,
            position: Int,
            customer: Customer,
            pair: TicketServiceTicketPair,
            ticketMap: HashMap<String, ArrayList<Ticket>>?
        )
        fun onTicketSellClick(v: View, position: Int, customer: Customer, pair: TicketServiceTicketPair)
    }

    /**
     * A null count is treated as 1 and non-Service items add 0; for example, services of 10000×2
     * and 5000×null give 25000.0.
     */
    private fun calculateServiceTotal(list: ArrayList<Pair<String, Any>>): Double {
        return list.sumOf { pair ->
            val item = pair.second
            if (item is Service) {
                item.price * (item.count ?: 1)
            } else {
                0.0
            }
        }
    }

    /**
     * Looks up every child view once per inflated row, so onBindViewHolder only sets values on the
     * cached views.
     */
    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val priceText: TextView = v.findViewById(R.id.priceTxt)
        val nameText: TextView = v.findViewById(R.id.serviceName)
        val reserveText: TextView = v.findViewById(R.id.isReserve)
        val countContainer: ConstraintLayout = v.findViewById(R.id.btn_count_container)
        val countText: TextView = v.findViewById(R.id.count_text)
        val countDropIcon: ImageView = v.findViewById(R.id.count_drop_down_icon)

        val typeText: TextView = v.findViewById(R.id.serviceType)
        val dividerLine: View = v.findViewById(R.id.dividerLine)

        // 티켓 구매 안내
        val ticketBuyContainer : View = v.findViewById<ConstraintLayout>(R.id.ticket_buy_container)
        val ticketBuyButton : View = v.findViewById<LinearLayout>(R.id.ticket_buy_button)
        val assetIcon : ImageView = v.findViewById(R.id.asset_icon)
        val ticketBuyTitle = v.findViewById<TextView>(R.id.ticket_buy_title)
        val ticketBuyDesc = v.findViewById<TextView>(R.id.ticket_buy_desc)
        val ticketBuyButtonText = v.findViewById<TextView>(R.id.ticket_buy_button_text)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // Hidden first because a recycled row may still show the reserve marker from an earlier
        // service row.
        holder.reserveText.visibility = View.GONE
        // The button tint and its MULTIPLY mode below are set again on every bind, whatever the
        // row type.
        holder.ticketBuyButton.backgroundTintList = ColorStateList.valueOf(
            ViewUtils.getCompatColor(
                context,
                R.color.bornBlue
            )
        )

        holder.ticketBuyButton.backgroundTintMode = PorterDuff.Mode.MULTIPLY

        // An item of any other type matches no branch, so only the resets above and the name
        // styling at the end are applied to it.
        when (item.second) {
            is Service -> {
                val service = item.second as Service
                // The pair's key, not the service's display name, decides whether the service
                // belongs to the event's reservation.
                val name = item.first
                holder.typeText.visibility = View.GONE
                holder.dividerLine.visibility = View.GONE
                holder.countDropIcon.visibility = View.VISIBLE
                holder.assetIcon.visibility = View.GONE

                // For example, price 30000 with count 2 gives 60000; with a null count it gives
                // 30000.
                val totalPrice = service.price * (service.count ?: 1)

                holder.priceText.text = ViewUtils.formatCurrency(totalPrice.toDouble())
                holder.nameText.text = service.name.toString()
                holder.countText.text = service.count.toString()

                // 예약 서비스인 경우 텍스트 표시
                if (event?.services?.containsKey(name) == true) {
                    // Shown only when the event's service map holds this row's key.
                    holder.reserveText.visibility = View.VISIBLE

                    // 텍스트 스타일 적용
                    TextStyler(
                        null,
                        null,
                        holder.reserveText
                    )
                } else {
                    holder.reserveText.visibility = View.GONE
                }

                // 선불권 결제가 필요한 서비스 처리
                val remainingBalance = prepaidList.sumOf { it.balance_price }
                // The balance check compares the summed prepaid balance against the full amount,
                // price times count.
                if (service.service_type_key == "prepayment_required") {
                    // 선불권이 없거나 잔액이 부족한 경우
                    if ( prepaidList.size == 0  || remainingBalance < totalPrice) {
                        // 항목 비활성 표시
                        holder.nameText.alpha = 0.3f

                        // ticket_buy_container를 표시
                        holder.ticketBuyContainer.visibility = View.VISIBLE

                        // ticket_buy_title 설정
                        holder.ticketBuyTitle.text = context.getString(R.string.desc_Need_to_sell_prepaid_tickets)
                        // ticket_buy_desc 설정
                        if (prepaidList.size == 0) {
                            // With no prepaid entries the description says that there is no
                            // prepaid ticket, not how much is short.
                            holder.ticketBuyDesc.text = context.getString(R.string.msg_No_prepaid_ticket)
                        }else if(remainingBalance < totalPrice) {
                            // For example, a total of 60000 with a balance of 45000 gives 15000,
                            // which is formatted as currency into msg_s_are_short.
                            val amountShortage = totalPrice - remainingBalance
                            holder.ticketBuyDesc.text = String.format(context.getString(R.string.msg_s_are_short), ViewUtils.formatCurrency(amountShortage))
                        }

                        holder.priceText.setTextColor(
                            ViewUtils.getCompatColor(
                                context,
                                R.color.secondaryTextColor
                            )
                        )

                        // The sell flow starts only when the ticket_and_prepaid feature is
                        // enabled; otherwise the access-denied view is shown for this button.
                        holder.ticketBuyButton.setSafeOnClickListener {
                            if (CheckoutHelper().isFeatureEnabled(FeatureFlag.ticket_and_prepaid)){
                                listener.onServiceSellClick(holder.itemView, position, customer)
                            }else{
                                ViewUtils.showAccessDenied(holder.ticketBuyButton, activity = context as AppCompatActivity)
                            }
                        }

                        // A limit of 1 keeps the count of an unpaid prepayment service from rising
                        // while the balance falls short.
                        holder.countContainer.setSafeOnClickListener { v ->
                            listener.onCountClick(v, position, holder.countText, item,1)
                        }

                    }
                    // 선불권이 있고 잔액이 충분한 경우
                    else {
                        // 항목 정상 표시
                        holder.nameText.alpha = 1.0f

                        // ticket_buy_container를 숨김
                        holder.ticketBuyContainer.visibility = View.GONE

                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.bornBlack))

                        // priceText 색상 설정
                        holder.priceText.setTextColor(
                            ViewUtils.getCompatColor(
                                context,
                                R.color.bornBlack
                            )
                        )

                        // The balance covers the current total, so the picker offers the usual
                        // limit of 100.
                        holder.countContainer.setSafeOnClickListener { v ->
                            listener.onCountClick(v, position, holder.countText, item,100)
                        }
                    }
                } else {
                    // Services that need no prepayment always show at full opacity in black, with
                    // the prepaid prompt hidden.
                    holder.nameText.alpha = 1.0f
                    holder.ticketBuyContainer.visibility = View.GONE
                    holder.nameText.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.bornBlack
                        )
                    )
                    // priceText 색상 설정
                    holder.priceText.setTextColor(
                        ViewUtils.getCompatColor(
                            context,
                            R.color.bornBlack
                        )
                    )

                    holder.countContainer.setSafeOnClickListener { v ->
                        listener.onCountClick(v, position, holder.countText, item,100)
                    }
                }
            }

            is Discount -> {
                val discountItem = item.second as Discount

                var formattedTotal = ""
                // When value_as_rate is true, value is a fraction of the service total (0.1 means
                // 10%); otherwise it is a fixed amount.
                if (discountItem.value_as_rate) {
                    // 서비스 항목들 총합 계산
                    val serviceItems = calculateServiceTotal(items)
                    // 할인율 적용된 금액 (서비스 항목들 총합 × 할인율)
                    val rate = discountItem.value
                    // For example, a rate of 0.1 and a service total of 50000 give 5000, shown as
                    // "-" plus the currency text, then the percent 10 from formatPercentage in
                    // brackets.
                    val totalAmount = rate * serviceItems
                    // 백분율로 표시하기 위해 100을 곱함 (0.5 → 50%)
                    val ratePercent = (rate * 100)

                    formattedTotal = ViewUtils.formatCurrency(totalAmount)
                    // 퍼센트 표시 형식
                    val formattedPercent = ViewUtils.formatPercentage(ratePercent, 0)


                    // 할인 항목 이름 설정
                    holder.nameText.text = discountItem.name.toString()

                    formattedTotal = "-$formattedTotal ($formattedPercent%)"
                } else {
                    // 고정 금액 할인
                    val totalAmount = 0 + discountItem.value

                    // The fixed value is shown as it is, with a minus sign added below.
                    formattedTotal = ViewUtils.formatCurrency(totalAmount)

                    // 할인 항목 이름 설정
                    holder.nameText.text = discountItem.name.toString()

                    // 표시용 가격 텍스트 설정
                    formattedTotal = "-$formattedTotal"
                }

                // priceText에 최종 설정
                val discountDisplayText = formattedTotal
                holder.priceText.text = discountDisplayText
                // On discount rows the count area acts as a Delete label, and its click still goes
                // through onCountClick with a limit of 100.
                holder.countText.text = context.getString(R.string.btn_Delete)  // 삭제 버튼 텍스트 설정

                // 할인 항목은 카운트 드롭다운 아이콘 숨기기
                holder.countDropIcon.visibility = View.GONE

                // 할인 항목 색상 적용
                holder.priceText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.discountSelectedTextColor
                    ))

                // 이벤트 타입 관련 요소는 모두 숨기기
                holder.typeText.visibility = View.GONE
                holder.dividerLine.visibility = View.GONE
                holder.assetIcon.visibility = View.GONE
                holder.ticketBuyContainer.visibility = View.GONE

                holder.nameText.alpha = 1.0f
                holder.ticketBuyContainer.visibility = View.GONE

                // The listener receives the discount pair and must tell a delete apart from a
                // count change on its own.
                holder.countContainer.setSafeOnClickListener {
                    v -> listener.onCountClick(v, position, holder.countText, item,100)
                }
            }

            is TicketServiceTicketPair -> {
                val pair = item.second as TicketServiceTicketPair

                val ticketService = pair.ticketService
                val ticket = pair.ticket
                val ticketId = ticket?.key
                // Logs each ticket row's position, ticket key and name, and the service name and
                // count.
                LogUtils.log("CheckoutEditAdapter : #${position} ::  TicketServiceTicketPair : ${ticket?.key} -> ticket: ${ticket?.name} -> ticketService: ${ticketService.name} count:${ticketService.count} " )

                holder.typeText.visibility = View.GONE
                holder.dividerLine.visibility = View.GONE
                holder.countDropIcon.visibility = View.VISIBLE
                holder.assetIcon.visibility = View.VISIBLE

                holder.nameText.text = ticketService.name.toString()
                holder.countText.text = ticketService.count.toString()

                // A ticket row counts as usable only when a ticket is attached and the key is none
                // of the five rejection names; any other key, including an unknown one, takes this
                // branch.
                if (ticket != null && item.first != MenuRegistrationResult.NOT_HAVE.name && item.first != MenuRegistrationResult.REMOVED.name && item.first != MenuRegistrationResult.OVER_MAX_COUNT.name && item.first != MenuRegistrationResult.EXPIRED.name && item.first != MenuRegistrationResult.HAVE_SAME_MENU_KEY.name ) {
                    // 사용 가능한 티켓이 있는 경우 - 티켓 구매 화면 숨기기

                    // 항목 정상 표시
                    holder.nameText.alpha = 1.0f

                    // ticket_buy_container를 숨김
                    holder.ticketBuyContainer.visibility = View.GONE

                    val common = context.getString(R.string.value_remains_common)
                    val remainTxt = context.getString(R.string.unit_Times)
                    val totalCountMax = "(${ticket.init_max_count}"+remainTxt+")"

                    // For example, 3 uses left of 10 gives "<common> 3<unit>(10<unit>)", built
                    // from the two string resources and init_max_count.
                    val remainingCount = CheckoutHelper().getRemainingTicketCount(ticket)

                    val remainingCountStr = remainingCount
                    val remainingTicketText = "$common $remainingCountStr"+remainTxt+totalCountMax
                    // priceText에 남은 횟수 표시
                    holder.priceText.text = remainingTicketText

                    holder.countText.text = ticketService.count.toString()

                    // priceText 색상 설정
                    holder.priceText.setTextColor(
                        ViewUtils.getCompatColor(
                            context,
                            R.color.bornAqua
                        ))

                    // The aqua tint on the asset icon marks a usable ticket, and the else branch
                    // replaces it with the secondary colour.
                    holder.assetIcon.imageTintList = ColorStateList.valueOf(ViewUtils.getCompatColor(context,R.color.bornAqua))

                    // The count picker is capped at the uses left on this ticket.
                    holder.countContainer.setSafeOnClickListener { v ->
                        listener.onCountClick(v,position,holder.countText,item,remainingCount)
                    }
                } else {
                    // 사용 가능한 티켓이 없거나 사용할 수 없는 상태인 경우 - 티켓 구매 또는 선택 UI 표시

                    // 항목 제한 표시를 위한 alpha 설정
                    holder.nameText.alpha = 0.3f

                    // ticket_buy_container를 표시
                    holder.ticketBuyContainer.visibility = View.VISIBLE

                    // The description picks the reason the ticket cannot be used; priceText is
                    // set here for every case so a recycled row never keeps an old value.
                    holder.priceText.text = context.getString(R.string.desc_Need_to_sell_tickets)
                    // Picks the reason text from the row key: no uses left, expired, a ticket to
                    // choose, or no usable ticket for every other case.
                    val ticketDesc = if (item.first == MenuRegistrationResult.OVER_MAX_COUNT.name) {
                        context.getString(R.string.msg_No_amount_of_times)
                    }else if (item.first == MenuRegistrationResult.EXPIRED.name){
                        context.getString(R.string.desc_Expired)
                    }else if (item.first == MenuRegistrationResult.HAVE_SAME_MENU_KEY.name){
                        holder.priceText.text = context.getString(R.string.desc_Need_to_sell_tickets)
                        context.getString(R.string.msg_Select_ticket_to_use)
                    }else{
                        holder.priceText.text = context.getString(R.string.desc_Need_to_sell_tickets)
                        context.getString(R.string.msg_No_ticket_is_usable)
                    }

                    // ticket_buy_desc 설정
                    holder.ticketBuyDesc.text = ticketDesc

                    // priceText 색상 설정
                    holder.priceText.setTextColor(
                        ViewUtils.getCompatColor(
                            context,
                            R.color.secondaryTextColor
                        ))
                    holder.assetIcon.imageTintList = ColorStateList.valueOf(ViewUtils.getCompatColor(context,R.color.secondaryTextColor))

                    // HAVE_SAME_MENU_KEY means the customer already holds matching tickets, so the
                    // button opens ticket selection instead of a sale.
                    if (item.first == MenuRegistrationResult.HAVE_SAME_MENU_KEY.name){
                        holder.ticketBuyTitle.text =context.getString(R.string.msg_There_tickets_owned_by_client)
                        holder.ticketBuyDesc.text= context.getString(R.string.msg_Select_ticket_to_use)
                        holder.ticketBuyButtonText.text = context.getString(R.string.desc_optional)

                        holder.ticketBuyButton.setSafeOnClickListener {
                            if (CheckoutHelper().isFeatureEnabled(FeatureFlag.ticket_and_prepaid)){
                                // Passes ticketMap so the listener can offer the customer's
                                // tickets for this row.
                                listener.onTicketUseClick(holder.ticketBuyButton,position,customer,pair,ticketMap)
                            }else{
                                ViewUtils.showAccessDenied(holder.ticketBuyButton, activity = context as AppCompatActivity)
                            }
                        }
                    }else{
                        // For every key other than HAVE_SAME_MENU_KEY, the title, the description
                        // and the button label are set to the sale prompt, replacing the reason
                        // text set above.
                        holder.ticketBuyTitle.text = context.getString(R.string.desc_Need_to_sell_tickets)
                        holder.ticketBuyDesc.text = context.getString(R.string.msg_No_ticket_is_usable)
                        holder.ticketBuyButtonText.text = context.getString(R.string.title_Sale)
                        holder.ticketBuyButton.setSafeOnClickListener {
                            if (CheckoutHelper().isFeatureEnabled(FeatureFlag.ticket_and_prepaid)){
                                // Starts the ticket sale for this customer and pair, subject to
                                // the same feature check as the other sell buttons.
                                listener.onTicketSellClick(holder.itemView,position,customer,pair)
                            }else{
                                ViewUtils.showAccessDenied(holder.ticketBuyButton, activity = context as AppCompatActivity)
                            }
                        }
                    }

                    // Blocked ticket rows cap the count at 1.
                    holder.countContainer.setSafeOnClickListener { v ->
                        listener.onCountClick(v, position, holder.countText, item,1)
                    }
                }

                // 텍스트 스타일 적용 (모든 케이스에 공통)
                TextStyler(
                    null,
                    null,
                    holder.priceText
                )

                // Like the price text, the prompt title and description are styled on every
                // ticket-row bind, whichever branch ran.
                TextStyler(
                    null,
                    null,
                    holder.ticketBuyTitle
                )

                TextStyler(
                    null,
                    null,
                    holder.ticketBuyDesc
                )
            }
        }

        // Runs after every branch, so the name is styled bold or normal according to the activity
        // setting on each bind.
        if (SalonMainActivity.isExtremeBold(context as AppCompatActivity)) {
            TextStyler(
                null,
                FontWeight.BOLD,
                holder.nameText
            )
        } else {
            TextStyler(
                null,
                null,
                holder.nameText
            )
        }



    }

    /**
     * Every row uses the same layout, so viewType is not used; attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_service, parent, false)
        return ItemViewHolder(view)
    }
}
