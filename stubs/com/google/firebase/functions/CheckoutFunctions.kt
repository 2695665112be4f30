// Part of the stand-in for Cloud Functions (firebase-functions), not served here: the checkout
// callables (eventCheckout, onCallSaleCheckout, onCallDeleteCheckout, deleteEventCheckout) and the
// stat sums and ranks they keep in the stat database, which the charts and the stats tab read:
// {salon|employee}_checkout_sums/{key}/day/{yyyyMM}/d{day}, .../week/{yyyyMM}/w{week of month},
// .../month/{yyyyMM} (CheckoutSum) and {salon|employee}_month_checkout_ranks/{key}/{paid_type|
// service_type|customer_key}/{yyyyMM}/{data key} (CheckoutRank).
package com.google.firebase.functions

import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

/** Changes to the stat sums and ranks, applied onto the stat database's current values. */
internal class Stats(private val zone: TimeZone) {
    private val sums = LinkedHashMap<String, HashMap<String, Double>>()
    private val ranks = LinkedHashMap<String, HashMap<String, Any?>>()

    private fun owners(salonKey: String, employeeKey: String?, kind: String): List<String> =
        listOfNotNull("salon_$kind/$salonKey", employeeKey?.takeIf { it.isNotEmpty() }?.let { "employee_$kind/$it" })

    private fun calendar(at: Double): Calendar =
        Calendar.getInstance(zone).apply { timeInMillis = (at * 1000).toLong() }

    private fun yearMonth(cal: Calendar): String =
        String.format(java.util.Locale.ROOT, "%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1)

    fun sum(salonKey: String, employeeKey: String?, at: Double, field: String, delta: Double) {
        if (delta == 0.0) return
        val cal = calendar(at)
        val ym = yearMonth(cal)
        for (owner in owners(salonKey, employeeKey, "checkout_sums")) {
            for (path in listOf("$owner/day/$ym/d${cal.get(Calendar.DAY_OF_MONTH)}",
                    "$owner/week/$ym/w${cal.get(Calendar.WEEK_OF_MONTH)}", "$owner/month/$ym")) {
                val fields = sums.getOrPut(path) { HashMap() }
                fields[field] = (fields[field] ?: 0.0) + delta
            }
        }
    }

    fun rank(salonKey: String, employeeKey: String?, at: Double, type: String, dataKey: String?, price: Double, count: Int) {
        if (dataKey.isNullOrEmpty()) return
        val ym = yearMonth(calendar(at))
        for (owner in owners(salonKey, employeeKey, "month_checkout_ranks")) {
            val rank = ranks.getOrPut("$owner/$type/$ym/$dataKey") {
                hashMapOf("data_key" to dataKey, "data_type" to type, "price" to 0.0, "count" to 0)
            }
            rank["price"] = (rank["price"] as Double) + price
            rank["count"] = (rank["count"] as Int) + count
        }
    }

    /** The multi-path update for the stat database, given its current root value. */
    fun updates(statRoot: Any?): Map<String, Any?> {
        val out = LinkedHashMap<String, Any?>()
        for ((path, deltas) in sums) {
            val node = HashMap(valueAt(statRoot, path))
            for ((field, delta) in deltas) {
                val value = ((node[field] as? Number)?.toDouble() ?: 0.0) + delta
                node[field] = if (field.endsWith("_count")) Math.round(value) else value
            }
            out[path] = node
        }
        for ((path, change) in ranks) {
            val current = valueAt(statRoot, path)
            val count = current.int("count") + (change["count"] as Int)
            out[path] = if (count <= 0) null else hashMapOf("data_key" to change["data_key"], "data_type" to change["data_type"],
                    "price" to current.dbl("price") + (change["price"] as Double), "count" to count)
        }
        return out
    }

    private fun valueAt(root: Any?, path: String): Map<String, Any?> {
        var node: Any? = root
        for (segment in path.split("/")) node = asMap(node)[segment]
        return asMap(node)
    }

    companion object {
        fun zoneOf(salon: Map<String, Any?>): TimeZone =
            salon.str("timezone_identifier")?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
    }
}

/** The value of an event's services: price x count (1 when not given). */
internal fun eventValue(event: Map<String, Any?>): Double =
    asMap(event["services"]).values.sumOf { asMap(it).dbl("price") * (asMap(it).num("count") ?: 1.0) }

internal fun isActiveEvent(event: Map<String, Any?>): Boolean = event.isNotEmpty() && event.str("cancel_reason") == null

/** The parts a checkout shares between events and sales: fund, prepaids, price, tip, rows. */
private class Payment(request: Map<String, Any?>) {
    val paidTypes = asMap(request["paid_types"])
    val factors = asMap(request["checkout_factors"])
    val prepaidPrices = asMap(request["paid_prepaid_prices"]).mapValues { abs((it.value as? Number)?.toDouble() ?: 0.0) }
        .filterValues { it > 0.0 }
    val paidFund = abs(asMap(factors["fund"]).dbl("price"))
    val tip = asMap(factors["tip"]).num("price")
    val reserveFund = request.dbl("reserve_fund")
    val paidTotal = paidTypes.values.sumOf { asMap(it).dbl("price") }

