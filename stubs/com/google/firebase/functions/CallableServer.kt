// Part of the stand-in for Cloud Functions (firebase-functions), not served here: the in-process
// "server" that runs a callable by name. It encodes the data as the library does (JSON types only),
// runs the handler on the main looper against the FirebaseDatabase stand-in, and decodes the answer
// as JSON would. An unknown name fails with NOT_FOUND. Helpers shared by the handlers (reads,
// multi-path writes, the databases by name, plain-value accessors) are here too.
package com.google.firebase.functions

import android.app.ActivityThread
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

internal object CallableServer {
    private val handlers: Map<String, (CallContext) -> Unit> = mapOf(
        "eventCheckout" to ::eventCheckout,
        "onCallSaleCheckout" to ::onCallSaleCheckout,
        "onCallDeleteCheckout" to ::onCallDeleteCheckout,
        "deleteEventCheckout" to ::deleteEventCheckout,
        "onCallWriteEvent" to ::onCallWriteEvent,
        "deleteEvent" to ::deleteEvent,
        "getDayTimetables" to ::getDayTimetables,
        "onCallWriteSalonTicketMenu" to ::onCallWriteSalonTicketMenu,
        "onCallWriteSalonPrepaidMenu" to ::onCallWriteSalonPrepaidMenu,
        "onCallModifyFund" to ::onCallModifyFund,
        "onCallWriteTicket" to ::onCallWriteTicket,
        "onCallWritePrepaid" to ::onCallWritePrepaid,
        "onCallGrantTicket" to ::onCallGrantTicket,
        "onCallGrantPrepaid" to ::onCallGrantPrepaid,
        "onCallUpdateEmployeeExternalAlarm" to ::onCallUpdateEmployeeExternalAlarm,
        "onCallAppFeedList" to ::onCallAppFeedList,
        "onCallWriteCampaignQueryLog" to ::onCallWriteCampaignQueryLog,
        "onCallWriteVisitStamp" to ::onCallWriteVisitStamp,
        "onCallSendPlusGuideAlimtalk" to ::onCallSendPlusGuideAlimtalk,
        "getCustomToken" to ::getCustomToken,
        "registerSalon" to ::registerSalon,
        "joinSalon" to ::joinSalon
    )

    /**
     * No deadline is applied here, unlike the library's callable, which fails with
     * DEADLINE_EXCEEDED once its default timeout of 70 seconds has passed without an answer.
     */
    fun call(name: String, data: Any?): Task<HttpsCallableResult> {
        val source = TaskCompletionSource<HttpsCallableResult>()
        val request: Any?
        try {
            request = encode(data)
        } catch (e: IllegalArgumentException) {
            source.setException(e)
            return source.task
        }
        Handler(Looper.getMainLooper()).post {
            val handler = handlers[name]
            val call = CallContext(source, request)
            if (handler == null) {
                call.fail(FirebaseFunctionsException.Code.NOT_FOUND, "NOT_FOUND")
                return@post
            }
            try {
                handler(call)
            } catch (e: Exception) {
                call.fail(FirebaseFunctionsException.Code.INTERNAL, "INTERNAL: $e")
            }
        }
        return source.task
    }

    /** The data as the library sends it: only JSON values, else IllegalArgumentException. */
    private fun encode(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Number -> value
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { map ->
            value.forEach { (k, v) -> map[k as? String ?: throw IllegalArgumentException("Object keys must be strings.")] = encode(v) }
        }
        is List<*> -> ArrayList(value.map { encode(it) })
        is Array<*> -> ArrayList(value.map { encode(it) })
        is JSONObject -> LinkedHashMap<String, Any?>().also { map ->
            value.keys().forEach { k -> map[k] = encode(value.opt(k).takeUnless { it == JSONObject.NULL }) }
        }
        is JSONArray -> ArrayList((0 until value.length()).map { encode(value.opt(it).takeUnless { it == JSONObject.NULL }) })
        else -> throw IllegalArgumentException("Object cannot be encoded in JSON: $value")
    }

    /** The answer as the library decodes the JSON: HashMap, ArrayList, Integer/Long/Double. */
    fun decode(value: Any?): Any? = when (value) {
        is Map<*, *> -> HashMap<String, Any?>().also { map -> value.forEach { (k, v) -> if (v != null) map[k as String] = decode(v) } }
        is List<*> -> ArrayList(value.map { decode(it) })
        is Number -> {
            val d = value.toDouble()
            when {
                d != Math.rint(d) || value is Double && d.isInfinite() -> d
                d >= Int.MIN_VALUE && d <= Int.MAX_VALUE -> d.toInt()
                else -> d.toLong()
            }
        }
        else -> value
    }

