/*
 * Binds one row per CheckoutMergedSaleItem, showing the sale time as relative text and on an
 * animated clock, the annotation or an "other sales" label, the checkout price and a payment-type
 * label. The employee's name and photo arrive asynchronously from FirebaseInterface.getEmployee. A
 * fresh token object stored as a view tag on each bind lets the callback and its posted runnable
 * drop results meant for an earlier binding of a recycled holder. The dismiss button forwards the
 * bound position and item to the OnItemClickListener.
 */
package com.lorbefen.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lorbefen.android.App;
import com.lorbefen.android.R;
import com.lorbefen.android.data.EmployeePairCallback;
import com.lorbefen.android.data.FirebaseInterface;
import com.lorbefen.android.model.Checkout;
import com.lorbefen.android.model.CheckoutMergedSaleItem;
import com.lorbefen.android.model.Employee;
import com.lorbefen.android.model.EmployeePair;
import com.lorbefen.android.model.ImageUrl;
import com.lorbefen.android.model.Sale;
import com.lorbefen.android.utils.Clock;
import com.lorbefen.android.utils.LogUtils;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import rm.com.clocks.ClockImageView;

public final class SaleListAdapter extends RecyclerView.Adapter<SaleListAdapter.SaleViewHolder> {
  private Context context;
  private AppCompatActivity activity;
  /**
   * Each item carries the sale, the employee and an optional checkout, each as a key/value Pair.
   */
  private ArrayList<CheckoutMergedSaleItem> items;
  private OnItemClickListener onItemClickListener;
  private RequestManager requestManager;

  public SaleListAdapter(ArrayList<CheckoutMergedSaleItem> items, OnItemClickListener onItemClickListner, Context context, AppCompatActivity activity, RequestManager requestManager) {
    super();
    this.items = items;
    this.onItemClickListener = onItemClickListner;
    this.context = context;
    this.activity = activity;
    this.requestManager = requestManager;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int i) {
    // The id is the hash of the sale pair's first element, so two items with equal first values
    // share an id.
    return items.get(i).getSale().getFirst().hashCode();
  }

  public final OnItemClickListener getOnItemClickListener() {
    return onItemClickListener;
  }

  public final RequestManager getRequestManager() {
    return requestManager;
  }

