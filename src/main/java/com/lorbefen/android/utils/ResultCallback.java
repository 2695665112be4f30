/*
 * One-method callback carrying a success flag and an optional result; CouponViewBinder passes true
 * and null.
 */
package com.lorbefen.android.utils;

public interface ResultCallback {

	void onResult(boolean success, Object obj);
}
