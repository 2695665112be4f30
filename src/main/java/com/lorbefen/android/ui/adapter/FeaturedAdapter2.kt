package com.lorbefen.android.ui.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorbefen.android.R
import com.lorbefen.android.model.Feed
import com.lorbefen.android.utils.FontWeight
import com.lorbefen.android.utils.TextStyler
import com.lorbefen.android.utils.ViewUtils
import com.lorbefen.android.utils.setSafeOnClickListener

/**
 * The feed list of FeedsActivity: one card per feed with its cover, title and description, in the
 * same card layout as the home tab's featured slider. Tapping a card opens the feed's
 * authenticated link, or else its web link.
 */
class FeaturedAdapter2(
    private var feeds: ArrayList<Feed>,
    private val onItemClickListener: OnItemClickListener,
    private val languageCode: String,
    private val activity: AppCompatActivity,
    private val requestManager: RequestManager
) : RecyclerView.Adapter<FeaturedAdapter2.FeedViewHolder>() {

    /**
     * Told after a card's link was opened; the default does nothing more.
     */
    interface OnItemClickListener {
        fun onFeedOpened(feed: Feed, position: Int) {}
    }

    fun setFeeds(feeds: ArrayList<Feed>) {
        this.feeds = feeds
    }

    override fun getItemCount(): Int {
        return feeds.size
    }

    override fun getItemId(position: Int): Long {
        return feeds[position].key?.hashCode()?.toLong() ?: position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_featured_rect, parent, false)
        return FeedViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        val feed = feeds[position]
        holder.titleText.text = feed.title ?: ""
        holder.descText.text = feed.desc ?: ""
        TextStyler(null, FontWeight.BOLD, holder.titleText)
        TextStyler(null, null, holder.descText)

        val cover = feed.cover_img_url?.full ?: feed.cover_img_url?.thumb
        if (cover != null) {
            holder.featuredImage.visibility = View.VISIBLE
            holder.progressBar?.visibility = View.VISIBLE
            requestManager.load(cover)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        holder.progressBar?.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        holder.progressBar?.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.featuredImage)
        } else {
            holder.featuredImage.visibility = View.GONE
            holder.progressBar?.visibility = View.GONE
        }

        holder.itemView.setSafeOnClickListener {
            val current = holder.adapterPosition
            if (current == RecyclerView.NO_POSITION) return@setSafeOnClickListener
            openFeed(feeds[current], current)
        }
    }

    private fun openFeed(feed: Feed, position: Int) {
        val authWebLink = feed.auth_web_link
        val path = feed.web_link?.path
        if (authWebLink != null) {
            ViewUtils.openAuthWebLink(activity, authWebLink)
        } else if (!path.isNullOrEmpty()) {
            ViewUtils.openWebLink(activity, feed.title ?: "", path)
        } else {
            return
        }
        onItemClickListener.onFeedOpened(feed, position)
    }

    class FeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val descText: TextView = itemView.findViewById(R.id.descText)
        val featuredImage: ImageView = itemView.findViewById(R.id.featuredImage)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.progressFeatured)
    }
}
