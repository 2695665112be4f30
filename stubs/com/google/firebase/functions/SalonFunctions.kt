// Part of the stand-in for Cloud Functions (firebase-functions), not served here: registerSalon,
// joinSalon, getCustomToken, onCallUpdateEmployeeExternalAlarm (activity database), onCallAppFeedList (the
// constant database's feeds), onCallWriteCampaignQueryLog (log database), onCallWriteVisitStamp and
// onCallSendPlusGuideAlimtalk.
package com.google.firebase.functions

import android.util.Base64
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONObject
import java.util.Calendar

/**
 * A new salon owned by the signed-in user: salon, setting and work hours, owner employee, membership.
 * It starts with one seat, the owner's (the app's Salon default); quests and licences add seats.
 */
internal fun registerSalon(call: CallContext) {
    val req = call.request
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    val name = call.str("name")
    if (uid == null) return call.fail(FirebaseFunctionsException.Code.UNAUTHENTICATED, "UNAUTHENTICATED")
    if (name == null) return call.exception("invalid-argument", "name is required.")
    val root = CallableServer.root()
    val system = CallableServer.db("constant").child("system")
    call.read(system.child("experts")) { values ->
        val now = nowSeconds()
        val salonKey = newKey(root.child("salons"))
        val employeeKey = newKey(root.child("salon_employees").child(salonKey))
        val offDays = asList(req["off_weekdays"]).map { it.toString() }
        val workhours = HashMap<String, Any?>()
        listOf("sun", "mon", "tue", "wed", "thu", "fri", "sat").forEachIndexed { index, day ->
            workhours[day] = hashMapOf("key" to day, "weekday" to index + Calendar.SUNDAY, "open_interval" to req.int("open_interval"),
                    "close_interval" to req.int("close_interval"), "is_day_off" to offDays.contains(day))
        }
        val experts = asList(req["expert_keys"]).map { it.toString() }.mapNotNull { key -> asMap(values[0])[key]?.let { key to it } }.toMap()
        val salon = hashMapOf<String, Any?>("owner_uid" to uid, "owner_employee_key" to employeeKey, "created_at" to now,
                "is_removed" to false, "experts" to experts, "max_employee_count" to 1,
                "setting" to hashMapOf("workhours" to workhours, "monthly_sales_goal" to req.num("monthly_sales_goal"), "updated_at" to now))
        for (field in listOf("name", "timezone_identifier", "currency_code", "language_code", "country_code", "address",
                "address_alter", "address_detail", "address_notice", "latitude", "longitude", "google_place_id", "created_via")) {
            salon[field] = req[field]
        }
        val image = if (call.str("owner_image_full") != null) hashMapOf("full" to req["owner_image_full"], "thumb" to req["owner_image_thumb"]) else null
        val employee = hashMapOf("name" to req["owner_name"], "phone" to req["owner_phone"], "uid" to uid, "is_manager" to true,
                "is_removed" to false, "image_url" to image, "salon_key" to salonKey, "created_at" to now)
        call.write(mapOf(
                root to mapOf("salons/$salonKey" to salon, "salon_employees/$salonKey/$employeeKey" to employee,
                        "user_employee_memberships/$uid/$employeeKey" to hashMapOf("salon_key" to salonKey, "employee_key" to employeeKey)),
                CallableServer.db("discover") to mapOf("join_salon_names/$salonKey" to name))) {
            call.reply(mapOf("salon_key" to salonKey, "employee_key" to employeeKey))
        }
    }
}

/** The signed-in user joins a salon as a (non-manager) employee while it has room: employee, membership. */
internal fun joinSalon(call: CallContext) {
    val req = call.request
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    val salonKey = call.str("salon_key")
    if (uid == null) return call.fail(FirebaseFunctionsException.Code.UNAUTHENTICATED, "UNAUTHENTICATED")
    if (salonKey == null) return call.exception("invalid-argument", "salon_key is required.")
    val root = CallableServer.root()
    call.read(root.child("salons").child(salonKey), root.child("salon_employees").child(salonKey)) { values ->
        val salon = asMap(values[0])
        if (salon.isEmpty() || salon.bool("is_removed")) return@read call.exception("not-found", "The salon does not exist.")
        val active = asMap(values[1]).values.map { asMap(it) }.filter { !it.bool("is_removed") }
        if (active.any { it.str("uid") == uid }) return@read call.exception("already-exists", "You are already a member of this salon.")
        // As the app counts: the active employees must be fewer than max_employee_count (1 when unset).
        if (active.size >= (salon.num("max_employee_count")?.toInt() ?: 1)) return@read call.exception("salon-full", "The salon has no room for another employee.")
        val employeeKey = newKey(root.child("salon_employees").child(salonKey))
        val image = if (call.str("employee_image_full") != null) hashMapOf("full" to req["employee_image_full"], "thumb" to req["employee_image_thumb"]) else null
        val employee = hashMapOf("name" to req["employee_name"], "phone" to req["employee_phone"], "uid" to uid, "is_manager" to false,
                "is_removed" to false, "image_url" to image, "salon_key" to salonKey, "created_at" to nowSeconds())
        call.write(mapOf(root to mapOf("salon_employees/$salonKey/$employeeKey" to employee,
                "user_employee_memberships/$uid/$employeeKey" to hashMapOf("salon_key" to salonKey, "employee_key" to employeeKey)))) {
            call.reply(mapOf("salon_key" to salonKey, "employee_key" to employeeKey))
        }
    }
}

