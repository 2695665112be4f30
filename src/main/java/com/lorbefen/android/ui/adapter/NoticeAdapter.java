/*
 * Shows a list of WebLink notices in a RecyclerView, one item_notice row each with a title and a
 * relative time. onCreateViewHolder inflates the row, and NoticeViewHolder looks up its two
 * TextViews. onBindViewHolder picks the title and path for languageCode, falling back to the
 * unlocalized values, formats created_at and attaches a NoticeClickListener. That listener reads
 * the stored activity through getActivity when it opens the chosen link.
 */
package com.lorbefen.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbefen.android.R;
import com.lorbefen.android.model.WebLink;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Map;

public final class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    /**
     * The caller's list is stored by reference, so items added to it show up here once the adapter
     * is notified.
     */
    @NotNull
    private ArrayList<WebLink> items;

    @NotNull
    private ItemClickListener itemClickListener;

    /**
     * Key used to look up each item's localized title and path maps.
     */
    @NotNull
    private String languageCode;

    @NotNull
    private AppCompatActivity activity;

    public NoticeAdapter(@NotNull ArrayList<WebLink> items, @NotNull ItemClickListener onItemClickListner, @NotNull String languageCode, @NotNull AppCompatActivity activity) {

        this.items = items;
        this.itemClickListener = onItemClickListner;
        this.languageCode = languageCode;
        this.activity = activity;
        new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the String hash of the item key, so equal keys give equal ids; for example key
        // "a" gives 97. A null key gives 0.
        String speechId = this.items.get(i).getKey();
        return speechId != null ? (long) speechId.hashCode() : 0;
    }

    @NotNull
    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(@NotNull NoticeViewHolder noticeViewHolder, int i) {
        // The localized title map may be absent, and a map with no entry for languageCode also
        // falls back to getTitle.
        Map<String, String> map = this.items.get(i).getLocalized_title();
        String title = map != null ? map.get(this.languageCode) : null;
        if (title == null) {
            title = this.items.get(i).getTitle();
        }
        // The path falls back to getPath when the localized map has no entry for languageCode.
        String path = this.items.get(i).getLocalized_path().get(this.languageCode);
        if (path == null) {
            path = this.items.get(i).getPath();
        }
        TextView textView = noticeViewHolder.getTitleText();
        textView.setText(title);
        TextView textView2 = noticeViewHolder.getTimeText();
        Clock dateFormatter2 = new Clock();
        Double created_at = this.items.get(i).getCreated_at();
        // created_at is scaled by 1000 and truncated to a long before formatting, so 1.5 becomes
        // 1500. A null value passes 0.
        textView2.setText(dateFormatter2.getRelativeTimeText(created_at != null ? (long) (created_at.doubleValue() * 1000) : 0, false, noticeViewHolder.itemView.getContext()));
        TextView textView3 = noticeViewHolder.getTitleText();
        TextView textView4 = noticeViewHolder.getTimeText();
        TextStyler textStyler = new TextStyler(null, null, textView3);
        TextStyler textStyler2 = new TextStyler(null, null, textView4);
        // The listener captures the title and path resolved here, so each rebind of the row
        // replaces them with the values of the newly bound item.
        SafeClickKt.setSafeOnClickListener(noticeViewHolder.itemView, new NoticeClickListener(title, path, this, i, noticeViewHolder));
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        return new NoticeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notice, viewGroup, false));
    }


    public interface ItemClickListener {
    }

    public final class NoticeViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        private TextView timeText;

        @Nullable
        private TextView titleText;

        /**
         * Both views are looked up once per inflated row and reused on every rebind.
         */
        public NoticeViewHolder(@NotNull View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.notice_title_text);
            this.timeText = (TextView) view.findViewById(R.id.notice_time_text);
        }

        @Nullable
        public final TextView getTimeText() {
            return this.timeText;
        }

        @Nullable
        public final TextView getTitleText() {
            return this.titleText;
        }
    }
}
