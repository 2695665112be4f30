/*
 * Lists tickets as rows showing the ticket name and how many uses remain, with a divider under
 * every row except the last. Tapping a row sends its position and ticket to the click listener.
 * The source view, swipe dialog and popup callback from the constructor travel with each tap; this
 * class only passes them on and does not use them itself.
 */
package com.lorbefen.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorbefen.android.R;
import com.lorbefen.android.model.Ticket;
import com.lorbefen.android.utils.CheckoutHelper;
import com.lorbefen.android.utils.EventPopup;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;
import com.lorbefen.android.widget.SwipeDismissDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;

public final class TicketAdapter2 extends RecyclerView.Adapter<TicketAdapter2.TicketViewHolder> {

    /**
     * Kept by reference, so changes to the caller's list appear after a notify call.
     */
    private ArrayList<Ticket> tickets;
    private OnTicketClickListener onTicketClickListener;
    private AppCompatActivity activity;
    private SwipeDismissDialog swipeDismissDialog;
    private View sourceView;
    private EventPopup.PopupCallback popupCallback;

    @Override
    public int getItemCount() {

        return  tickets.size();
    }

    @Override
    public long getItemId(int position) {

        // The id is the key's hash. A null key falls back to "loadfail" plus the position, so
        // position 2 hashes "loadfail2" and keyless rows still get distinct strings.
        Ticket lab = tickets.get(position);
        String keyId = lab.getKey();
        if (keyId == null) {
            keyId = "loadfail" + position;
        }
        return keyId.hashCode();
    }

    public final OnTicketClickListener getClickListener() {
        return this.onTicketClickListener;
    }

    public final EventPopup.PopupCallback getPopupCallback() {return this.popupCallback;}

    public final View getSourceView(){return this.sourceView;}

    public final SwipeDismissDialog getSwipeDismissDialog(){return this.swipeDismissDialog;}

    @Override
    public void onBindViewHolder(TicketViewHolder holder, final int position) {

        // A null entry is bound as a new empty Ticket so the row still renders.
        Ticket current = tickets.get(position);
        final Ticket ticket = current != null ? current : new Ticket();

        TextView textView = holder.getTitleText();

        textView.setText((CharSequence) ticket.getName());

        // The remaining count is placed in a one-element argument array and substituted into the
        // localized one-argument template.
        int remaining = new CheckoutHelper().getRemainingTicketCount(ticket);
        textView = holder.getSubText();

        String format = activity.getString(R.string.desc_d_times_available_checkout);
        String availableText = String.format(format, Arrays.copyOf(new Object[]{remaining}, 1));
        textView.setText((CharSequence) availableText);

        holder.getSubText().setTextColor(ViewUtils.getCompatColor(this.activity, R.color.bornAqua));

        // Each TextStyler is built with only the view and is not kept, so any effect it has must
        // come from its constructor.
        TextView styledView = holder.getTitleText();
        new TextStyler(null, null, styledView);
        styledView = holder.getSubText();
        new TextStyler(null, null, styledView);

        // the last row has no divider below it
        View dividerView;
        // Visibility is set on both branches because holders are recycled; a holder that was last
        // would otherwise keep its divider hidden in a middle row.
        if(position == tickets.size()-1) {
            dividerView = holder.getDividerView();
            dividerView.setVisibility(View.GONE);
        }else{
            dividerView = holder.getDividerView();
            dividerView.setVisibility(View.VISIBLE);
        }

        View itemView = holder.itemView;
        // Position and ticket are captured at bind time, and the source view is passed both as the
        // item view and as the source argument.
        SafeClickKt.setSafeOnClickListener(itemView, it -> {
            TicketAdapter2.this.getClickListener().onTicketClick(TicketAdapter2.this.getSourceView(),TicketAdapter2.this.getSourceView(),position, ticket,TicketAdapter2.this.getSwipeDismissDialog(),TicketAdapter2.this.getPopupCallback());
            return Unit.INSTANCE;
        });
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the shared item_designer layout from the activity rather than from the parent's
        // context.
        View v = LayoutInflater.from(this.activity).inflate(R.layout.item_designer, parent, false);

        return new TicketViewHolder(v);
    }

    public TicketAdapter2( ArrayList<Ticket> items, OnTicketClickListener onItemClickListner,
                            AppCompatActivity activity, RequestManager requestManager
                        , SwipeDismissDialog swipeDismissDialog, View sourceView, EventPopup.PopupCallback popupCallback) {
        super();
        this.tickets = items;
        this.onTicketClickListener = onItemClickListner;
        this.activity = activity;
        this.swipeDismissDialog = swipeDismissDialog;
        this.sourceView = sourceView;
        this.popupCallback = popupCallback;
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter. The layout's avatar
     * and check mark are hidden once at creation, since ticket rows use neither.
     */
    public final class TicketViewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView customerImg;
        private final TextView titleText;
        private final TextView subText;
        private final View dividerView;
        private final ImageView checkView;

        public TicketViewHolder(View v) {
            super(v);
            this.customerImg = (CircleImageView)v.findViewById(R.id.customer_img);
            this.titleText =(TextView) v.findViewById(R.id.title_text);
            this.subText = (TextView)v.findViewById(R.id.sub_text);
            ConstraintLayout container = (ConstraintLayout)v.findViewById(R.id.item_layout);
            this.dividerView = v.findViewById(R.id.divider_view);
            this.checkView = (ImageView)v.findViewById(R.id.check_view);
            this.customerImg.setVisibility(View.GONE);
            this.checkView.setVisibility(View.GONE);
        }

        public final View getDividerView() {
            return this.dividerView;
        }

        public final TextView getSubText() {
            return this.subText;
        }

        public final TextView getTitleText() {
            return this.titleText;
        }
    }

    public interface OnTicketClickListener {
        /**
         * Receives the source view twice, the bind-time position and ticket, and the dialog and
         * callback given to the adapter's constructor.
         */
        void onTicketClick(View itemView, View source,int position, Ticket serviceItem, SwipeDismissDialog dialog, EventPopup.PopupCallback popupCallBackMain);
    }




}