/** A custom auth token (an unsigned JWT: the stand-in has no service key) for the signed-in user. */
internal fun getCustomToken(call: CallContext) {
    val uid = FirebaseAuth.getInstance().currentUser?.uid
    if (uid == null) {
        return call.reply(mapOf("exception" to true, "error" to mapOf("code" to "unauthenticated", "message" to "No signed-in user.")))
    }
    val now = System.currentTimeMillis() / 1000
    fun part(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    val token = part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." +
            part(JSONObject().put("uid", uid).put("iat", now).put("exp", now + 3600)) + "."
    call.reply(mapOf("custom_token" to token))
}

/** Stores the employee's consent for an outside channel (KakaoTalk alimtalk) in the activity database. */
internal fun onCallUpdateEmployeeExternalAlarm(call: CallContext) {
    val salonKey = call.str("salon_key")
    val employeeKey = call.str("employee_key")
    val channel = call.str("channel_type")
    if (salonKey == null || employeeKey == null || channel == null) {
        return call.exceptionWithData("invalid-argument", "salon_key, employee_key and channel_type are required.")
    }
    val activity = CallableServer.db("activity")
    val path = "employee_external_alarm_settings/$employeeKey/$channel"
    call.read(activity.child(path)) { values ->
        val now = nowSeconds()
        call.write(mapOf(activity to mapOf(path to hashMapOf("salon_key" to salonKey, "employee_key" to employeeKey,
                "external_channel_type" to channel, "is_agree_receive" to call.request.bool("is_agree"),
                "created_at" to (asMap(values[0]).num("created_at") ?: now), "updated_at" to now)))) {
            call.reply(mapOf("status" to "done"))
        }
    }
}

/** The feeds of the constant database for the device language and OS, oldest first: {feed_list}. */
internal fun onCallAppFeedList(call: CallContext) {
    val language = call.str("device_language_code")
    val os = call.str("os_type")
    call.read(CallableServer.db("constant").child("feeds").orderByKey()) { values ->
        val feeds = asMap(values[0]).toSortedMap().map { (key, value) -> HashMap(asMap(value)).also { it["key"] = key } }
                .filter { feed -> (feed.str("language_code") == null || feed.str("language_code") == language)
                        && (feed.str("os_type") == null || feed.str("os_type") == os) }
        call.reply(mapOf("feed_list" to feeds))
    }
}

/** Appends the campaign query to campaign_logs/{type} of the log database. */
internal fun onCallWriteCampaignQueryLog(call: CallContext) {
    val type = call.str("type") ?: return call.exception("invalid-argument", "type is required.")
    val log = CallableServer.db("log")
    call.write(mapOf(log to mapOf("campaign_logs/$type/${newKey(log.child("campaign_logs").child(type))}" to hashMapOf(
            "salon_key" to call.str("salon_key"), "employee_key" to call.str("employee_key"),
            "url_query_items" to call.request["url_query_items"], "created_at" to nowSeconds())))) {
        call.reply(mapOf("status" to "done"))
    }
}

/** Stamps today's visit for the salon, the employee and the signed-in user. */
internal fun onCallWriteVisitStamp(call: CallContext) {
    val salonKey = call.str("salon_key")
    val employeeKey = call.str("employee_key")
    if (salonKey == null || employeeKey == null) return call.exception("invalid-argument", "salon_key and employee_key are required.")
    val now = nowSeconds()
    val cal = Calendar.getInstance()
    val day = String.format(java.util.Locale.ROOT, "%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    val stamp = hashMapOf("salon_key" to salonKey, "employee_key" to employeeKey, "platform" to call.str("platform"), "created_at" to now)
    val update = linkedMapOf<String, Any?>("salon_visit_stamps/$salonKey/$day/$employeeKey" to stamp,
            "employee_visit_stamps/$employeeKey/$day" to stamp)
    FirebaseAuth.getInstance().currentUser?.uid?.let { update["admin_visit_stamps/$it/$day"] = stamp }
    call.write(mapOf(CallableServer.root() to update)) { call.reply(mapOf("status" to "done")) }
}

/**
 * Sends the KakaoTalk "plus friend" guide to the signed-in employee's phone. The stand-in has no
 * message gateway: it checks the salon's employee and their phone, as the sender needs them, and
 * answers. Its caller reads only whether the call succeeded, so each refusal fails the call.
 */
internal fun onCallSendPlusGuideAlimtalk(call: CallContext) {
    val salonKey = call.str("salon_key")
    val employeeKey = call.str("employee_key")
    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return call.fail(FirebaseFunctionsException.Code.UNAUTHENTICATED, "UNAUTHENTICATED")
    if (salonKey == null || employeeKey == null) return call.fail(FirebaseFunctionsException.Code.INVALID_ARGUMENT, "salon_key and employee_key are required.")
    call.read(CallableServer.root().child("salon_employees").child(salonKey).child(employeeKey)) { values ->
        val employee = asMap(values[0])
        if (employee.str("uid") != uid) return@read call.fail(FirebaseFunctionsException.Code.PERMISSION_DENIED, "Not this salon's employee.")
        val phone = employee.str("phone") ?: return@read call.fail(FirebaseFunctionsException.Code.FAILED_PRECONDITION, "The employee has no phone number.")
        call.reply(mapOf("status" to "done", "phone" to phone))
    }
}
