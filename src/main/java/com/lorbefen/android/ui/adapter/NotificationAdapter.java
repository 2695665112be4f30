/*
 * Binds a RecyclerView of booking-activity notifications, each row naming who acted, what they
 * did, and a card for the affected event. onBindViewHolder writes the timestamp, tags the row with
 * its feed, and starts a one-time Firebase read of the event. LoadEventTask parses the event off
 * the main thread, stores it in the list, and fetches the author employee or customer before
 * bindEventFromTask draws the row. Each asynchronous step compares the row's tag with its feed and
 * drops results for recycled rows. Events that cannot be parsed and missing customers get a dimmed
 * removal placeholder from EventErrorRunnable.
 */
package com.lorbefen.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.lorbefen.android.R;
import com.lorbefen.android.data.CustomerPairCallback;
import com.lorbefen.android.data.DataService;
import com.lorbefen.android.data.EmployeePairCallback;
import com.lorbefen.android.data.FireModelConverter;
import com.lorbefen.android.data.FirebaseInterface;
import com.lorbefen.android.data.ReservationEvent;
import com.lorbefen.android.model.Customer;
import com.lorbefen.android.model.CustomerPair;
import com.lorbefen.android.model.Employee;
import com.lorbefen.android.model.EmployeePair;
import com.lorbefen.android.model.Event;
import com.lorbefen.android.model.FireModel;
import com.lorbefen.android.model.ImageUrl;
import com.lorbefen.android.model.NotificationFeed;
import com.lorbefen.android.model.Salon;
import com.lorbefen.android.model.Service;
import com.lorbefen.android.ui.activity.NotificationActivity;
import com.lorbefen.android.utils.CheckoutHelper;
import com.lorbefen.android.utils.DateFormatter;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.LetterSpacingSpan;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;
import com.lorbefen.android.weekview.NameUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    /**
     * Holds the caller's list object itself, not a copy, because the constructor assigns the
     * argument directly. LoadEventTask writes each item's event pair back into it, and
     * getNotifications hands out the same object.
     */
    private ArrayList<NotificationActivity.NotificationItem> notifications;
    private Salon salon;
    private String employeeKey;
    private ItemClickListener itemClickListener;
    private RequestManager requestManager;
    private Context context;
    private AppCompatActivity activity;
    private RequestManager glideRequestManager;
    /**
     * Background tints for the event box, both read once from color resources here. bindEventItem
     * picks bookedTint when the event's booked_by_customer flag is set and skyblueTint otherwise.
     */
    private ColorStateList bookedTint;
    private ColorStateList skyblueTint;
    /**
     * A single bold span shared by every row. It is attached to a fresh SpannableStringBuilder on
     * each bind, covering only the title part.
     */
    private StyleSpan boldStyle;
    /**
     * Built once from the salon's codes: language "ko" and country "KR" give "ko_KR". It is passed
     * to buildActionText on every row bind.
     */
    private final String languageCountry;

    /**
     * Every argument is null-checked through Intrinsics and throws at once if missing.
     * glideRequestManager is the same RequestManager instance as requestManager.
     */
    public NotificationAdapter(ArrayList<NotificationActivity.NotificationItem> notificationList, Salon salon, String salonKey, String employeeKey, ItemClickListener itemClickListener, RequestManager requestManager, Context context, AppCompatActivity activity) {
        Intrinsics.checkNotNullParameter(notificationList, "notificationList");
        Intrinsics.checkNotNullParameter(salon, "salon");
        Intrinsics.checkNotNullParameter(salonKey, "salonKey");
        Intrinsics.checkNotNullParameter(employeeKey, "employeeKey");
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        Intrinsics.checkNotNullParameter(requestManager, "requestManager");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.notifications = notificationList;
        this.salon = salon;
        this.employeeKey = employeeKey;
        this.itemClickListener = itemClickListener;
        this.requestManager = requestManager;
        this.context = context;
        this.activity = activity;
        glideRequestManager = requestManager;
        bookedTint = ContextCompat.getColorStateList(context, R.color.calendarEventCellPurple);
        skyblueTint = ContextCompat.getColorStateList(this.context, R.color.calendarEventCellSkyblue);
        boldStyle = new StyleSpan(Typeface.BOLD);
        languageCountry = salon.getLanguage_code() + "_" + salon.getCountry_code();
    }

    /**
     * Entry point used by every author-lookup callback in LoadEventTask. onBindViewHolder sets the
     * holder's tag to its feed on each bind, so a different tag means the holder was rebound to
     * another row while the lookups ran. Drawing then would put stale data into it. The check
     * compares object identity, not equals.
     */
    public static final void bindEventFromTask(
        NotificationAdapter adapter,
        Event event,
        String key,
        ViewHolder holder,
        NotificationFeed feed,
        int position,
        Employee employee,
        Customer customer
    ) {
        if (holder.itemView.getTag() != feed) return;
        adapter.bindEventItem(event, key, holder, feed, position, employee, customer);
    }

    /**
     * Reads employee_events/<employeeKey>/<event_key from the feed's event log> once, without
     * staying subscribed. A successful read packs the snapshot with this bind's feed, holder and
     * position into a FeedSnapshot and starts a new LoadEventTask. The position travels unchanged
     * so the task can write back into the matching list item.
     */
    private final void fetchEvent(NotificationFeed feed, ViewHolder holder, int position) {
        DatabaseReference rootRef = new DataService().getREF_ROOT();
        Intrinsics.checkNotNull(rootRef);
        Query eventRef = rootRef.child("employee_events").child(employeeKey).child(feed.getEvent_log().getEvent_key());
        Intrinsics.checkNotNullExpressionValue(eventRef, "DataService().REF_ROOT!!…Feed.event_log.event_key)");
        eventRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read only null-checks its argument, so the row keeps just the
                // timestamp written in onBindViewHolder.
                Intrinsics.checkNotNullParameter(error, "p0");
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkNotNullParameter(dataSnapshot, "dataSnapshot");
                FeedSnapshot feedSnapshot = new FeedSnapshot(dataSnapshot, feed, holder, position);
                new LoadEventTask().execute(new FeedSnapshot[]{feedSnapshot});
            }
        });
    }

    /**
     * Fills the event card's name line with the event's customer. customerRef holds the Customer
     * to display, and stateRef becomes "error" whenever the customer is missing. Both are Ref
     * holders so the anonymous callback can assign them. An empty or null customer_key is handled
     * immediately with the removed-customer name, followed by the removed-event placeholder.
     * Otherwise the customer is fetched asynchronously through FirebaseInterface.
     */
    private final void bindCustomerName(ViewHolder holder, int position, Event event, String key) {
        Ref.ObjectRef customerRef = new Ref.ObjectRef();
        customerRef.element = new Customer();
        Ref.ObjectRef stateRef = new Ref.ObjectRef();
        stateRef.element = "";
        CharSequence customer_key = event.getCustomer_key();
        if (!(customer_key == null || customer_key.length() == 0)) {
            // Captured before the request so the callback can detect that the holder was rebound
            // to another feed in the meantime and skip the update.
            final Object boundTag = holder.itemView.getTag();
            FirebaseInterface firebaseInterface = new FirebaseInterface(activity);
            CustomerPairCallback customerCallback = new CustomerPairCallback() {
                @Override
                public void onResult(boolean success, CustomerPair pair) {
                    if (holder.itemView.getTag() != boundTag) return;
                    Object customerObj;
                    Ref.ObjectRef ref;
                    // On success the fetched customer replaces the blank one in customerRef. On
                    // failure customerRef gets a fresh Customer named with the removed-customer
                    // string and stateRef is set to "error". In both cases customerRef ends up
                    // with a name to display.
                    if (success) {
                        ref = customerRef;
                        Intrinsics.checkNotNull(pair);
                        customerObj = pair.getCustomer();
                        Intrinsics.checkNotNull(customerObj);
                    } else {
                        customerRef.element = new Customer();
                        Customer removed = (Customer) customerRef.element;
                        String removedName = getContext().getString(R.string.title_Removed_customer);
                        Intrinsics.checkNotNullExpressionValue(removedName, "context.getString(R.string.title_Removed_customer)");
                        removed.setName(removedName);
                        ref = stateRef;
                        customerObj = "error";
                    }
                    ref.element = customerObj;
                    ViewHolder viewHolder = holder;
                    TextView nameView = viewHolder != null ? viewHolder.getEventNameView() : null;
                    Customer customerValue = (Customer) customerRef.element;
                    Intrinsics.checkNotNull(customerValue);
                    nameView.setText(customerValue.getName());
                    FontWeight weight = FontWeight.MEDIUM;
                    ViewHolder holderCheck = holder;
                    Intrinsics.checkNotNull(holderCheck);
                    TextView labelView = holderCheck.getEventNameView();
                    new TextStyler(null, weight, labelView);
                }
            };
            AppCompatActivity activity = NotificationAdapter.this.activity;
            String salon_key = event.getSalon_key();
            String customerKey = event.getCustomer_key();
            Intrinsics.checkNotNull(customerKey);
            firebaseInterface.getCustomer(customerCallback, activity, null, salon_key, customerKey);
        } else {
            // The blank Customer is assigned to customerRef and cast in one expression, so the
            // name set below lands on the object customerRef holds.
            Customer customer = (Customer) (customerRef.element = new Customer());
            String removedName = context.getString(R.string.title_Removed_customer);
            Intrinsics.checkNotNullExpressionValue(removedName, "context.getString(R.string.title_Removed_customer)");
            customer.setName(removedName);
            stateRef.element = "error";
            TextView eventNameView = holder != null ? holder.getEventNameView() : null;
            Customer customerValue = (Customer) customerRef.element;
            Intrinsics.checkNotNull(customerValue);
            eventNameView.setText(customerValue.getName());
            new TextStyler(null, FontWeight.MEDIUM, holder != null ? holder.getEventNameView() : null);
            Intrinsics.checkNotNull(holder);
            ViewHolder viewHolder = holder;
            // The name written just above is replaced when the posted EventErrorRunnable runs,
            // because EVENT_DELETED selects the removed-event text. That runnable also hides the
            // date and menu and dims the box.
            showRemovedState(viewHolder, key, event, position, NotificationAdapter.DeletedType.EVENT_DELETED);
        }
    }

    /**
     * Chooses the placeholder text from type: EVENT_DELETED gives the removed-event string and
     * CUSTOMER_DELETED the removed-customer string. ETC matches neither branch and leaves the
     * empty string. The text travels in a Ref holder to an EventErrorRunnable sent through
     * runOnUiThread. That call runs it at once when already on the UI thread and queues it
     * otherwise.
     */
    private final void showRemovedState(ViewHolder holder, String key, Event event, int position, NotificationAdapter.DeletedType type) {
        Ref.ObjectRef text = new Ref.ObjectRef();
        text.element = "";
        String removedText;
        String message;
        if (type == NotificationAdapter.DeletedType.EVENT_DELETED) {
            removedText = NotificationAdapter.this.activity.getString(R.string.title_Removed_event);
            message = "activity.getString(R.string.title_Removed_event)";
            Intrinsics.checkNotNullExpressionValue(removedText, message);
            text.element = removedText;
        } else if (type == NotificationAdapter.DeletedType.CUSTOMER_DELETED) {
            removedText = NotificationAdapter.this.activity.getString(R.string.title_Removed_customer);
            message = "activity.getString(R.str…g.title_Removed_customer)";
            Intrinsics.checkNotNullExpressionValue(removedText, message);
            text.element = removedText;
        }
        Activity activityRef = NotificationAdapter.this.activity;
        if (activityRef != null) {
            activityRef.runOnUiThread(new EventErrorRunnable(holder, text, key, event, position));
        }
    }

    /**
     * Draws a complete row once the event and its author are known. The title and avatar come
     * first, then tint, services, date and click handler. Next the views that EventErrorRunnable
     * hides or dims are restored, and last comes the customer name, which may switch the card to
     * the placeholder. Restoring is needed because holders are reused, and one that previously
     * showed a placeholder would otherwise keep a hidden date, menu and divider at half opacity.
     */
    private final void bindEventItem(Event event, String key, ViewHolder holder, NotificationFeed feed, int position, Employee employee, Customer customer) {
        // LoadEventTask sets the key to "error" when the snapshot could not be parsed into an
        // Event. The card is then given the removed-event placeholder.
        if (Intrinsics.areEqual(key, "error")) {
            ViewHolder viewHolder = holder;
            showRemovedState(viewHolder, key, event, position, NotificationAdapter.DeletedType.EVENT_DELETED);
        }

        Customer targetCustomer;
        Employee targetEmployee;
        // An author employee takes precedence over a customer. When neither arrived, the title
        // line reads the update-failed string and bindTitleAndImage is not called, so no avatar is
        // loaded.
        if (employee != null) {
            targetCustomer = null;
            targetEmployee = employee;
            bindTitleAndImage(feed, targetCustomer, targetEmployee, holder, position);
        } else if (customer == null) {
            Intrinsics.checkNotNull(holder);
            ViewHolder viewHolder = holder;
            viewHolder.getNameView().setText(NotificationAdapter.this.activity.getString(R.string.btn_Update_failed));
        } else {
            targetEmployee = null;
            targetCustomer = customer;
            bindTitleAndImage(feed, targetCustomer, targetEmployee, holder, position);
        }

        // Throws if event is null. Results coming through LoadEventTask carry a non-null Event,
        // either parsed or blank.
        Intrinsics.checkNotNull(event);
        boolean booked_by_customer = event.getBooked_by_customer();
        LinearLayout layout;
        ColorStateList tint;
        Intrinsics.checkNotNull(holder);
        if (booked_by_customer) {
            layout = holder.getEventBox();
            Intrinsics.checkNotNullExpressionValue(layout, "holder!!.eventBox");
            tint = bookedTint;
        } else {
            layout = holder.getEventBox();
            Intrinsics.checkNotNullExpressionValue(layout, "holder!!.eventBox");
            tint = skyblueTint;
        }
        layout.setBackgroundTintList(tint);

        // The menu line shows service names when either the services map or the ticket service
        // list has entries. With both null or empty it is set to an empty string, so a recycled
        // holder does not keep the previous row's services.
        Map<String, Service> services = event.getServices();
        boolean skipServices = services == null || services.isEmpty();
        if ((skipServices ? 1 : 0) != 0) {
            Collection ticket_service_list = event.getTicket_service_list();
            if ((ticket_service_list == null || ticket_service_list.isEmpty()) ? true : false) {
                holder.getMenuView().setText("");
            } else {
                holder.getMenuView().setText(new CheckoutHelper().getServiceNames2(activity, event));
                new TextStyler(null, null, holder.getMenuView());
            }
        } else {
            holder.getMenuView().setText(new CheckoutHelper().getServiceNames2(activity, event));
            new TextStyler(null, null, holder.getMenuView());
        }

        // begin_at is in seconds and is multiplied by 1000 before the cast to long: 12.5 becomes
        // 12500 ms. The pattern puts month/day and weekday on the first line and the 24-hour time
        // on the second.
        holder.getDateView().setText(new DateFormatter().formatDateWithDefaultLocale((long) (event.getBegin_at() * 1000), "MMM/dd EEE\nH:mm"));

        // Kotlin Function1 wrapper around the row click, in the form setSafeOnClickListener
        // expects. Each bind creates a new one capturing that bind's position, event and key.
        // invoke casts its argument to View, forwards it with those values to the adapter's
        // ItemClickListener, and returns Unit.
        final class ClickHandler extends Lambda implements Function1 {
            ClickHandler() {
                super(1);
            }

            public final void handleClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                int clickPosition = position;
                ItemClickListener listener = getItemClickListener();
                Event clickedEvent = event;
                Intrinsics.checkNotNull(clickedEvent);
                String clickedKey = key;
                // Throws at click time if the key captured from this bind is null.
                Intrinsics.checkNotNull(clickedKey);
                listener.onItemClick(it, clickPosition, clickedEvent, clickedKey);
            }

            @Override
            public Object invoke(Object value) {
                handleClick((View) value);
                return Unit.INSTANCE;
            }
        }
        SafeClickKt.setSafeOnClickListener(holder.getDetailContainer(), new ClickHandler());

        // Reverses each change EventErrorRunnable makes: center alignment, hidden date, menu and
        // divider, and 0.5 alpha.
        holder.getEventNameView().setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        holder.getDateView().setVisibility(View.VISIBLE);
        holder.getMenuView().setVisibility(View.VISIBLE);
        View eventBox = holder.getEventBox();
        Intrinsics.checkNotNullExpressionValue(eventBox, "holder!!.eventBox");
        View divider = eventBox.findViewById(R.id.divider);
        Intrinsics.checkNotNullExpressionValue(divider, "holder!!.eventBox.divider");
        divider.setVisibility(View.VISIBLE);
        LinearLayout eventBoxLayout = holder.getEventBox();
        Intrinsics.checkNotNullExpressionValue(eventBoxLayout, "holder!!.eventBox");
        eventBoxLayout.setAlpha(1.0F);
        new TextStyler(null, null, holder.getDateView());
        // Runs last, so when the customer key is empty the placeholder it posts overrides the
        // visible state set above.
        bindCustomerName(holder, position, event, key);
    }

    /**
     * Writes the row title and avatar from whichever of customer or employee is given, checking
     * customer first. The title is the name, a space, and a role label: suffix_feed_customer for a
     * customer or title_employees_Designers for an employee. An empty or missing name gives the
     * update-failed string instead. The action sentence from buildActionText is appended and the
     * title part is styled bold and black.
     */
    private final void bindTitleAndImage(NotificationFeed feed, Customer customer, Employee employee, ViewHolder holder, int position) {
        Ref.ObjectRef imageRef = new Ref.ObjectRef();
        imageRef.element = null;
        String name;
        if (customer != null) {
            LogUtils.Companion.log("updateItemTitle : " + customer.getName());
            ImageUrl image_url = customer.getImage_url();
            // Only the thumbnail URL is used. A null image_url leaves imageRef null, which later
            // selects the default person drawable.
            imageRef.element = image_url != null ? image_url.getThumb() : null;
            name = customer.getName();
        } else if (employee != null) {
            ImageUrl image_url = employee.getImage_url();
            imageRef.element = image_url != null ? image_url.getThumb() : null;
            name = employee.getName();
        } else {
            name = "";
        }

        String titleText;
        // Example: a customer named "Ann" gives "Ann " followed by the customer suffix string. An
        // employee named "Ann" gives "Ann " followed by the designers label.
        if (name == null || name.length() == 0) {
            titleText = NotificationAdapter.this.activity.getString(R.string.btn_Update_failed);
            Intrinsics.checkNotNullExpressionValue(titleText, "activity.getString(R.string.btn_Update_failed)");
        } else {
            StringBuilder builder;
            Activity titleActivity;
            int labelRes;
            if (customer != null) {
                builder = new StringBuilder();
                builder.append(name);
                builder.append(" ");
                titleActivity = NotificationAdapter.this.activity;
                labelRes = R.string.suffix_feed_customer;
            } else {
                builder = new StringBuilder();
                builder.append(name);
                builder.append(" ");
                titleActivity = NotificationAdapter.this.activity;
                labelRes = R.string.title_employees_Designers;
            }
            titleText = builder.append(titleActivity.getString(labelRes)).toString();
            // This plain text is replaced by the styled text set further down, unless styling
            // throws and the row is hidden.
            holder.getNameView().setText(titleText);
        }

        // A null or empty thumbnail URL skips Glide and sets ic_person_container directly, so this
        // holder does not keep the previous row's avatar.
        CharSequence thumbText = (String) imageRef.element;
        boolean skipThumb = thumbText == null || thumbText.length() == 0;
        CircleImageView circleView = holder.getImageView();
        if ((skipThumb ? 1 : 0) == 0) {
            // The Glide request is posted to the image view's message queue. It therefore runs as
            // a later message on the UI thread rather than inside this bind call, and reads the
            // holder's image view again at that time.
            circleView.post(new Runnable() {
                @Override
                public final void run() {
                    // The same drawable serves as placeholder and error image. Glide's default
                    // animation is turned off, the request gets HIGH priority, and the
                    // profile_anim transition is applied instead.
                    Object optionsRhs = new RequestOptions().dontAnimate()
                        .placeholder(R.drawable.ic_person_container)
                        .error(R.drawable.ic_person_container);

                    RequestOptions glideOptions = (RequestOptions) optionsRhs;

                    glideOptions = (RequestOptions) glideOptions.priority(Priority.HIGH);

                    getGlideRequestManager()
                        .load((String) imageRef.element)
                        .apply(glideOptions)
                        .transition(GenericTransitionOptions.with(R.anim.profile_anim))
                        .into(holder.getImageView());
                }
            });
        } else {
            circleView.setImageResource(R.drawable.ic_person_container);
        }

        // Example: the title "Ann " plus suffix, then a space, then the action sentence. The log
        // line records this full text with the row position.
        String fullText = titleText + " " + buildActionText(feed, languageCountry, holder);
        LogUtils.Companion.log("Notification Adapter : #" + position + " " + fullText);
        float spacing = 0.0F;
        // Spacing is tightened to -0.07 only when NameUtils.isAlphabetic returns false. Otherwise
        // the Korean-locale path below still adds spans, but with 0.0 spacing.
        if (!NameUtils.isAlphabetic(fullText)) {
            spacing = -0.07F;
        }
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
            SpannableString spannable = new SpannableString(fullText);
            // Matches each single character that is not an ASCII letter or digit, including spaces
            // and punctuation. Letter-spacing spans are added only when the device country code is
            // "KR" and the language code is "ko".
            Matcher matcher = Pattern.compile("[^A-Za-z0-9]").matcher(spannable);
            if (Intrinsics.areEqual(ViewUtils.getDeviceCountryCode2(), "KR") && Intrinsics.areEqual(ViewUtils.getDeviceLanguageCode2(), "ko")) {
                while (matcher.find()) {
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of a
                    // span is not covered by it.
                    builder.setSpan(new LetterSpacingSpan(spacing), matcher.start(), matcher.end(), 33);
                }
            }
            // Bold and the bornBlack color cover [0, titleText.length()), only the title. The
            // appended action text keeps the view's own style. For a 12-character title the spans
            // cover indices 0 to 11.
            builder.setSpan(boldStyle, 0, titleText.length(), 33);
            int blackColor = ContextCompat.getColor(context, R.color.bornBlack);
            builder.setSpan(new ForegroundColorSpan(blackColor), 0, titleText.length(), 33);
            holder.getNameView().setText(builder);
        } catch (Exception e) {
            LogUtils.Companion.log(e.toString());
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        // Derives the id from the String hashCode of the feed pair's first element, widened from
        // int to long. Equal keys therefore always give equal ids.
        return ((String) notifications.get(position).getFeedPair().getFirst()).hashCode();
    }

    /**
     * Maps the event log's type to a localized sentence by comparing it with the name of each
     * ReservationEvent constant. Intrinsics.areEqual handles null, so a null or unmatched type
     * falls through to msg_activity_default. Strings are read through the row view's own context
     * rather than the adapter's. Example: a type equal to ReservationEvent.checkout.name() yields
     * msg_activity_made_checkout.
     */
    public final String buildActionText(NotificationFeed notificationFeed, String languageCountry, ViewHolder holder) {
        Intrinsics.checkNotNullParameter(notificationFeed, "notificationFeed");
        Intrinsics.checkNotNullParameter(languageCountry, "languageCountry");
        Intrinsics.checkNotNullParameter(holder, "holder");

        String type = notificationFeed.getEvent_log().getType();
        String actionText;
        String descriptor;

        if (Intrinsics.areEqual(type, ReservationEvent.created.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_made_new_reservation);
            descriptor = "holder.itemView.context.…ity_made_new_reservation)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.beginAt_changed.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_modify_reservation_begin_at);
            descriptor = "holder.itemView.context.…ify_reservation_begin_at)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.duration_changed.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_modify_reservation_duration);
            descriptor = "holder.itemView.context.…ify_reservation_duration)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.service_changed.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_modify_reservation_service);
            descriptor = "holder.itemView.context.…dify_reservation_service)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.checkout.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_made_checkout);
            descriptor = "holder.itemView.context.…g_activity_made_checkout)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.checkout_changed.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_modify_checkout);
            descriptor = "holder.itemView.context.…activity_modify_checkout)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.checkout_removed.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_delete_checkout);
            descriptor = "holder.itemView.context.…activity_delete_checkout)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.restore.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_restore_reservation);
            descriptor = "holder.itemView.context.…vity_restore_reservation)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.canceled.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_cancel_reservation);
            descriptor = "holder.itemView.context.…ivity_cancel_reservation)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.no_show.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_tag_noshow);
            descriptor = "holder.itemView.context.….msg_activity_tag_noshow)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.customer_enter.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_enter_customer);
            descriptor = "holder.itemView.context.…_activity_enter_customer)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.customer_changed.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_changed_customer);
            descriptor = "holder.itemView.context.…ctivity_changed_customer)";
        } else if (Intrinsics.areEqual(type, ReservationEvent.deleted.name())) {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_delete_reservation);
            descriptor = "holder.itemView.context.…ivity_delete_reservation)";
        } else {
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
            Context context = itemView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "holder.itemView.context");
            actionText = context.getResources().getString(R.string.msg_activity_default);
            descriptor = "holder.itemView.context.…ing.msg_activity_default)";
        }
        // descriptor only names the expression in the exception this check throws when the
        // resource lookup returned null.
        Intrinsics.checkNotNullExpressionValue(actionText, descriptor);
        return actionText;
    }

    public final ArrayList<NotificationActivity.NotificationItem> getNotifications() {
        return notifications;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        NotificationFeed feed = (NotificationFeed) notifications.get(position).getFeedPair().getSecond();
        View itemView = holder.itemView;
        Intrinsics.checkNotNullExpressionValue(itemView, "holder.itemView");
        // Uses the 24-hour pattern " H:mm" or the 12-hour "a h:mm" according to the device
        // setting. created_at is in seconds and is multiplied by 1000, so 90.0 becomes 90000 ms.
        // The text reads the relative span, a comma, then the clock time.
        String timePattern = DateFormat.is24HourFormat(itemView.getContext()) ? " H:mm" : "a h:mm";
        TextView timeView = holder.getAmpmView();
        Clock dateFormatter = new Clock();
        double createdAt = feed.getCreated_at();
        double millis = 1000;
        timeView.setText(dateFormatter.getRelativeTimeSpan((long) (createdAt * millis)) + ", "
                + new Clock().formatMillis((long) (feed.getCreated_at() * millis), timePattern));
        new TextStyler(null, null, holder.getAmpmView());
        // Each async result is later checked against this tag by identity, so it must be the same
        // feed object passed to fetchEvent on the next line.
        holder.itemView.setTag(feed);
        fetchEvent(feed, holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout's params are resolved against it.
        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        Intrinsics.checkNotNullExpressionValue(customView, "LayoutInflater.from(pare…ification, parent, false)");
        return new ViewHolder(customView);
    }

    public final Context getContext() {
        return context;
    }

    public final ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public final AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * Returns created_at of the last item in the list. With zero items list.get(-1) throws
     * IndexOutOfBoundsException, so the list must hold at least one notification.
     */
    public final double getLastCreatedAt() {
        ArrayList<NotificationActivity.NotificationItem> list = notifications;
        return ((NotificationFeed) list.get(list.size() - 1).getFeedPair().getSecond()).getCreated_at();
    }

    public final RequestManager getGlideRequestManager() {
        return glideRequestManager;
    }

    /**
     * Receives the clicked view, the position captured at bind time, and the event and key
     * produced by LoadEventTask.
     */
    public interface ItemClickListener {
        void onItemClick(View paramView, int pos, Event event, String key);
    }

    /**
     * Looks each child view up once when the holder is created. Every view except eventBox is
     * null-checked, and a missing one throws during construction.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout detailContainer;
        private TextView ampmView;
        private TextView nameView;
        private CircleImageView imageView;
        private TextView dateView;
        private TextView eventNameView;
        private TextView menuView;
        private LinearLayout eventBox;
        public ViewHolder(View v) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            LinearLayout detailLayout = (LinearLayout)v.findViewById(R.id.noti_detail_item_container);
            Intrinsics.checkNotNullExpressionValue(detailLayout, "v.noti_detail_item_container");
            detailContainer = detailLayout;
            TextView ampmText = (TextView)v.findViewById(R.id.noti_time_ampm);
            Intrinsics.checkNotNullExpressionValue(ampmText, "v.noti_time_ampm");
            ampmView = ampmText;
            TextView nameText = (TextView)v.findViewById(R.id.noti_name);
            Intrinsics.checkNotNullExpressionValue(nameText, "v.noti_name");
            nameView = nameText;
            CircleImageView imageRef = (CircleImageView)v.findViewById(R.id.noti_image);
            Intrinsics.checkNotNullExpressionValue(imageRef, "v.noti_image");
            imageView = imageRef;
            TextView dateText = (TextView)v.findViewById(R.id.event_detail_date);
            Intrinsics.checkNotNullExpressionValue(dateText, "v.event_detail_date");
            dateView = dateText;
            TextView eventNameText = (TextView)v.findViewById(R.id.event_detail_name);
            Intrinsics.checkNotNullExpressionValue(eventNameText, "v.event_detail_name");
            eventNameView = eventNameText;
            TextView menuText = (TextView)v.findViewById(R.id.event_detail_menu);
            Intrinsics.checkNotNullExpressionValue(menuText, "v.event_detail_menu");
            menuView = menuText;
            eventBox = (LinearLayout)v.findViewById(R.id.event_box);
            ViewGroup.LayoutParams lp;
            lp = new LinearLayout.LayoutParams(-1, -2);
        }

        public final LinearLayout getDetailContainer() {
            return detailContainer;
        }

        public final CircleImageView getImageView() {
            return imageView;
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final TextView getAmpmView() {
            return ampmView;
        }

        public final LinearLayout getEventBox() {
            return eventBox;
        }

        public final TextView getEventNameView() {
            return eventNameView;
        }

        public final TextView getDateView() {
            return dateView;
        }

        public final TextView getMenuView() {
            return menuView;
        }
    }

    /**
     * Carries the raw snapshot and this bind's context (feed, holder, position) from the database
     * callback into LoadEventTask. The constructor rejects a null snapshot, feed or holder.
     */
    public static final class FeedSnapshot {
        private DataSnapshot snapshot;
        private NotificationFeed feed;
        private ViewHolder holder;
        private int position;
        public FeedSnapshot(DataSnapshot dataSnapshot, NotificationFeed notificationFeed, ViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(dataSnapshot, "dataSnapshot");
            Intrinsics.checkNotNullParameter(notificationFeed, "notificationFeed");
            Intrinsics.checkNotNullParameter(holder, "holder");
            this.snapshot = dataSnapshot;
            this.feed = notificationFeed;
            this.holder = holder;
            this.position = position;
        }

        public final DataSnapshot getSnapshot() {
            return snapshot;
        }

        public final ViewHolder getHolder() {
            return holder;
        }

        public final NotificationFeed getFeed() {
            return feed;
        }

        public final int getPosition() {
            return position;
        }
    }

    /**
     * Carries a parsed event and its bind context from doInBackground to onPostExecute. Defaults
     * are a blank Event, an empty key and a blank NotificationFeed, so those getters return
     * non-null values before the setters run. Only holder starts as null.
     */
    public final class LoadResult {
        private Event event = new Event();
        private String key = "";
        private NotificationAdapter.ViewHolder holder;
        private NotificationFeed feed = new NotificationFeed();
        private int position;

        public final Event getEvent() {
            return event;
        }

        public final String getKey() {
            return key;
        }

        public final NotificationAdapter.ViewHolder getHolder() {
            return holder;
        }

        public final NotificationFeed getFeed() {
            return feed;
        }

        public final int getPosition() {
            return position;
        }

        public final void setEvent(Event event) {
            Intrinsics.checkNotNullParameter(event, "<set-?>");
            this.event = event;
        }

        public final void setKey(String key) {
            Intrinsics.checkNotNullParameter(key, "<set-?>");
            this.key = key;
        }

        public final void setHolder ( ViewHolder holder ) {
            this.holder = holder;
        }

        public final void setFeed ( NotificationFeed feed ) {
            Intrinsics.checkNotNullParameter(feed, "<set-?>");
            this.feed = feed;
        }

        public final void setPosition ( int position ) {
            this.position = position;
        }
    }

    /**
     * Parses the event snapshot on a background thread. onPostExecute then continues on the main
     * thread, looking up the log's author before the row is drawn.
     */
    public final class LoadEventTask extends AsyncTask<NotificationAdapter.FeedSnapshot, Void, NotificationAdapter.LoadResult> {
        @Override
        protected NotificationAdapter.LoadResult doInBackground(NotificationAdapter.FeedSnapshot... params) {
            Intrinsics.checkNotNullParameter(params, "params");
            Event event = new Event();
            String key;
            // Any exception during conversion, or a null snapshot key failing its check, yields a
            // blank Event and the key "error". bindEventItem later turns that key into the
            // removed-event placeholder.
            try {
                FireModelConverter.Companion companion = FireModelConverter.Companion;
                FeedSnapshot snapshotParam = params[0];
                Intrinsics.checkNotNull(snapshotParam);
                FireModel model = companion.fromSnapshot(snapshotParam.getSnapshot(), Event.class);
                Intrinsics.checkNotNull(model);
                event = (Event) model;
                FeedSnapshot keyParam = params[0];
                Intrinsics.checkNotNull(keyParam);
                key = keyParam.getSnapshot().getKey();
                Intrinsics.checkNotNull(key);
            } catch (Exception e) {
                event = new Event();
                key = "error";
            }
            FeedSnapshot feedSnapshot = params[0];
            Intrinsics.checkNotNull(feedSnapshot);
            int position = feedSnapshot.getPosition();
            // Records the (key, event) pair on the list item at the position captured at bind
            // time. This write happens on the background thread.
            NotificationActivity.NotificationItem notificationItem = (NotificationActivity.NotificationItem) getNotifications().get(position);
            Intrinsics.checkNotNull(key);
            Intrinsics.checkNotNull(event);
            notificationItem.setEventPair(new Pair<String, Event>(key, event));
            LoadResult result = NotificationAdapter.this.new LoadResult();
            result.setEvent(event);
            result.setKey(key);
            FeedSnapshot snapshotForFeed = params[0];
            Intrinsics.checkNotNull(snapshotForFeed);
            result.setFeed(snapshotForFeed.getFeed());
            FeedSnapshot snapshotForHolder = params[0];
            Intrinsics.checkNotNull(snapshotForHolder);
            result.setHolder(snapshotForHolder.getHolder());
            FeedSnapshot snapshotForPosition = params[0];
            Intrinsics.checkNotNull(snapshotForPosition);
            result.setPosition(snapshotForPosition.getPosition());

            return result;
        }

        @Override
        protected void onPostExecute(NotificationAdapter.LoadResult result) {
            super.onPostExecute(result);
            Intrinsics.checkNotNull(result);
            RecyclerView.ViewHolder holder = result.getHolder();
            Intrinsics.checkNotNull(holder);
            View itemView = holder.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView, "result!!.holder!!.itemView");
            if (itemView.getTag() != result.getFeed()) return;

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            RecyclerView.ViewHolder holder2 = result.getHolder();
            Intrinsics.checkNotNull(holder2);
            View itemView1 = holder2.itemView;
            Intrinsics.checkNotNullExpressionValue(itemView1, "result.holder!!.itemView");
            itemView1.setVisibility(View.VISIBLE);
            // Only a height of exactly 0 counts as collapsed. It is reset to WRAP_CONTENT and
            // reapplied so the row takes its content height again.
            if (layoutParams.height == 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView1.setLayoutParams(layoutParams);
            }
            String customerKey = result.getFeed().getEvent_log().getAuthor_employee_key();
            // customerKey ends up holding the log's author_customer_key, which the second branch
            // below tests and passes to the lookup.
            customerKey = result.getFeed().getEvent_log().getAuthor_customer_key();

            CharSequence author_employee_key1 = result.getFeed().getEvent_log().getAuthor_employee_key();
            if (!(author_employee_key1 == null || author_employee_key1.length() == 0)) {
                FirebaseInterface firebaseInterface = new FirebaseInterface(getActivity());
                EmployeePairCallback employeeCallback = new EmployeePairCallback() {
                    @Override
                    public void onResult(boolean success, EmployeePair pair) {
                        // A failed employee lookup still draws the row, using a blank Employee
                        // named with the update-failed string. The title then reads that string, a
                        // space and the designers label.
                        if (success) {
                            bindEventFromTask(
                                NotificationAdapter.this,
                                (Event) result.getEvent(),
                                (String) result.getKey(),
                                (ViewHolder) result.getHolder(),
                                (NotificationFeed) result.getFeed(),
                                result.getPosition(),
                                pair != null ? pair.getEmployee() : null,
                                null
                            );

                        } else {
                            Employee employee = new Employee();
                            String failedText = getActivity().getString(R.string.btn_Update_failed);
                            Intrinsics.checkNotNullExpressionValue(failedText, "activity.getString(R.string.btn_Update_failed)");
                            employee.setName(failedText);
                            result.getPosition();
                            bindEventFromTask(
                                NotificationAdapter.this,
                                (Event) result.getEvent(),
                                (String) result.getKey(),
                                (ViewHolder) result.getHolder(),
                                (NotificationFeed) result.getFeed(),
                                result.getPosition(),
                                employee,
                                null
                            );

                        }
                    }
                };
                AppCompatActivity activity = getActivity();
                String salon_key = result.getFeed().getEvent_log().getSalon_key();
                String author_employee_key2 = result.getFeed().getEvent_log().getAuthor_employee_key();
                Intrinsics.checkNotNull(author_employee_key2);
                firebaseInterface.getEmployee(employeeCallback, activity, null, salon_key, author_employee_key2);

            } else if (!(customerKey == null || customerKey.length() == 0)) {
                new FirebaseInterface(getActivity()).getCustomer(new CustomerPairCallback() {
                    @Override
                    public void onResult(boolean success, CustomerPair pair) {
                        // Success passes the fetched customer as the author. A failed lookup draws
                        // the row with a blank Customer named with the removed-customer string.
                        if (success) {
                            Intrinsics.checkNotNull(pair);
                            LogUtils.Companion.log("NotificationAdapter : " + pair.getCustomer().getName());
                            bindEventFromTask(
                                NotificationAdapter.this,
                                (Event) result.getEvent(),
                                (String) result.getKey(),
                                (ViewHolder) result.getHolder(),
                                (NotificationFeed) result.getFeed(),
                                result.getPosition(),
                                null,
                                pair.getCustomer()
                            );
                        } else {
                            Customer customer = new Customer();
                            String removedName = getContext().getString(R.string.title_Removed_customer);
                            Intrinsics.checkNotNullExpressionValue(removedName, "context.getString(R.string.title_Removed_customer)");
                            customer.setName(removedName);
                            bindEventFromTask(
                                NotificationAdapter.this,
                                (Event) result.getEvent(),
                                (String) result.getKey(),
                                (ViewHolder) result.getHolder(),
                                (NotificationFeed) result.getFeed(),
                                result.getPosition(),
                                null,
                                customer
                            );
                        }
                    }
                },
                getActivity(),
                null,
                result.getFeed().getEvent_log().getSalon_key(),
                customerKey
                );
            } else {
                // Neither author key is set, so the row is hidden and collapsed rather than drawn
                // without a title.
                RecyclerView.ViewHolder holder4 = result.getHolder();
                Intrinsics.checkNotNull(holder4);
                View itemView2 = holder4.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView2, "result.holder!!.itemView");
                itemView2.setVisibility(View.GONE);
                // Setting visibility to GONE alone would leave the row's layout height as
                // inflated. Zeroing the height removes the gap. The height is restored when a
                // recycled holder is bound to a valid entry.
                layoutParams.height = 0;
                RecyclerView.ViewHolder holder5 = result.getHolder();
                Intrinsics.checkNotNull(holder5);
                View itemView3 = holder5.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView3, "result.holder!!.itemView");
                itemView3.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Selects the placeholder text in showRemovedState. ETC matches no branch there, so its
     * placeholder text stays empty.
     */
    public static enum DeletedType {
        EVENT_DELETED,
        CUSTOMER_DELETED,
        ETC;
    }
}
