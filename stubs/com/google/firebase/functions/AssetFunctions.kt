// Part of the stand-in for Cloud Functions (firebase-functions), not served here: the menu and
// customer-asset callables. Menus live at salon_ticket_menus|salon_prepaid_menus/{salon}/{menu};
// customer tickets and prepaids at salon_customer_tickets|salon_customer_prepaids/{salon}/{customer}
// /{key} with logs under ticket_logs|prepaid_logs/{key}; the fund is Customer.fund with logs under
// fund_logs/{customer}.
package com.google.firebase.functions

internal fun onCallWriteSalonTicketMenu(call: CallContext) = writeMenu(call, "salon_ticket_menus", "ticket_menu")

internal fun onCallWriteSalonPrepaidMenu(call: CallContext) = writeMenu(call, "salon_prepaid_menus", "prepaid_menu")

/** create / update writes the menu (delete removes it) and answers {<kind>_key}. */
private fun writeMenu(call: CallContext, node: String, kind: String) {
    val salonKey = call.str("salon_key")
    val menuKey = call.str("${kind}_key")
    val requestType = call.str("request_type")
    val menu = asMap(call.request[kind])
    if (salonKey == null || menuKey == null || requestType == null || requestType != "delete" && menu.isEmpty()) {
        return call.exception("invalid-argument", "salon_key, ${kind}_key, request_type and $kind are required.")
    }
    val root = CallableServer.root()
    val path = "$node/$salonKey/$menuKey"
    call.read(root.child(path)) { values ->
        val old = asMap(values[0])
        if (requestType != "create" && old.isEmpty()) return@read call.exception("no-menu", "The menu does not exist.")
        val now = nowSeconds()
        val value = if (requestType == "delete") null else menu.stored().also {
            it["salon_key"] = salonKey
            it["author_employee_key"] = call.str("author_employee_key")
            it["created_at"] = old.num("created_at") ?: now
            it["updated_at"] = now
        }
        call.write(mapOf(root to mapOf(path to value))) { call.reply(mapOf("${kind}_key" to menuKey)) }
    }
}

/** Sets Customer.fund to the given total and logs the change. */
internal fun onCallModifyFund(call: CallContext) {
    val salonKey = call.str("salon_key")
    val customerKey = call.str("customer_key")
    val fund = call.request.num("fund")
    if (salonKey == null || customerKey == null || fund == null) {
        return call.exception("invalid-argument", "salon_key, customer_key and fund are required.")
    }
    val root = CallableServer.root()
    call.read(root.child("salon_customers").child(salonKey).child(customerKey)) { values ->
        val customer = asMap(values[0])
        if (customer.isEmpty()) return@read call.exception("no-customer", "The customer does not exist.")
        val change = fund - (customer.num("fund") ?: 0.0)
        val logKey = newKey(root.child("fund_logs").child(customerKey))
        val now = nowSeconds()
        call.write(mapOf(root to mapOf(
                "salon_customers/$salonKey/$customerKey/fund" to fund,
                "fund_logs/$customerKey/$logKey" to hashMapOf("type" to "modify", "fund" to fund, "changed_fund" to change,
                        "salon_key" to salonKey, "customer_key" to customerKey, "author_employee_key" to call.str("author_employee_key"),
                        "desc" to (call.str("annotation") ?: signed(change)), "created_at" to now)))) {
            call.reply(mapOf("fund_log_key" to logKey))
        }
    }
}

/** update sets max_count / expired_at; delete marks the ticket removed. Answers {ticket_key, ticket_log_key}. */
internal fun onCallWriteTicket(call: CallContext) = writeAsset(call, "ticket", "salon_customer_tickets", "ticket_logs",
        listOf("max_count", "expired_at", "desc"), "update_at")

/** update sets balance_price / expired_at; delete marks the prepaid removed. Answers {prepaid_key, prepaid_log_key}. */
internal fun onCallWritePrepaid(call: CallContext) = writeAsset(call, "prepaid", "salon_customer_prepaids", "prepaid_logs",
        listOf("balance_price", "expired_at", "desc"), "updated_at")

