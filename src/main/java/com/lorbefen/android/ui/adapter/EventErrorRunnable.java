/*
 * Turns a notification row's event card into a dimmed removal placeholder. The adapter builds it
 * with the text to show and runs it on the UI thread. The text goes into the event name view,
 * centered. The date, menu and divider are hidden and the box drops to half opacity. A log line
 * then records the key, the event's begin time and the row position.
 */
package com.lorbefen.android.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Event;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.TextStyler;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

final class EventErrorRunnable implements Runnable {
    final NotificationAdapter.ViewHolder holder;
    /**
     * Read only inside run, so it shows whatever string the holder contains at that moment. The
     * adapter fills it before posting.
     */
    final Ref.ObjectRef text;
    final String key;
    final Event event;
    final int position;

    EventErrorRunnable(NotificationAdapter.ViewHolder holder, Ref.ObjectRef text, String key, Event event, int position) {
        this.holder = holder;
        this.text = text;
        this.key = key;
        this.event = event;
        this.position = position;
    }

    @Override
    public final void run() {
        this.holder.getEventNameView().setText((String) text.element);
        this.holder.getEventNameView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.holder.getDateView().setVisibility(View.GONE);
        this.holder.getMenuView().setVisibility(View.GONE);
        View eventBox = this.holder.getEventBox();
        Intrinsics.checkNotNullExpressionValue(eventBox, "holder.eventBox");
        View divider = eventBox.findViewById(R.id.divider);
        Intrinsics.checkNotNullExpressionValue(divider, "holder.eventBox.divider");
        divider.setVisibility(View.GONE);
        LinearLayout eventBoxLayout = this.holder.getEventBox();
        Intrinsics.checkNotNullExpressionValue(eventBoxLayout, "holder.eventBox");
        eventBoxLayout.setAlpha(0.5F);
        new TextStyler(null, null, this.holder.getEventNameView());
        LogUtils.Companion logger = LogUtils.Companion;
        Event loggedEvent = this.event;
        // Throws a NullPointerException when no event was passed, before the log message is built.
        Intrinsics.checkNotNull(loggedEvent);
        String message = "NotificationAdapter : getEventDataTask : doInBackground : " + key + " -> " + loggedEvent.getBegin_at() + " : Position :" + this.position;
        logger.log(message);
    }
}
