/*
 * Binds a list of Feed items to cards in a CardSliderAdapter carousel: each card shows the feed's
 * title and description and an optional cover image loaded through Glide with a progress bar, and
 * it opens the feed's link when the image is tapped. onCreateViewHolder inflates the views once
 * per holder, FeaturedViewHolder looks them up by id, and each bindVH call fills them again. The
 * item list can be swapped with setItems, and FeaturedClickListener reads the list and the
 * activity back through getItems and getActivity when a card is tapped.
 */
package com.lorbefen.android.ui.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorbefen.android.R;
import com.lorbefen.android.model.Feed;
import com.lorbefen.android.model.ImageUrl;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.RoundedRelativeLayout;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.ArrayList;

public final class FeaturedAdapter extends com.github.islamkhsh.CardSliderAdapter<FeaturedAdapter.FeaturedViewHolder> {
    private ArrayList<Feed> items;
    private RequestManager glideRequestManager;
    private AppCompatActivity activity;

    /**
     * Derives the id from the hash code of the feed's key and uses 0 for feeds without a key, so
     * two keyless feeds share id 0.
     */
    @Override
    public long getItemId(int position) {
        String key = items.get(position).getKey();

        return  key != null ? (long)key.hashCode() : 0L;

    }

    @Override
    public void bindVH(FeaturedAdapter.FeaturedViewHolder holder, int position) {
        // The progress bar starts visible on every bind because a recycled holder may have hidden
        // it for an earlier feed that had no cover.
        ProgressBar progressBar = holder.getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        String title = ((Feed) items.get(position)).getTitle();
        ImageUrl coverImageUrl = ((Feed) items.get(position)).getCover_img_url();

        TextView title_text = holder.getTitleText();
        title_text.setText(title);
        TextView desc_text = holder.getDescText();
        String text = ((Feed) items.get(position)).getDesc();
        desc_text.setText(text != null?text:((Feed) items.get(position)).getDesc());
        LogUtils.INSTANCE.log("updateFeatured : " + title + " -> " + (coverImageUrl != null?coverImageUrl.getFull():null));
        Resources resources = activity.getResources();
        // When isLandscapeAllowed is true, the image height is capped at 300 dp, converted to
        // pixels for this activity's display.
        if (ViewUtils.isLandscapeAllowed(resources)) {
            ImageView featured_image = holder.getFeaturedImage();
            featured_image.setMaxHeight(ViewUtils.dpToPx(300, activity));
        }

        // The image visibility is set in both branches so that a recycled holder never keeps the
        // previous feed's state.
        if (coverImageUrl != null) {
            ImageView featured_image = holder.getFeaturedImage();
            featured_image.setVisibility(View.VISIBLE);
            ViewUtils.loadThumbnail(coverImageUrl, R.drawable.camefromios, glideRequestManager, holder.getFeaturedImage(), null, holder.getProgressBar());
        } else {
            ProgressBar progressFeatured = holder.getProgressBar();
            progressFeatured.setVisibility(View.GONE);
            ImageView featured_image = holder.getFeaturedImage();
            featured_image.setVisibility(View.GONE);
        }

        ImageView featured_image = holder.getFeaturedImage();
        // The listener captures this bind's title and position rather than the Feed itself, so the
        // link is looked up again at tap time.
        SafeClickKt.setSafeOnClickListener(featured_image,new FeaturedClickListener(title,this,position));
        TextView title_text_it = holder.getTitleText();
        FontWeight weight = FontWeight.BOLD;
        // The TextStyler instances are not stored, so any styling they apply happens in their
        // constructors: BOLD weight for the title and a null weight for the description.
        new TextStyler(null,weight,title_text_it);
        TextView desc_text_it = holder.getDescText();
        new TextStyler(null,null,desc_text_it);
        TextView title_text_shadow = holder.getTitleText();
        ViewUtils.applyShadowEffect(title_text_shadow);
        TextView desc_text_shadow = holder.getDescText();
        ViewUtils.applyShadowEffect(desc_text_shadow);
    }

    @Override
    public FeaturedAdapter.FeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured_rect, parent, false);
        return new FeaturedAdapter.FeaturedViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final ArrayList<Feed> getItems() {
        return this.items;
    }

    /**
     * Replacing the list does not notify the adapter, so callers must trigger a refresh themselves
     * for the slider to show the new items.
     */
    public final void setItems( ArrayList<Feed> items) {
        this.items = items;
    }

    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    public FeaturedAdapter( ArrayList<Feed> items,
                                 String languageCode,
                            AppCompatActivity activity,
                            RequestManager glideRequestManager) {
        super();
        this.items = items;
        this.activity = activity;
        this.glideRequestManager = glideRequestManager;
    }


    /**
     * Holds the card's title, description, image and progress bar views, found once by id when the
     * holder is created.
     */
    public final class FeaturedViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descText;
        private ImageView featuredImage;
        private ProgressBar progressBar;

        public final TextView getTitleText() {
            return this.titleText;
        }

        public final TextView getDescText() {
            return this.descText;
        }

        public final ImageView getFeaturedImage() {
            return this.featuredImage;
        }

        public final ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public FeaturedViewHolder( View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.titleText);
            this.descText = (TextView) itemView.findViewById(R.id.descText);
            this.featuredImage = (ImageView) itemView.findViewById(R.id.featuredImage);
            RoundedRelativeLayout featuredImageLayout = (RoundedRelativeLayout) itemView.findViewById(R.id.featuredImageLayout);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressFeatured);
        }
    }
}