private fun writeAsset(call: CallContext, kind: String, node: String, logNode: String, fields: List<String>, updatedAt: String) {
    val salonKey = call.str("salon_key")
    val customerKey = call.str("customer_key")
    val key = call.str("${kind}_key")
    val requestType = call.str("request_type")
    val asset = asMap(call.request[kind])
    if (salonKey == null || customerKey == null || key == null || requestType == null) {
        return call.exception("invalid-argument", "salon_key, customer_key, ${kind}_key and request_type are required.")
    }
    val root = CallableServer.root()
    val path = "$node/$salonKey/$customerKey/$key"
    call.read(root.child(path)) { values ->
        val old = asMap(values[0])
        if (old.isEmpty()) return@read call.exception("invalid-$kind", "The $kind does not exist.")
        if (old.str("removed_reason") != null) return@read call.exception("invalid-$kind", "The $kind is removed.")
        val now = nowSeconds()
        val annotation = call.str("annotation")
        val update = LinkedHashMap<String, Any?>()
        val log = hashMapOf<String, Any?>("type" to requestType, "${kind}_key" to key, "customer_key" to customerKey,
                "author_employee_key" to call.str("author_employee_key"), "reason_change" to annotation, "created_at" to now)
        if (requestType == "delete") {
            update["$path/removed_reason"] = annotation ?: "delete"
            log["desc"] = annotation ?: "delete"
        } else {
            val changed = fields.filter { asset.containsKey(it) && !sameValue(asset[it], old[it]) }
            for (field in changed) update["$path/$field"] = asset[field]
            log["changed_value_type"] = changed.joinToString(",")
            for (field in changed) log[field] = asset[field]
            log["desc"] = annotation ?: changed.joinToString(", ") { "$it: ${old[it]} -> ${asset[it]}" }
        }
        update["$path/$updatedAt"] = now
        val logKey = newKey(root.child(logNode).child(key))
        update["$logNode/$key/$logKey"] = log
        call.write(mapOf(root to update)) { call.reply(mapOf("${kind}_key" to key, "${kind}_log_key" to logKey)) }
    }
}

/** A new customer ticket from a ticket menu; answers {ticket_key}. */
internal fun onCallGrantTicket(call: CallContext) {
    val req = call.request
    grant(call, "salon_ticket_menus", "ticket_menu_key") { root, salonKey, customerKey, menuKey, menu, now ->
        val ticketKey = newKey(root.child("salon_customer_tickets").child(salonKey).child(customerKey))
        val count = req.num("max_count")?.toInt() ?: menu.int("ticket_max_count")
        mapOf("salon_customer_tickets/$salonKey/$customerKey/$ticketKey" to
                newTicket(menu, menuKey, salonKey, customerKey, count, req.num("expired_at") ?: expiry(menu, now), now),
                "ticket_logs/$ticketKey/${newKey(root.child("ticket_logs").child(ticketKey))}" to hashMapOf(
                        "type" to "grant", "ticket_key" to ticketKey, "customer_key" to customerKey,
                        "author_employee_key" to call.str("author_employee_key"), "changed_value_type" to "count",
                        "reason_change" to call.str("annotation"),
                        "desc" to (call.str("annotation") ?: "${menu.str("name") ?: ""} ${signed(count.toDouble())}"), "created_at" to now)
        ) to mapOf("ticket_key" to ticketKey)
    }
}

/** A new customer prepaid from a prepaid menu, with the given balance; answers {prepaid_key}. */
internal fun onCallGrantPrepaid(call: CallContext) {
    val req = call.request
    grant(call, "salon_prepaid_menus", "prepaid_menu_key") { root, salonKey, customerKey, menuKey, menu, now ->
        val prepaidKey = newKey(root.child("salon_customer_prepaids").child(salonKey).child(customerKey))
        val balance = req.num("balance_price") ?: menu.dbl("prepaid_balance_price")
        mapOf("salon_customer_prepaids/$salonKey/$customerKey/$prepaidKey" to
                newPrepaid(menu, menuKey, salonKey, customerKey, balance, req.num("expired_at") ?: expiry(menu, now), now),
                "prepaid_logs/$prepaidKey/${newKey(root.child("prepaid_logs").child(prepaidKey))}" to hashMapOf(
                        "type" to "grant", "prepaid_key" to prepaidKey, "customer_key" to customerKey, "balance_price" to balance,
                        "author_employee_key" to call.str("author_employee_key"), "changed_value_type" to "balance_price",
                        "reason_change" to call.str("annotation"),
                        "desc" to (call.str("annotation") ?: "${menu.str("name") ?: ""} ${signed(balance)}"), "created_at" to now)
        ) to mapOf("prepaid_key" to prepaidKey)
    }
}

private fun grant(call: CallContext, menuNode: String, menuKeyName: String,
                  make: (root: com.google.firebase.database.DatabaseReference, salonKey: String, customerKey: String, menuKey: String,
                         menu: Map<String, Any?>, now: Double) -> Pair<Map<String, Any?>, Map<String, Any?>>) {
    val salonKey = call.str("salon_key")
    val customerKey = call.str("customer_key")
    val menuKey = call.str(menuKeyName)
    if (salonKey == null || customerKey == null || menuKey == null) {
        return call.exception("invalid-argument", "salon_key, customer_key and $menuKeyName are required.")
    }
    val root = CallableServer.root()
    call.read(root.child(menuNode).child(salonKey).child(menuKey), root.child("salon_customers").child(salonKey).child(customerKey)) { values ->
        val menu = asMap(values[0])
        if (menu.isEmpty()) return@read call.exception("invalid-menu", "The menu does not exist.")
        if (asMap(values[1]).isEmpty()) return@read call.exception("no-customer", "The customer does not exist.")
        val (update, answer) = make(root, salonKey, customerKey, menuKey, menu, nowSeconds())
        call.write(mapOf(root to update)) { call.reply(answer) }
    }
}

/** Equal as stored values: numbers by value (the database gives Long/Double, requests Int/Double). */
private fun sameValue(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b