    /** What the visit or sale was worth: the money paid, plus the prepaid and fund used. */
    val price = paidTotal + prepaidPrices.values.sum() + paidFund

    fun checkout(request: Map<String, Any?>, salon: Map<String, Any?>, now: Double) = hashMapOf<String, Any?>(
        "salon_key" to request.str("salon_key"),
        "customer_key" to (request.str("customer_key") ?: ""),
        "author_employee_key" to request.str("author_employee_key"),
        "currency_code" to (salon.str("currency_code") ?: ""),
        "price" to price,
        "paid_types" to paidTypes,
        "factors" to factors,
        "paid_fund" to paidFund,
        "paid_prepaid_prices" to prepaidPrices,
        "reserve_fund" to reserveFund,
        "tip" to tip,
        "is_manual_price" to request.bool("is_manual_price"),
        "is_manual_reserve_fund" to request.bool("is_manual_reserve_fund"),
        "created_at" to now,
        "updated_at" to now
    )

    /** Checks the prepaids and the fund; the failure type, or null. */
    fun check(customer: Map<String, Any?>, prepaids: Map<String, Any?>): String? {
        for ((key, amount) in prepaidPrices) {
            val prepaid = asMap(prepaids[key])
            if (prepaid.isEmpty() || prepaid.str("removed_reason") != null || prepaid.dbl("balance_price") < amount) return "invalid-prepaid"
        }
        if (paidFund > (customer.num("fund") ?: 0.0)) return "invalid-fund"
        return null
    }

    /** Fund and prepaid use (and fund reserved), with their logs, into the default-database update. */
    fun use(update: MutableMap<String, Any?>, ctx: Context, customer: Map<String, Any?>, prepaids: Map<String, Any?>) {
        val fundChange = reserveFund - paidFund
        if (ctx.customerKey != null && (paidFund > 0.0 || reserveFund != 0.0)) {
            val fund = (customer.num("fund") ?: 0.0) + fundChange
            update["salon_customers/${ctx.salonKey}/${ctx.customerKey}/fund"] = fund
            update["fund_logs/${ctx.customerKey}/${newKey(ctx.root.child("fund_logs").child(ctx.customerKey))}"] = hashMapOf(
                "type" to if (paidFund > 0.0) "use" else "reserve", "fund" to fund, "changed_fund" to fundChange,
                "use_fund" to paidFund, "reserve_fund" to reserveFund, "checkout_key" to ctx.checkoutKey,
                "salon_key" to ctx.salonKey, "customer_key" to ctx.customerKey, "author_employee_key" to ctx.authorKey,
                "desc" to "checkout ${signed(fundChange)}", "created_at" to ctx.now)
        }
        for ((key, amount) in prepaidPrices) {
            val balance = asMap(prepaids[key]).dbl("balance_price") - amount
            val base = "salon_customer_prepaids/${ctx.salonKey}/${ctx.customerKey}/$key"
            update["$base/balance_price"] = balance
            update["$base/updated_at"] = ctx.now
            update["prepaid_logs/$key/${newKey(ctx.root.child("prepaid_logs").child(key))}"] = hashMapOf(
                "type" to "use", "prepaid_key" to key, "usage_price" to amount, "balance_price" to balance,
                "changed_value_type" to "balance_price", "checkout_key" to ctx.checkoutKey, "customer_key" to ctx.customerKey,
                "author_employee_key" to ctx.authorKey, "currency_code" to ctx.currencyCode,
                "desc" to "checkout ${signed(-amount)}", "created_at" to ctx.now)
        }
    }

