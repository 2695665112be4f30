/*
 * Builds a CouponViewModel of display strings from a Coupon, and binds such a model onto a coupon
 * card layout. createCouponViewModel reads the discount, description and period. It builds either
 * a percentage or a currency label and a deadline counted from the current time, then stores them
 * in a fresh model. bindCoupon writes the model's description into the card, passes the discount
 * label and a color to ViewUtils.highlightText, and styles the description and title through
 * TextStyler. It registers a listener on the button area that calls the caller's ResultCallback
 * with true and null.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorbefen.android.R;
import com.lorbefen.android.model.Coupon;
import com.lorbefen.android.model.CouponViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CouponViewBinder {
	private Context context;

	public CouponViewBinder(Context context) {
		super();
		this.context = context;
	}

	public final void bindCoupon(CouponViewModel couponViewModel, ConstraintLayout constraintLayout, ResultCallback commonCallback) {
		constraintLayout.requestLayout();
		TextView title = (TextView)constraintLayout.findViewById(R.id.coupon_name);
		TextView desc = (TextView)constraintLayout.findViewById(R.id.coupon_desc);
		LinearLayout btn = (LinearLayout)constraintLayout.findViewById(R.id.btn_coupon_layout);
		String descStrings = couponViewModel.getDescString(this.context);

		desc.setText(descStrings);
		// The text is set first because TextStyler reads the view's current text. Its constructor
		// applies the styling at once, so the reference is not needed afterwards.
		TextStyler textStyler = new TextStyler(null, null, desc);
		ViewUtils.highlightText(desc, descStrings, couponViewModel.getCouponValue(), R.color.status_negative_text);

		TextStyler textWeight = new TextStyler(null, FontWeight.MEDIUM, title);

		SafeClickKt.setSafeOnClickListener(btn, new Function1<View, Unit>() {
			@Override
			public Unit invoke(View it) {
				commonCallback.onResult(true, null);
				return Unit.INSTANCE;
			}
		});
	}

	public final CouponViewModel createCouponViewModel(Coupon coupon, Context context) {

		CouponViewModel model = new CouponViewModel();
		String couponTitle = context.getString(R.string.title_Coupon);
		String description = coupon.getDiscount().getName();
		String footer = coupon.getDesc();

		// A missing description becomes an empty footer, so the model never holds null there.
		if (footer == null)
			footer = "";

		coupon.getDiscount().getValue_as_rate();
		String couponDesc;

		if (coupon.getDiscount().getValue_as_rate()) {
			// For a rate of 0.15 this formats 15.0 with no decimals as "15", then appends the sign
			// to give "15%".
			String value = String.format("%.0f", coupon.getDiscount().getValue() * 100);

			value += "%";

			String format = this.context.getString(R.string.value_Discount_percentage_s);
			couponDesc = String.format(format, value);

		} else {
			couponDesc = ViewUtils.formatCurrency(coupon.getDiscount().getValue()) + " " + this.context.getString(R.string.title_Discount);
		}

		coupon.getPeriod();
		// period is treated as seconds. A period of 86400 puts the deadline one day after now, in
		// epoch milliseconds.
		double now = System.currentTimeMillis() + coupon.getPeriod() * 1000;

		String expirationDate = new DateFormatter().formatDateWithDefaultLocale((long) now, "yyyy.MMM.d.EEEE");
		String formatTillDate = this.context.getString(R.string.desc_Till_s);
		String formatedTillDate = String.format(formatTillDate, expirationDate);

		model.setTitle(couponTitle);
		model.setDesc(description);
		model.setExpirationDate(formatedTillDate);
		model.setCouponValue(couponDesc);
		model.setFooter(footer);
		return model;
	}
}