  @Override
  public void onBindViewHolder(SaleListAdapter.SaleViewHolder holder, int position) {
    final CheckoutMergedSaleItem item = items.get(position);
    Sale sale = items.get(position).getSale().getSecond();
    Employee employee = items.get(position).getEmployee().getSecond();
    Pair<String, Checkout> checkout = items.get(position).getCheckout();
    // With no checkout, mCheckout is null, so the price shows 0.0 and the type falls through to
    // the "other sales" label.
    final Checkout mCheckout = checkout != null ? checkout.getSecond() : null;
    // The lambda captures position and item as they were at this bind.
    SafeClickKt.setSafeOnClickListener(holder.getDismissBtn(), it -> {
      SaleListAdapter.this.getOnItemClickListener().onItemClick(it, position, item);
      return Unit.INSTANCE;
    });
    final AppCompatActivity activityRef = activity;
    // A new object per bind, compared by identity. For example, if a holder is bound to row 3 and
    // then rebound to row 7 before row 3's employee arrives, the tag now holds row 7's token and
    // row 3's result returns early.
    final Object bindToken = new Object();
    holder.itemView.setTag(R.id.employee_sale_name, bindToken);
    (new FirebaseInterface(activityRef)).getEmployee(new EmployeePairCallback() {
      @Override
      public void onResult(boolean success, EmployeePair pair) {
        if (holder.itemView.getTag(R.id.employee_sale_name) != bindToken) {
          return;
        }
        final Ref.ObjectRef<Employee> employeeRef = new Ref.ObjectRef<>();
        employeeRef.element = new Employee();
        // If the pair or its employee is null, checkNotNull throws, the exception is logged, and
        // the empty Employee is kept.
        if (success) {
          try {
            Employee pairEmployee;
            if (pair != null) {
              pairEmployee = pair.getEmployee();
            } else {
              pairEmployee = null;
            }
            Intrinsics.checkNotNull(pairEmployee);
            employeeRef.element = pairEmployee;
          } catch (Exception e) {
            LogUtils.INSTANCE.log("SaleListAdapter : getEmployeeData() Employee: Exception :" + e.getLocalizedMessage());
          }

          LogUtils.INSTANCE.log("SaleListAdapter : getEmployeeData : " + employeeRef.element.getName());
          // The token is checked again inside the runnable, because the holder may be rebound
          // between the callback and the posted run.
          holder.itemView.post(new Runnable() {
            @Override
            public final void run() {
              if (holder.itemView.getTag(R.id.employee_sale_name) != bindToken) {
                return;
              }
              TextView employeeName = holder.getEmployeeName();
              employeeName.setText(employeeRef.element.getName());
              // A photo is loaded only when the thumb is non-null and non-empty; otherwise the
              // placeholder drawable is shown.
              if ((employeeRef.element.getImage_url() != null && employeeRef.element.getImage_url().getThumb() != null) && !Intrinsics.areEqual(employeeRef.element.getImage_url().getThumb(), "")) {
                RequestManager manager = SaleListAdapter.this.getRequestManager();
                ImageUrl imageUrl = employeeRef.element.getImage_url();
                manager.load(imageUrl != null ? imageUrl.getThumb() : null).into(holder.getEmployeeImage());
              } else {
                holder.getEmployeeImage().setImageResource(R.drawable.ic_person_container_designer);
              }
            }
          });
        } else {
          LogUtils.INSTANCE.log("SaleListAdapter : getEmployeeData : Fail : " + employeeRef.element.getName());
          // On failure the placeholder is set directly rather than posted; only the token check at
          // the top of onResult guards it.
          holder.getEmployeeImage().setImageResource(R.drawable.ic_person_container_designer);
        }

        TextView employeeName = holder.getEmployeeName();
        new TextStyler(null, null, employeeName);
      }
    }, activityRef, null, App.Companion.getCurrentSalon().getKey(), items.get(position).getEmployee().getFirst());
    TextView timeView = holder.getTime();
    Clock dateFormatter = new Clock();
    // sale_at is scaled by 1000 to milliseconds, so a value of 1500.5 becomes 1500500; the cast to
    // long drops any smaller fraction.
    long saleAtMillis = (long) (sale.getSale_at() * 1000);
    View itemView = holder.itemView;
    timeView.setText(dateFormatter.getRelativeTimeText(saleAtMillis, false, itemView.getContext()));
    // Hour and minute are formatted separately and parsed back to ints for the clock hands, so
    // 14:05 gives 14 and 5.
    int hours = Integer.parseInt(new Clock().formatTimestamp(sale.getSale_at(), "H"));
    int minutes = Integer.parseInt(new Clock().formatTimestamp(sale.getSale_at(), "m"));
    holder.getClockImage().animateToTime(hours, minutes);
    CharSequence annotation = sale.getAnnotation();
    boolean annotationEmpty;
    // A null or zero-length annotation falls back to the "other sales" label.
    if (annotation != null && annotation.length() != 0) {
      annotationEmpty = false;
    } else {
      annotationEmpty = true;
    }

    TextView textView;
    if (annotationEmpty) {
      textView = holder.getSaleItemName();
      textView.setText(this.activity.getString(R.string.chart_Other_sales));
    } else {
      textView = holder.getSaleItemName();
      textView.setText(sale.getAnnotation());
    }

    textView = holder.getSaleItemPrice();
    textView.setText(ViewUtils.formatCurrency(mCheckout != null ? mCheckout.getPrice() : 0.0));
    boolean multiplePaidTypes;
    // Two or more paid types always show the combined cash and credit card label, whatever the
    // keys are; otherwise credit_card is checked before cash, so a single credit_card entry shows
    // "credit card".
    if ((mCheckout != null ? mCheckout.getPaid_types() : null) != null && mCheckout.getPaid_types().size() >= 2) {
      multiplePaidTypes = true;
    } else {
      multiplePaidTypes = false;
    }

    TextView typeView;
    if (multiplePaidTypes) {
      typeView = holder.getSaleItemType();
      typeView.setText(context.getString(R.string.receipt_payment_cash) + ", " + context.getString(R.string.receipt_payment_credit_card));
    } else if (mCheckout != null && mCheckout.getPaid_types() != null && mCheckout.getPaid_types().containsKey("credit_card")) {
      typeView = holder.getSaleItemType();
      typeView.setText(this.context.getString(R.string.receipt_payment_credit_card));
    } else if (mCheckout != null && mCheckout.getPaid_types() != null && mCheckout.getPaid_types().containsKey("cash")) {
      typeView = holder.getSaleItemType();
      typeView.setText(this.context.getString(R.string.receipt_payment_cash));
    } else {
      typeView = holder.getSaleItemType();
      typeView.setText(this.context.getString(R.string.chart_Other_sales));
    }

    typeView = holder.getSaleItemName();
    new TextStyler(null, null, typeView);
  }

  @Override
  public SaleListAdapter.SaleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
    // Passing false for attachToRoot leaves attaching the row to RecyclerView while still using
    // the parent's layout params.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale, parent, false);
    return new SaleViewHolder(view);
  }

  public final class SaleViewHolder extends RecyclerView.ViewHolder {
    private final ImageView dismissBtn;
    private final TextView time;
    private final ClockImageView clockImage;
    private final CircleImageView employeeImage;
    private final TextView employeeName;
    private final TextView saleItemName;
    private final TextView saleItemPrice;
    private final TextView saleItemType;

    public final ImageView getDismissBtn() {
      return this.dismissBtn;
    }

    public final TextView getSaleItemName() {
      return this.saleItemName;
    }

    public final TextView getSaleItemPrice() {
      return this.saleItemPrice;
    }

    public final TextView getSaleItemType() {
      return this.saleItemType;
    }

    public final TextView getTime() {
      return this.time;
    }

    public final ClockImageView getClockImage() {
      return this.clockImage;
    }

    public final CircleImageView getEmployeeImage() {
      return this.employeeImage;
    }

    public final TextView getEmployeeName() {
      return this.employeeName;
    }

    public SaleViewHolder(View v) {
      super(v);
      this.employeeImage = (CircleImageView) v.findViewById(R.id.employee_sale_image);
      this.employeeName = (TextView) v.findViewById(R.id.employee_sale_name);
      this.time = (TextView) v.findViewById(R.id.sale_Date);
      this.dismissBtn = (ImageView) v.findViewById(R.id.dismiss_sale_btn);
      this.saleItemName = (TextView) v.findViewById(R.id.sale_item_name);
      this.saleItemPrice = (TextView) v.findViewById(R.id.sale_item_price);
      this.saleItemType = (TextView) v.findViewById(R.id.sale_item_type);
      this.clockImage = (ClockImageView) v.findViewById(R.id.clock_sale);
    }
  }

  /**
   * The item is passed as Object; from this adapter it is the bound CheckoutMergedSaleItem.
   */
  public interface OnItemClickListener {
    void onItemClick(View view, int position, Object item);
  }
}