    /** Sums and ranks shared by event and sale checkouts. */
    fun stats(stats: Stats, ctx: Context, employeeKey: String?, at: Double) {
        for ((key, value) in paidTypes) {
            stats.rank(ctx.salonKey, employeeKey, at, "paid_type", asMap(value).str("payement_type_key") ?: key, asMap(value).dbl("price"), 1)
        }
        stats.rank(ctx.salonKey, employeeKey, at, "customer_key", ctx.customerKey, price, 1)
    }

    /** Receipt rows: one per checkout factor. */
    fun rows(): List<Map<String, Any?>> = factors.values.map { asMap(it) }.map {
        hashMapOf("type" to (it.str("type") ?: ""), "title" to it.str("title"), "price" to it.num("price"),
                "count" to it.num("count"), "price_rate" to it.num("price_rate"), "is_manual" to it.bool("is_manual"))
    }
}

/** Keys and time shared by the steps of one checkout. */
private class Context(val salonKey: String, val customerKey: String?, val authorKey: String?, val checkoutKey: String,
                      val currencyCode: String?, val now: Double) {
    val root = CallableServer.root()
}

internal fun signed(value: Double): String = (if (value >= 0) "+" else "") +
        (if (value == Math.rint(value)) value.toLong().toString() else value.toString())

internal fun eventCheckout(call: CallContext) {
    val req = call.request
    val salonKey = call.str("salon_key")
    val eventKey = call.str("event_key")
    if (salonKey == null || eventKey == null) {
        call.fail(FirebaseFunctionsException.Code.INVALID_ARGUMENT, "salon_key and event_key are required")
        return
    }
    val root = CallableServer.root()
    val stat = CallableServer.db("stat")
    val customerKey = call.str("customer_key")
    call.read(root.child("events").child(eventKey), root.child("salons").child(salonKey),
            root.child("salon_employees").child(salonKey), stat,
            root.child("salon_customers").child(salonKey).child(customerKey ?: "-"),
            root.child("salon_customer_prepaids").child(salonKey).child(customerKey ?: "-"),
            root.child("salon_customer_tickets").child(salonKey).child(customerKey ?: "-")) { values ->
        val event = asMap(values[0])
        val salon = asMap(values[1])
        val employees = asMap(values[2])
        val customer = asMap(values[4])
        val prepaids = asMap(values[5])
        val tickets = asMap(values[6])
        val payment = Payment(req)
        if (event.isEmpty()) return@read call.exception("invalid-event", "The event does not exist.")
        if (event.str("checkout_key") != null) return@read call.exception("already-checkout", "The event is already checked out.")
        if (customerKey == null || customer.isEmpty()) return@read call.exception("no-customer", "The customer does not exist.")
        val ticketUses = asList(req["ticket_service_list"]).map { asMap(it) }.filter { it.str("ticket_key") != null }
        val counts = HashMap<String, Int>()
        for (use in ticketUses) counts[use.str("ticket_key")!!] = (counts[use.str("ticket_key")!!] ?: 0) + (use.num("count")?.toInt() ?: 1)
        for ((ticketKey, count) in counts) {
            val ticket = asMap(tickets[ticketKey])
            if (ticket.isEmpty() || ticket.str("removed_reason") != null || remainingTickets(ticket) < count) {
                return@read call.exception("invalid-ticket", "The ticket cannot be used.")
            }
        }
        payment.check(customer, prepaids)?.let { return@read call.exception(it, "The payment cannot be made.") }

        val now = nowSeconds()
        val checkoutKey = newKey(root.child("salon_checkouts").child(salonKey))
        val receiptKey = newKey(root.child("receipts"))
        val ctx = Context(salonKey, customerKey, call.str("author_employee_key"), checkoutKey, salon.str("currency_code"), now)
        val employeeKey = event.str("employee_key")
        val at = req.num("manual_checkout_at") ?: event.dbl("begin_at")
        val update = LinkedHashMap<String, Any?>()

        val checkout = payment.checkout(req, salon, now)
        checkout["customer_key"] = customerKey
        checkout["event_key"] = eventKey
        checkout["event_begin_at"] = event.num("begin_at")
        checkout["event_services"] = req["services"] ?: event["services"]
        checkout["event_discounts"] = req["discounts"] ?: event["discounts"]
        checkout["paid_ticket_counts"] = counts
        checkout["receipt_key"] = receiptKey
        update["salon_checkouts/$salonKey/$checkoutKey"] = checkout

        val eventCustomer = event.str("customer_key") ?: customerKey
        for (mirror in listOfNotNull("events/$eventKey", "salon_events/$salonKey/$eventKey",
                employeeKey?.let { "employee_events/$it/$eventKey" }, "customer_events/$eventCustomer/$eventKey")) {
            update["$mirror/checkout_key"] = checkoutKey
            update["$mirror/updated_at"] = now
        }
        payment.use(update, ctx, customer, prepaids)
        for ((ticketKey, count) in counts) {
            val base = "salon_customer_tickets/$salonKey/$customerKey/$ticketKey"
            update["$base/event_usages/${newKey(root.child(base).child("event_usages"))}"] =
                    hashMapOf("checkout_key" to checkoutKey, "count" to count, "event_key" to eventKey)
            update["$base/update_at"] = now
            update["ticket_logs/$ticketKey/${newKey(root.child("ticket_logs").child(ticketKey))}"] = hashMapOf(
                    "type" to "use", "ticket_key" to ticketKey, "checkout_key" to checkoutKey, "customer_key" to customerKey,
                    "author_employee_key" to ctx.authorKey, "changed_value_type" to "count",
                    "desc" to "checkout ${signed(-count.toDouble())}", "created_at" to now)
        }
        val employee = asMap(employees[employeeKey ?: "-"])
        update["receipts/$receiptKey"] = hashMapOf(
                "salon_key" to salonKey, "checkout_key" to checkoutKey, "price" to payment.price, "rows" to payment.rows(),
                "salon_name" to salon.str("name"), "employee_name" to employee.str("name"), "employee_image_url" to employee["image_url"],
                "customer_name" to customer.str("name"), "customer_image_url" to customer["image_url"],
                "author_employee_name" to asMap(employees[ctx.authorKey ?: "-"]).str("name"),
                "event_begin_at" to event.num("begin_at"), "currency_code" to (salon.str("currency_code") ?: ""), "created_at" to now)

        val stats = Stats(Stats.zoneOf(salon))
        stats.sum(salonKey, employeeKey, at, "event_checkout_count", 1.0)
        stats.sum(salonKey, employeeKey, at, "event_checkout_price", payment.price)
        if (isActiveEvent(event)) stats.sum(salonKey, employeeKey, event.dbl("begin_at"), "uncheckout_event_price", -eventValue(event))
        payment.stats(stats, ctx, employeeKey, at)
        for (service in asMap(checkout["event_services"]).values.map { asMap(it) }) {
            val count = service.num("count")?.toInt() ?: 1
            stats.rank(salonKey, employeeKey, at, "service_type", service.str("service_type_key"), service.dbl("price") * count, count)
        }
        call.write(mapOf(root to update, stat to stats.updates(values[3]))) {
            call.reply(mapOf("checkout" to HashMap(checkout).also { it["key"] = checkoutKey }))
        }
    }
}

/** Tickets left: max_count less the counts used by checkouts. */
internal fun remainingTickets(ticket: Map<String, Any?>): Int =
    ticket.int("max_count") - asMap(ticket["event_usages"]).values.map { asMap(it) }
        .filter { it.str("checkout_key") != null }.sumOf { it.num("count")?.toInt() ?: 0 }

internal fun onCallSaleCheckout(call: CallContext) {
    val req = call.request
    val salonKey = call.str("salon_key")
    val saleKey = call.str("sale_key")
    val checkoutKey = call.str("checkout_key")
    if (salonKey == null || saleKey == null || checkoutKey == null) {
        call.fail(FirebaseFunctionsException.Code.INVALID_ARGUMENT, "salon_key, sale_key and checkout_key are required")
        return
    }
    val root = CallableServer.root()
    val stat = CallableServer.db("stat")
    val customerKey = call.str("customer_key")
    call.read(root.child("salons").child(salonKey), root.child("salon_ticket_menus").child(salonKey),
            root.child("salon_prepaid_menus").child(salonKey), root.child("salon_products").child(salonKey), stat,
            root.child("salon_customers").child(salonKey).child(customerKey ?: "-"),
            root.child("salon_customer_prepaids").child(salonKey).child(customerKey ?: "-")) { values ->
        val salon = asMap(values[0])
        val ticketMenus = asList(req["ticket_menu_key_list"]).map { it.toString() }
        val prepaidMenus = asList(req["prepaid_menu_key_list"]).map { it.toString() }
        val products = asList(req["product_key_list"]).map { it.toString() }
        val customer = asMap(values[5])
        val prepaids = asMap(values[6])
        val payment = Payment(req)
        if (ticketMenus.isEmpty() && prepaidMenus.isEmpty() && products.isEmpty() && call.str("annotation").isNullOrBlank()) {
            return@read call.exception("etc-annotation-required", "A sale of other items needs an annotation.")
        }
        if (customerKey != null && customer.isEmpty() || customerKey == null && (ticketMenus.isNotEmpty()
                        || prepaidMenus.isNotEmpty() || payment.paidFund > 0.0 || payment.prepaidPrices.isNotEmpty())) {
            return@read call.exception("no-customer", "The customer does not exist.")
        }
        ticketMenus.firstOrNull { asMap(values[1])[it] == null }?.let { return@read call.exception("invalid-ticket", "No ticket menu $it.") }
        prepaidMenus.firstOrNull { asMap(values[2])[it] == null }?.let { return@read call.exception("invalid-prepaid", "No prepaid menu $it.") }
        payment.check(customer, prepaids)?.let { return@read call.exception(it, "The payment cannot be made.") }

        val now = nowSeconds()
        val at = req.num("manual_checkout_at") ?: now
        val employeeKey = call.str("employee_key")
        val ctx = Context(salonKey, customerKey, call.str("author_employee_key"), checkoutKey, salon.str("currency_code"), now)
        val update = LinkedHashMap<String, Any?>()
        val ticketKeys = HashMap<String, Boolean>()
        val prepaidKeys = HashMap<String, Boolean>()
        for (menuKey in ticketMenus) {
            val menu = asMap(asMap(values[1])[menuKey])
            val ticketKey = newKey(root.child("salon_customer_tickets").child(salonKey).child(customerKey!!))
            ticketKeys[ticketKey] = true
            update["salon_customer_tickets/$salonKey/$customerKey/$ticketKey"] = newTicket(menu, menuKey, salonKey, customerKey,
                    menu.int("ticket_max_count"), expiry(menu, now), now)
            update["ticket_logs/$ticketKey/${newKey(root.child("ticket_logs").child(ticketKey))}"] = hashMapOf(
                    "type" to "purchase", "ticket_key" to ticketKey, "checkout_key" to checkoutKey, "customer_key" to customerKey,
                    "author_employee_key" to ctx.authorKey, "changed_value_type" to "count",
                    "desc" to "${menu.str("name") ?: ""} ${signed(menu.dbl("ticket_max_count"))}", "created_at" to now)
        }
        for (menuKey in prepaidMenus) {
            val menu = asMap(asMap(values[2])[menuKey])
            val prepaidKey = newKey(root.child("salon_customer_prepaids").child(salonKey).child(customerKey!!))
            prepaidKeys[prepaidKey] = true
            update["salon_customer_prepaids/$salonKey/$customerKey/$prepaidKey"] = newPrepaid(menu, menuKey, salonKey, customerKey,
                    menu.dbl("prepaid_balance_price"), expiry(menu, now), now)
            update["prepaid_logs/$prepaidKey/${newKey(root.child("prepaid_logs").child(prepaidKey))}"] = hashMapOf(
                    "type" to "purchase", "prepaid_key" to prepaidKey, "balance_price" to menu.dbl("prepaid_balance_price"),
                    "checkout_key" to checkoutKey, "customer_key" to customerKey, "author_employee_key" to ctx.authorKey,
                    "changed_value_type" to "balance_price", "currency_code" to ctx.currencyCode,
                    "desc" to "${menu.str("name") ?: ""} ${signed(menu.dbl("prepaid_balance_price"))}", "created_at" to now)
        }
        val sale = hashMapOf<String, Any?>(
                "checkout_key" to checkoutKey, "salon_key" to salonKey, "employee_key" to (employeeKey ?: ""),
                "customer_key" to customerKey, "sale_at" to at, "created_at" to now, "annotation" to (call.str("annotation") ?: ""),
                "products" to products.associateWith { asMap(values[3])[it] },
                "ticket_menus" to ticketMenus.associateWith { asMap(values[1])[it] },
                "prepaid_menus" to prepaidMenus.associateWith { asMap(values[2])[it] },
                "sale_type_keys" to req["sale_type_keys"], "ticket_keys" to ticketKeys, "prepaid_keys" to prepaidKeys)
        for (path in listOfNotNull("sales/$saleKey", "salon_sales/$salonKey/$saleKey",
                employeeKey?.let { "employee_sales/$it/$saleKey" }, customerKey?.let { "customer_sales/$it/$saleKey" })) {
            update[path] = sale
        }
        val checkout = payment.checkout(req, salon, now)
        checkout["sale_key"] = saleKey
        checkout["sale_at"] = at
        update["salon_checkouts/$salonKey/$checkoutKey"] = checkout
        payment.use(update, ctx, customer, prepaids)

        val stats = Stats(Stats.zoneOf(salon))
        stats.sum(salonKey, employeeKey, at, "sale_checkout_count", 1.0)
        stats.sum(salonKey, employeeKey, at, "sale_checkout_price", payment.price)
        payment.stats(stats, ctx, employeeKey, at)
        call.write(mapOf(root to update, stat to stats.updates(values[4]))) {
            call.reply(mapOf("sale_key" to saleKey, "checkout_key" to checkoutKey))
        }
    }
}

/** Expiry of an asset bought from a menu: expired_in_month months (of 2629743 s) from now. */
internal fun expiry(menu: Map<String, Any?>, now: Double): Double? =
    menu.num("expired_in_month")?.takeIf { it > 0 }?.let { now + it * 2629743 }

internal fun newTicket(menu: Map<String, Any?>, menuKey: String, salonKey: String, customerKey: String, count: Int,
                       expiredAt: Double?, now: Double) = hashMapOf<String, Any?>(
        "name" to menu.str("name"), "menu_key" to menuKey, "salon_key" to salonKey, "customer_key" to customerKey,
        "max_count" to count, "init_max_count" to count, "expired_at" to expiredAt, "initial_price" to menu.dbl("price"),
        "service_duration" to menu.dbl("ticket_service_duration"), "desc" to menu.str("desc"), "create_at" to now, "update_at" to now)

internal fun newPrepaid(menu: Map<String, Any?>, menuKey: String, salonKey: String, customerKey: String, balance: Double,
                        expiredAt: Double?, now: Double) = hashMapOf<String, Any?>(
        "name" to (menu.str("name") ?: ""), "menu_key" to menuKey, "salon_key" to salonKey, "customer_key" to customerKey,
        "balance_price" to balance, "initial_balance_price" to balance, "price" to menu.dbl("price"), "expired_at" to expiredAt,
        "desc" to menu.str("desc"), "created_at" to now, "updated_at" to now)

/** Undoes a checkout: the record goes, the events lose checkout_key, fund/prepaids/tickets and sums go back. */
internal fun onCallDeleteCheckout(call: CallContext) {
    val salonKey = call.str("salon_key")
    val checkoutKey = call.str("checkout_key")
    if (salonKey == null || checkoutKey == null) {
        call.fail(FirebaseFunctionsException.Code.INVALID_ARGUMENT, "salon_key and checkout_key are required")
        return
    }
    deleteCheckout(call, salonKey, checkoutKey)
}

/** deleteEventCheckout: the checkout of an event ({salon_key, event_key}) is undone as above. */
internal fun deleteEventCheckout(call: CallContext) {
    val salonKey = call.str("salon_key")
    val eventKey = call.str("event_key")
    if (salonKey == null || eventKey == null) {
        call.fail(FirebaseFunctionsException.Code.INVALID_ARGUMENT, "salon_key and event_key are required")
        return
    }
    call.read(CallableServer.root().child("events").child(eventKey).child("checkout_key")) { values ->
        val checkoutKey = values[0] as? String ?: return@read call.exception("no-checkout", "The event has no checkout.")
        deleteCheckout(call, salonKey, checkoutKey)
    }
}

private fun deleteCheckout(call: CallContext, salonKey: String, checkoutKey: String) {
    val root = CallableServer.root()
    val stat = CallableServer.db("stat")
    call.read(root.child("salon_checkouts").child(salonKey).child(checkoutKey), root.child("salons").child(salonKey), stat) { first ->
        val checkout = asMap(first[0])
        if (checkout.isEmpty()) return@read call.exception("no-checkout", "The checkout does not exist.")
        val customerKey = checkout.str("customer_key")
        val eventKey = checkout.str("event_key")
        val saleKey = checkout.str("sale_key")
        call.read(root.child("events").child(eventKey ?: "-"), root.child("sales").child(saleKey ?: "-"),
                root.child("salon_customers").child(salonKey).child(customerKey ?: "-"),
                root.child("salon_customer_prepaids").child(salonKey).child(customerKey ?: "-"),
                root.child("salon_customer_tickets").child(salonKey).child(customerKey ?: "-")) { values ->
            val event = asMap(values[0])
            val sale = asMap(values[1])
            val customer = asMap(values[2])
            val now = nowSeconds()
            val update = LinkedHashMap<String, Any?>()
            update["salon_checkouts/$salonKey/$checkoutKey"] = null
            checkout.str("receipt_key")?.let { update["receipts/$it/is_removed_checkout"] = true }
            if (eventKey != null && event.isNotEmpty()) {
                for (mirror in listOfNotNull("events/$eventKey", "salon_events/$salonKey/$eventKey",
                        event.str("employee_key")?.let { "employee_events/$it/$eventKey" },
                        event.str("customer_key")?.let { "customer_events/$it/$eventKey" })) {
                    update["$mirror/checkout_key"] = null
                }
            }
            if (customerKey != null && customer.isNotEmpty()) {
                val fundChange = checkout.dbl("paid_fund") - checkout.dbl("reserve_fund")
                if (fundChange != 0.0) {
                    val fund = (customer.num("fund") ?: 0.0) + fundChange
                    update["salon_customers/$salonKey/$customerKey/fund"] = fund
                    update["fund_logs/$customerKey/${newKey(root.child("fund_logs").child(customerKey))}"] = hashMapOf(
                            "type" to "cancel_use", "fund" to fund, "changed_fund" to fundChange, "checkout_key" to checkoutKey,
                            "salon_key" to salonKey, "customer_key" to customerKey, "author_employee_key" to call.str("author_employee_key"),
                            "desc" to "checkout removed ${signed(fundChange)}", "created_at" to now)
                }
                for ((prepaidKey, amount) in asMap(checkout["paid_prepaid_prices"])) {
                    val prepaid = asMap(asMap(values[3])[prepaidKey])
                    if (prepaid.isEmpty()) continue
                    val balance = prepaid.dbl("balance_price") + abs((amount as Number).toDouble())
                    update["salon_customer_prepaids/$salonKey/$customerKey/$prepaidKey/balance_price"] = balance
                    update["prepaid_logs/$prepaidKey/${newKey(root.child("prepaid_logs").child(prepaidKey))}"] = hashMapOf(
                            "type" to "cancel_use", "prepaid_key" to prepaidKey, "balance_price" to balance, "checkout_key" to checkoutKey,
                            "customer_key" to customerKey, "desc" to "checkout removed ${signed(abs(amount.toDouble()))}", "created_at" to now)
                }
                for ((ticketKey, ticketValue) in asMap(values[4])) {
                    for ((usageKey, usage) in asMap(asMap(ticketValue)["event_usages"])) {
                        if (asMap(usage).str("checkout_key") == checkoutKey) {
                            update["salon_customer_tickets/$salonKey/$customerKey/$ticketKey/event_usages/$usageKey"] = null
                        }
                    }
                }
            }
            val stats = Stats(Stats.zoneOf(asMap(first[1])))
            val price = checkout.dbl("price")
            if (eventKey != null) {
                val employeeKey = event.str("employee_key")
                val at = event.dbl("begin_at")
                stats.sum(salonKey, employeeKey, at, "event_checkout_count", -1.0)
                stats.sum(salonKey, employeeKey, at, "event_checkout_price", -price)
                if (isActiveEvent(event)) stats.sum(salonKey, employeeKey, at, "uncheckout_event_price", eventValue(event))
                reverseRanks(stats, salonKey, employeeKey, at, checkout, price)
            } else {
                val employeeKey = sale.str("employee_key")
                val at = checkout.num("sale_at") ?: now
                stats.sum(salonKey, employeeKey, at, "sale_checkout_count", -1.0)
                stats.sum(salonKey, employeeKey, at, "sale_checkout_price", -price)
                reverseRanks(stats, salonKey, employeeKey, at, checkout, price)
            }
            call.write(mapOf(root to update, stat to stats.updates(first[2]))) {
                call.reply(mapOf("checkout_key" to checkoutKey))
            }
        }
    }
}

private fun reverseRanks(stats: Stats, salonKey: String, employeeKey: String?, at: Double, checkout: Map<String, Any?>, price: Double) {
    for ((key, value) in asMap(checkout["paid_types"])) {
        stats.rank(salonKey, employeeKey, at, "paid_type", asMap(value).str("payement_type_key") ?: key, -asMap(value).dbl("price"), -1)
    }
    stats.rank(salonKey, employeeKey, at, "customer_key", checkout.str("customer_key"), -price, -1)
    for (service in asMap(checkout["event_services"]).values.map { asMap(it) }) {
        val count = service.num("count")?.toInt() ?: 1
        stats.rank(salonKey, employeeKey, at, "service_type", service.str("service_type_key"), -service.dbl("price") * count, -count)
    }
}
