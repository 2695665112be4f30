package com.lorbefen.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Runs the app's screens as the user would reach them, on the in-memory Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val context: Context get() = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun resetBackend() {
        FirebaseDatabase.resetForTests()
        FirebaseAuth.getInstance().signOut()
        // ViewUtils keeps a process-wide "a popup is showing" flag per popup (lightStatusFlag for the language picker),
        // set while a popup that a test leaves open lives on; each test starts afresh.
        com.lorbefen.android.utils.ViewUtils::class.java.declaredFields.filter { it.name.endsWith("opupShowing") }.forEach { it.isAccessible = true; it.setBoolean(null, false) }
        com.lorbefen.android.utils.ViewUtils.lightStatusFlag = false
        // FileProvider keeps the roots of the first test's storage folders; each test has new ones.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // An installed app is signed; Robolectric's own package info has no signatures.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature(byteArrayOf(1)))
    }

    @After
    fun closeScreens() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Lets posted work (database callbacks, task listeners, animations) run for [millis]. */
    protected fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // Several listeners hand results to a plain Thread that posts back: wait for each once.
        val waited = HashSet<Thread>()
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val worker = Thread.getAllStackTraces().keys.firstOrNull { it.isAlive && it !in waited && it.name.matches(Regex("Thread-\\d+")) } ?: break
            waited.add(worker)
            worker.join(3000)
        }
        // A worker that ended before it was looked for has posted its result already.
        shadowOf(Looper.getMainLooper()).idle()
    }

    protected fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(context, cls)): T {
        val controller = Robolectric.buildActivity(cls, intent.setClass(context, cls))
        controllers.add(controller)
        controller.setup()
        idle()
        return controller.get()
    }

    /** [activity] paused and resumed again, as when a screen it started has closed. */
    protected fun reopen(activity: Activity) {
        controllers.first { it.get() === activity }.pause().resume()
        idle()
    }

    /** [activity] made again from its saved state, as on a rotation; returns the new one. */
    protected fun recreate(activity: Activity): Activity {
        val controller = controllers.first { it.get() === activity }
        controller.recreate()
        idle()
        return controller.get()
    }

    /** The screen that [from] started last, started the way Android would. */
    @Suppress("UNCHECKED_CAST")
    protected fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    protected fun signUp(email: String, password: String = "secret12"): String {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    protected fun write(path: String, value: Any?, url: String? = null) {
        (url?.let { FirebaseDatabase.getInstance(it) } ?: FirebaseDatabase.getInstance()).reference.child(path).setValue(value)
        idle()
    }

    protected fun read(path: String, url: String? = null): Any? {
        var value: Any? = null
        (url?.let { FirebaseDatabase.getInstance(it) } ?: FirebaseDatabase.getInstance()).reference.child(path)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
                override fun onCancelled(error: DatabaseError) {}
            })
        idle()
        return value
    }

    /**
     * Taps [view] as a user can: fails unless it is shown and at least 48 dp on its short side.
     * [settle] ms pass before (clicks are debounced) and after.
     */
    protected fun tap(view: View, settle: Long = 1100) {
        idle(settle)
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
        val shortSide = minOf(view.width, view.height) / view.resources.displayMetrics.density
        check(view.isShown) { "$name can't be tapped: it isn't shown" }
        check(shortSide >= 47.5f) { "$name can't be tapped: ${view.width}x${view.height} px, under 48 dp" }
        view.performClick()
        idle(settle)
    }

    /** [intent] as another screen receives it: parcelled, so its extras are copies (Robolectric hands over the same objects). */
    protected fun delivered(intent: Intent?): Intent? = intent?.let {
        val parcel = Parcel.obtain()
        it.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /** Draws [screen] as it shows (needs @GraphicsMode NATIVE) into target/[name].png. */
    protected fun picture(screen: Activity, name: String): File {
        idle(1000)
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/$name.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return png
    }

    /** The texts a user sees on [activity]'s screen. */
    protected fun visibleTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }
}
