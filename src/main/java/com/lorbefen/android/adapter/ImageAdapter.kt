/*
 * Shows a list of images in a RecyclerView: position 0 is always an add tile, and every later
 * position shows the image for a Uri or ImageUrl item. onCreateViewHolder picks one of two layouts
 * from the view type that getItemViewType returns. onBindViewHolder loads the image with Glide
 * through the shared request manager and routes taps to the OnImageActionListener. Because items
 * is public and mutable, the image click handlers read the holder's current adapter position and
 * check it against the list size before indexing.
 */
package com.lorbefen.android.adapter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lorbefen.android.R
import com.lorbefen.android.model.ImageUrl
import com.lorbefen.android.utils.setSafeOnClickListener

class ImageAdapter(
        items: ArrayList<Any>,
        onItemClickListner: OnImageActionListener,
        private val requestManager: RequestManager,
        context: Context
) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    /**
     * Holds mixed values; only Uri and ImageUrl entries get an image load, a stable id and image
     * click data.
     */
    var items: ArrayList<Any>
    private val glideManager: RequestManager
    val listener: OnImageActionListener
    /**
     * Set to 1 in init; any other view type inflates item_img.
     */
    private val plusViewType: Int
    private val imageViewType: Int

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val recyclerView = parent as RecyclerView
        return if (viewType == plusViewType) {
            val view = LayoutInflater.from(recyclerView.context).inflate(R.layout.item_img_plus, parent, false)

            ImageViewHolder(view)
        } else {
            val view = LayoutInflater.from(recyclerView.context).inflate(R.layout.item_img, parent, false)

            ImageViewHolder(view)
        }
    }

    /**
     * Joins the item's key (or the Uri string) with the position and hashes the result, so
     * ImageUrl key "a" at position 3 hashes "a_3"; the same item at another position gets a
     * different id, and any other item type gets 0.
     */
    override fun getItemId(position: Int) = when {
        items[position] is ImageUrl -> "${(items[position] as ImageUrl).key}_$position".hashCode().toLong()
        items[position] is Uri -> "${items[position] as Uri}_$position".hashCode().toLong()
        else -> 0L
    }

    // The first position is always the "add" item.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) plusViewType else imageViewType
    }

    fun getRequestManager(): RequestManager {
        return glideManager
    }

    /**
     * The add lambda captures the bound position; the item and image click lambdas read the
     * holder's current position at click time.
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {

        val imageView = holder.imageView
        val constraintLayout: ConstraintLayout? = holder.constraintLayout
        val relativeLayout: RelativeLayout? = holder.relativeLayout
        var listners: (View) -> Unit

        // The add tile needs only the container; if its layout has no imageLayout view, no
        // listener is set.
        if (holder.itemViewType == plusViewType) {
            if (constraintLayout == null) {
                return
            }

            // Captures the position from bind time, which is 0 for the add tile.
            listners = {
                listener.onAddClicked(position)
            }

        } else {
            // Clipping needs API 21 and makes the image follow its background's outline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && imageView != null) {
                imageView.clipToOutline = true
            }

            // The same rounded drawable is shown while loading and on error.
            val requestOptions = RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.bg_round)
                    .error(R.drawable.bg_round)

            when {
                items[position] is Uri -> {
                    // The load is posted to the view's queue, so it runs after the current layout
                    // pass, and items[position] is read when the runnable runs.
                    imageView.post {
                        getRequestManager().load(items[position] as Uri)
                                .apply(requestOptions)
                                .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                                .into(imageView)
                    }
                }
                items[position] is ImageUrl -> {
                    imageView.post {
                        getRequestManager().load((items[position] as ImageUrl).thumb)
                                .apply(requestOptions)
                                .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                                .into(imageView)
                    }
                }
            }

            // Returns before any click listener is attached.
            if (position >= items.size) {
                return
            }

            if (relativeLayout != null) {
                // onItemClicked gets null for a Uri item and the ImageUrl otherwise.
                relativeLayout.setSafeOnClickListener click@{
                    val pos = holder.adapterPosition
                    if (pos == RecyclerView.NO_POSITION || pos >= items.size) return@click
                    listener.onItemClicked(pos,
                            relativeLayout,
                            if (items[pos] is Uri) null else items[pos] as ImageUrl)
                }
            }

            if (constraintLayout == null) {
                return
            }

            // For a Uri item the url argument is an empty string and the Uri is passed; for an
            // ImageUrl item its thumb is passed and the Uri is null.
            listners = click@{
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION || pos >= items.size) return@click
                if (items[pos] is Uri) {
                    listener.onImageClicked(pos, imageView, "", items[pos] as Uri)
                } else {
                    listener.onImageClicked(pos, imageView, (items[pos] as ImageUrl).thumb, null)
                }
            }

        }

        // Both branches return early when constraintLayout is null, so it is non-null here.
        constraintLayout.setSafeOnClickListener(listners)
    }

    /**
     * Both layouts share this holder; the container views are nullable because findViewById
     * returns null when a layout lacks that id.
     */
    inner class ImageViewHolder : RecyclerView.ViewHolder {

        val imageView: ImageView
        val constraintLayout: ConstraintLayout?
        val relativeLayout: RelativeLayout?

        constructor(v: View) : super(v) {

            imageView = v.findViewById(R.id.image)
            constraintLayout = v.findViewById(R.id.imageLayout)
            relativeLayout = v.findViewById(R.id.itemLayout)
        }

    }

    /**
     * Callbacks for item, image and add taps; all three receive the adapter position.
     */
    interface OnImageActionListener {
        fun onItemClicked(position: Int, view: View, imageUrl: ImageUrl?)
        fun onImageClicked(position: Int, imageView: View, url: String?, uri: Uri?)
        fun onAddClicked(position: Int)
    }

    /**
     * Fills the properties declared without initializers and fixes the two view-type values.
     */
    init {
        this.items = items
        this.listener = onItemClickListner
        this.glideManager = requestManager
        this.plusViewType = 1
        this.imageViewType = 2
    }
}
