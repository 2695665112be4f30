/*
 * Shows the signed-in employee's notification feed as a paged list and returns the tapped event to
 * the caller. onCreate builds the adapter over the notifications list, wires the scroll and
 * toolbar listeners, clears the unread count and asks for the newest page. loadNotifications is
 * the only reader: isLoadingMore keeps reads from overlapping, isLastPage stops them once the feed
 * runs out, and each page is appended and announced to the adapter as a range. The public getters
 * and setLoadingMore give code outside the class access to the key, the adapter and the footer
 * spinner.
 */
package com.lorbefen.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorbefen.android.App
import com.lorbefen.android.R
import com.lorbefen.android.base.BaseActivity
import com.lorbefen.android.data.DataService
import com.lorbefen.android.data.FireModelConverter
import com.lorbefen.android.model.Event
import com.lorbefen.android.model.NotificationFeed
import com.lorbefen.android.ui.SalonMainActivity
import com.lorbefen.android.ui.adapter.NotificationAdapter
import com.lorbefen.android.utils.LogUtils
import com.lorbefen.android.utils.setSafeOnClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * The employee's notification feed, employee_notification_feeds/{employeeKey}, newest first and
 * read a page at a time as the list reaches its end. Tapping an entry returns its event to the
 * caller (request 223) as FROM_NOTIFICATION_EVENT with EVENT_KEY, so the calendar opens its day.
 */
class NotificationActivity : BaseActivity(), NotificationAdapter.ItemClickListener {

    /**
     * One row: the feed entry with its key, and the event it points to once that is read.
     */
    class NotificationItem(
        var feedPair: Pair<String, NotificationFeed>,
        var eventPair: Pair<String, Event>? = null
    )

    companion object {
        /**
         * The number of entries per read; a page with fewer entries than this marks the end of the
         * feed.
         */
        private const val PAGE_SIZE = 20
    }

    /**
     * Every row read so far, with the oldest at the end; the adapter holds this same list, so it
     * is only changed in place and then announced.
     */
    private val notifications = ArrayList<NotificationItem>()

    private lateinit var notificationAdapter: NotificationAdapter

    private var employeeKey = ""

    /**
     * True while a read is in flight, so further calls are dropped until it answers.
     */
    private var isLoadingMore = false

    // Set once a page comes back shorter than PAGE_SIZE: there is nothing older to read.
    private var isLastPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        val salonPair = App.getSalonPair()
        employeeKey = App.getEmployeePair().key

        notificationAdapter = NotificationAdapter(
            notifications, salonPair.salon, salonPair.key, employeeKey, this,
            Glide.with(this), this, this
        )
        // With stable ids, RecyclerView matches rows by id rather than by position when the data
        // changes.
        notificationAdapter.setHasStableIds(true)

        val list = findViewById<RecyclerView>(R.id.noti_list)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        list.adapter = notificationAdapter
        list.addOnScrollListener(ListScrollListener(this))
        // View.setOnScrollChangeListener exists only from API 23, so older devices get no toolbar
        // scroll listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            list.setOnScrollChangeListener(ToolbarScrollListener(this))
        }

        findViewById<ImageView>(R.id.backBtn).setSafeOnClickListener(FinishOnClick(this))
        findViewById<TextView>(R.id.toolbarTitle).setSafeOnClickListener(ScrollToTopOnClick(this))

        // Opening the feed counts as reading it.
        SalonMainActivity.setUnreadNotiCount(0)

        // A timestamp of 0.0 asks for the newest page.
        loadNotifications(getNotificationKey(), 0.0)
    }

    /**
     * The feed is kept per employee, so its key is the employee key.
     */
    fun getNotificationKey(): String {
        return employeeKey
    }

    fun getNotificationAdapter(): NotificationAdapter {
        return notificationAdapter
    }

    fun setLoadingMore(isLoading: Boolean) {
        // Once the last page is in, the spinner stays hidden even when asked to show.
        findViewById<ProgressBar>(R.id.progressBarTotal).visibility = if (isLoading && !isLastPage) View.VISIBLE else View.GONE
    }

    /**
     * Reads the page of entries older than lastTimestamp (0 for the newest page) and adds it at
     * the end of the list.
     */
    fun loadNotifications(key: String, lastTimestamp: Double) {
        // Calls made while a read is running, or after the feed has run out, do nothing.
        if (isLoadingMore || isLastPage) {
            return
        }
        val ref = DataService().employeeNotificationFeedsRef(key)
        // Without a ref nothing is read and the empty state is shown; isLoadingMore stays false.
        if (ref == null) {
            showEmpty()
            return
        }
        isLoadingMore = true
        // Entries are ordered by created_at ascending, and limitToLast takes the newest PAGE_SIZE
        // of them. For example, if the oldest entry shown has 1000.0, the next page reads up to
        // 999.999, so that entry is not read again.
        val query = if (lastTimestamp > 0) {
            ref.orderByChild("created_at").endAt(lastTimestamp - 0.001).limitToLast(PAGE_SIZE)
        } else {
            ref.orderByChild("created_at").limitToLast(PAGE_SIZE)
        }
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                LogUtils.log("NotificationActivity : loadNotifications : onCancelled : ${error.message}")
                // A failed read frees the loader but leaves isLastPage alone, so a later call can
                // try again.
                isLoadingMore = false
                setLoadingMore(false)
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val page = ArrayList<NotificationItem>()
                snapshot.children.forEach {
                    val feed = FireModelConverter.fromSnapshot(it, NotificationFeed::class.java)
                    val feedKey = it.key
                    // Entries that do not convert, or have no key, are left out of the page.
                    if (feed != null && feedKey != null) {
                        page.add(NotificationItem(Pair(feedKey, feed)))
                    }
                }
                // The query answers oldest first; the list shows newest first.
                page.reverse()
                // For example, if 20 were asked for and 7 came back, no older page exists.
                if (page.size < PAGE_SIZE) {
                    isLastPage = true
                }
                // Announcing only the new range redraws just the added rows; for example, with 20
                // rows already shown, 7 new ones insert at 20 with a count of 7.
                val start = notifications.size
                notifications.addAll(page)
                notificationAdapter.notifyItemRangeInserted(start, page.size)
                LogUtils.log("NotificationActivity : loadNotifications : ${page.size} more, ${notifications.size} in all")
                isLoadingMore = false
                setLoadingMore(false)
                // Runs after every page so the empty view goes away once any rows exist.
                showEmpty()
            }
        })
    }

    private fun showEmpty() {
        findViewById<View>(R.id.empty_layout).visibility = if (notifications.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onItemClick(paramView: View, pos: Int, event: Event, key: String) {
        LogUtils.log("NotificationActivity : onItemClick : $pos -> $key")
        val data = Intent()
        // The key travels next to the event so the caller can find it.
        data.putExtra("FROM_NOTIFICATION_EVENT", event)
        data.putExtra("EVENT_KEY", key)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