    /** Dev builds (versionName with ".dev", as App.isDevBuild) use the dev project's databases. */
    private fun projectPrefix(): String {
        val app = ActivityThread.currentApplication() ?: return "sample-prod-"
        val versionName = try {
            app.packageManager.getPackageInfo(app.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        return if (versionName?.lowercase(Locale.ROOT)?.contains(".dev") == true) "sample-dev-" else "sample-prod-"
    }

    /** The default database's root. */
    fun root(): DatabaseReference = FirebaseDatabase.getInstance().reference

    /** The root of a secondary database (constant, discover, stat, activity, log, ...). */
    fun db(name: String): DatabaseReference =
        FirebaseDatabase.getInstance("https://" + projectPrefix() + name + ".firebaseio.example/").reference
}

/** One running call: its request, and the ways to answer it. */
internal class CallContext(
    private val source: TaskCompletionSource<HttpsCallableResult>,
    val data: Any?
) {
    val request: Map<String, Any?> = asMap(data)

    fun str(key: String): String? = (request[key] as? String)?.takeIf { it.isNotEmpty() }

    fun reply(result: Any?) {
        if (!source.task.isComplete) source.setResult(HttpsCallableResult(CallableServer.decode(result)))
    }

    /** A logical failure the app reads from a successful answer: {exception: {type, msg}}. */
    fun exception(type: String, msg: String) {
        reply(mapOf("exception" to mapOf("type" to type, "msg" to msg)))
    }

    /** The same failure for the callers that read it under "data" ({exception, data: {type, msg}}). */
    fun exceptionWithData(type: String, msg: String) {
        val detail = mapOf("type" to type, "msg" to msg)
        reply(mapOf("exception" to detail, "data" to detail))
    }

    fun fail(code: FirebaseFunctionsException.Code, message: String) {
        source.trySetFailure(FirebaseFunctionsException(message, code, null))
    }

    private fun TaskCompletionSource<HttpsCallableResult>.trySetFailure(e: Exception) {
        if (!task.isComplete) setException(e)
    }

    /** Reads the queries once each, then hands their values (getValue()) over in the same order. */
    fun read(vararg queries: Query, then: (List<Any?>) -> Unit) {
        if (queries.isEmpty()) {
            then(emptyList())
            return
        }
        val values = arrayOfNulls<Any?>(queries.size)
        var left = queries.size
        var failed = false
        queries.forEachIndexed { index, query ->
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    values[index] = snapshot.value
                    left--
                    if (left == 0 && !failed) guarded { then(values.toList()) }
                }

                override fun onCancelled(error: DatabaseError) {
                    if (!failed) {
                        failed = true
                        fail(FirebaseFunctionsException.Code.INTERNAL, error.message)
                    }
                }
            })
        }
    }

    /** Writes each database's multi-path update in one change, then continues. */
    fun write(updates: Map<DatabaseReference, Map<String, Any?>>, then: () -> Unit) {
        val pending = updates.filterValues { it.isNotEmpty() }
        if (pending.isEmpty()) {
            then()
            return
        }
        var left = pending.size
        var failed = false
        pending.forEach { (root, update) ->
            root.updateChildren(update).addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    if (!failed) {
                        failed = true
                        fail(FirebaseFunctionsException.Code.INTERNAL, "INTERNAL: ${task.exception}")
                    }
                    return@OnCompleteListener
                }
                left--
                if (left == 0 && !failed) guarded { then() }
            })
        }
    }

    /** Runs a step of the handler; an exception thrown in it fails the call as the server would. */
    fun guarded(step: () -> Unit) {
        try {
            step()
        } catch (e: Exception) {
            fail(FirebaseFunctionsException.Code.INTERNAL, "INTERNAL: $e")
        }
    }
}

// Plain-value accessors for request data and database values (maps, lists, numbers).

@Suppress("UNCHECKED_CAST")
internal fun asMap(value: Any?): Map<String, Any?> = when (value) {
    is Map<*, *> -> value as Map<String, Any?>
    is List<*> -> value.withIndex().filter { it.value != null }.associate { it.index.toString() to it.value }
    else -> emptyMap()
}

internal fun asList(value: Any?): List<Any?> = when (value) {
    is List<*> -> value.filterNotNull()
    is Map<*, *> -> value.values.filterNotNull()
    else -> emptyList()
}

internal fun Map<String, Any?>.map(key: String): Map<String, Any?> = asMap(this[key])

internal fun Map<String, Any?>.str(key: String): String? = (this[key] as? String)?.takeIf { it.isNotEmpty() }

internal fun Map<String, Any?>.num(key: String): Double? = (this[key] as? Number)?.toDouble()

internal fun Map<String, Any?>.dbl(key: String): Double = num(key) ?: 0.0

internal fun Map<String, Any?>.int(key: String): Int = num(key)?.toInt() ?: 0

internal fun Map<String, Any?>.bool(key: String): Boolean = this[key] as? Boolean ?: false

/** A model map as stored: the node key is the path's last segment, not a field. */
internal fun Map<String, Any?>.stored(): HashMap<String, Any?> = HashMap(this).also { it.remove("key") }

/** Now, in epoch seconds, as the app stores times. */
internal fun nowSeconds(): Double = (System.currentTimeMillis() / 1000).toDouble()

/** A new push key under a reference, as the database client makes them. */
internal fun newKey(ref: DatabaseReference): String = ref.push().key!!
