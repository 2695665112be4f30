/*
 * Shows the events of one selected calendar day as rows with a start time, a customer name and
 * service names. Each row sits on a bar whose tint marks break time, who booked the event, or a
 * cancellation. Colors are resolved once in the constructor. onBindViewHolder falls back to a
 * blank event or customer when the list or an entry is null, then fills and tints the row. A tap
 * hands the listener the row's event box, the source view, the position, the event, the selected
 * day, the swipe dialog and the popup callback, all stored from the constructor. Item ids come
 * from the hash of each event's key.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorbefen.android.R;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.model.Employee;
import com.lorbefen.android.model.Event;
import com.lorbefen.android.model.FireModel;
import com.lorbefen.android.monthview.model.CalendarDay;
import com.lorbefen.android.utils.BackgroundTinter;
import com.lorbefen.android.utils.CheckoutHelper;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.EventPopup;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.weekview.WeekViewEvent;
import com.lorbefen.android.widget.SwipeDismissDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import kotlin.Unit;

public final class DayEventAdapter extends RecyclerView.Adapter<DayEventAdapter.EventViewHolder> {
   /**
    * May be null; getItemCount then reports 0.
    */
   private List<? extends WeekViewEvent> events;
   private CalendarDay selectedDay;
   private DayEventAdapter.EventClickListener listener;
   private AppCompatActivity activity;
   private SwipeDismissDialog swipeDismissDialog;
   private View sourceView;
   private EventPopup.PopupCallback popupCallback;
   /**
    * Color ints are resolved from resources once in the constructor instead of on every bind.
    */
   private int eventByCancelColor;
   private int purpleColor;
   private int skyblueColor;
   private int grayColor;

   public DayEventAdapter(List<? extends WeekViewEvent> events,
                          CalendarDay day,
                          Employee employee,
                          EventClickListener onItemClickListner,
                          Context context,
                          AppCompatActivity activity,
                          RequestManager requestManager,
                          SwipeDismissDialog swipeDismissDialog,
                          View sourceView,
                          EventPopup.PopupCallback popupCallback) {

      super();

      this.events = events;
      this.selectedDay = day;
      this.listener = onItemClickListner;
      this.activity = activity;
      this.swipeDismissDialog = swipeDismissDialog;
      this.sourceView = sourceView;
      this.popupCallback = popupCallback;
      this.eventByCancelColor = ContextCompat.getColor(activity, R.color.eventByCancel);
      this.purpleColor = ContextCompat.getColor(this.activity, R.color.calendarEventCellPurpleSmall);
      this.skyblueColor = ContextCompat.getColor(this.activity, R.color.calendarEventCellSkyblueSmall);
      this.grayColor = ContextCompat.getColor(this.activity, R.color.calendarEventCellGraySmall);
   }

   @Override
   public int getItemCount() {
      List<? extends WeekViewEvent> events = this.events;
      return events != null ? events.size() : 0;
   }

   @Override
   public long getItemId(int position) {
      List<? extends WeekViewEvent> events = this.events;
      WeekViewEvent event;
      FireModel model;
      String key;
      // Any null along the chain events, event, model and key yields the fixed string "loadfail",
      // so every such row gets the same id. Otherwise the id is the key's String hash widened to
      // long.
      if (events == null || (event = events.get(position)) == null || (model = event.getEvent()) == null || (key = model.getKey()) == null) {
         key = "loadfail";
      }
      return key.hashCode();
   }

   public final CalendarDay getSelectedDay() {
      return this.selectedDay;
   }

   public final DayEventAdapter.EventClickListener getListener() {
      return this.listener;
   }

   public final EventPopup.PopupCallback getPopupCallback() {
      return this.popupCallback;
   }

   public final View getSourceView() {
      return this.sourceView;
   }

   public final SwipeDismissDialog getSwipeDismissDialog() {
      return this.swipeDismissDialog;
   }

   @Override
   public void onBindViewHolder(EventViewHolder holder, int position) {
      List<? extends WeekViewEvent> events = this.events;
      WeekViewEvent eventItem;
      if (events == null || (eventItem = events.get(position)) == null) {
         eventItem = new WeekViewEvent();
      }
      final WeekViewEvent item = eventItem;

      List<? extends WeekViewEvent> eventList = this.events;
      WeekViewEvent customerEvent;
      Customer customer;
      // A blank customer stands in so the name check below shows the placeholder prompt instead of
      // failing.
      if (eventList == null || (customerEvent = eventList.get(position)) == null || (customer = customerEvent.getCustomer()) == null) {
         customer = new Customer();
      }

      // The 12-hour pattern puts the AM/PM marker on its own line above hh:mm; it is replaced by
      // H:mm when the device uses 24-hour time.
      String time = "a\nhh:mm";
      if (DateFormat.is24HourFormat(holder.itemView.getContext())) {
         time = "H:mm";
      }

      CharSequence customerName = customer.getName();
      TextView nameView = holder.getCustomerName();
      // A null or empty name shows the enter-customer prompt instead.
      if (customerName == null || customerName.length() == 0) {
         nameView.setText(this.activity.getString(R.string.btn_Enter_customer));
      } else {
         nameView.setText(customer.getName());
      }

      // begin_at is multiplied by 1000, so it is treated as seconds; for example, 90 becomes 90000
      // ms before formatting.
      holder.getTime().setText(new Clock().formatMillis((long) (item.getEvent().getBegin_at() * 1000), time));

      Event event = item.getEvent();
      holder.getServiceMenu().setText(new CheckoutHelper().getServiceNames2(this.activity, event));

      new TextStyler(null, null, holder.getCustomerName());
      new TextStyler(null, null, holder.getServiceMenu());

      // Removes any view-level tint so the bar's color comes from the drawable tint applied below.
      holder.getContainerLayoutBar().setBackgroundTintList(null);

      // Break-time rows get a gray bar, and the break-time label replaces the service names.
      if ("WEEKVIEW_EVENT_ID_BREAKTIME".equals(item.getId())) {
         Drawable background = holder.getContainerLayoutBar().getBackground();
         new BackgroundTinter().tint(background, grayColor);
         holder.getServiceMenu().setText(this.activity.getString(R.string.title_Break_time));
      } else {
         Drawable background = holder.getContainerLayoutBar().getBackground();
         int color;
         // Events booked by the customer are purple; all other events are sky blue.
         if (item.getEvent().getBooked_by_customer()) {
            color = purpleColor;
         } else {
            color = skyblueColor;
         }
         new BackgroundTinter().tint(background, color);

         CharSequence cancelReason = item.getEvent().getCancel_reason();
         TextView serviceMenu = holder.getServiceMenu();
         if (cancelReason == null || cancelReason.length() == 0) {
            // -17 is ~16, which clears the strike-through paint flag (16) so a recycled row that
            // last showed a cancelled event loses it.
            serviceMenu.setPaintFlags(holder.getServiceMenu().getPaintFlags() & -17);
         } else {
            // cancelled events are struck through and tinted
            serviceMenu.setPaintFlags(holder.getServiceMenu().getPaintFlags() | 16);
            Drawable cancelBackground = holder.getContainerLayoutBar().getBackground();
            // The cancel color replaces the purple or sky-blue tint applied just above.
            new BackgroundTinter().tint(cancelBackground, this.eventByCancelColor);
         }
      }

      // The lambda captures the position and item from this bind. The event box is looked up from
      // the tapped view at click time.
      SafeClickKt.setSafeOnClickListener(holder.itemView, it -> {
         ConstraintLayout eventBox = (ConstraintLayout) it.findViewById(R.id.event_box);
         getListener().onEventClick(eventBox, getSourceView(), position, item, getSelectedDay(), getSwipeDismissDialog(), getPopupCallback());
         return Unit.INSTANCE;
      });
   }

   @Override
   public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      View v = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_day_event_list, parent, false);

      return new EventViewHolder(v);
   }

   public interface EventClickListener {
      void onEventClick(View eventBox, View sourceView, int position, WeekViewEvent event, CalendarDay day, SwipeDismissDialog swipeDismissDialog, EventPopup.PopupCallback popupCallback);
   }

   /**
    * Declared as an inner class, not a static one, so each holder keeps a reference to its
    * adapter.
    */
   public final class EventViewHolder extends RecyclerView.ViewHolder {
      private final TextView customerName;
      private final TextView serviceMenu;
      private final ConstraintLayout containerLayoutBar;
      private final TextView time;

      /**
       * Only the name, service, bar and time views are kept; the avatar and event box lookups are
       * stored in locals.
       */
      public EventViewHolder(View v) {
         super(v);
         CircleImageView avatar = (CircleImageView) v.findViewById(R.id.event_image_avatar);
         this.customerName = (TextView) v.findViewById(R.id.event_txt_title);
         this.serviceMenu = (TextView) v.findViewById(R.id.event_txt_location);
         ConstraintLayout eventBox = (ConstraintLayout) v.findViewById(R.id.event_box);
         this.containerLayoutBar = (ConstraintLayout) v.findViewById(R.id.event_box_background);
         // Each row tints a drawable of its own, not the one its layout shares with the other rows.
         this.containerLayoutBar.getBackground().mutate();
         this.time = (TextView) v.findViewById(R.id.event_txt_time);
      }

      public final ConstraintLayout getContainerLayoutBar() {
         return this.containerLayoutBar;
      }

      public final TextView getCustomerName() {
         return this.customerName;
      }

      public final TextView getServiceMenu() {
         return this.serviceMenu;
      }

      public final TextView getTime() {
         return this.time;
      }
   }
}
