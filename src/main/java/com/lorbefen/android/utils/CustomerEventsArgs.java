/*
 * Bundles a customer, an image as bytes and a shared element name into the launch Intent for
 * CustomerEventsActivity, and reads them back. createIntent writes the three values under fixed
 * extra keys, and Factory.fromIntent reads the same keys to rebuild an instance, so the keys in
 * both places must stay in step. The start methods hand this object to IntentProvider launch
 * helpers together with a request code and an optional Bundle. equals, hashCode and toString
 * follow value-class conventions over the three fields.
 */
package com.lorbefen.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorbefen.android.model.Customer;
import com.lorbefen.android.ui.activity.CustomerEventsActivity;

import java.util.Arrays;

@SuppressWarnings({"ArrayInDataClass", "unused"})
public final class CustomerEventsArgs implements IntentProvider {

    // Shared factory instance; the null marker argument only selects the public Factory
    // constructor, which delegates to the private one.
    public static final CustomerEventsArgs.Factory Companion = new CustomerEventsArgs.Factory(null);

    public static CustomerEventsArgs fromIntent(Intent intent) {
        return Companion.fromIntent(intent);
    }

    public kotlin.Unit start(Activity activity, int requestCode, Bundle bundle) {
        return launchForResultWithBundle(activity, requestCode, bundle);
    }

    public kotlin.Unit startForResult(Activity activity, int requestCode) {
        return launchForResult(activity, requestCode);
    }

    public CustomerEventsArgs(Customer customer, byte[] imageBitmap, String sharedElement) {
        this.customer = customer;
        this.imageBitmap = imageBitmap;
        this.sharedElement = sharedElement;
    }

    public final Customer getCustomer() {
        return customer;
    }

    private final Customer customer;
    private final byte[] imageBitmap;
    private final String sharedElement;

    @Override
    public Intent createIntent(Context activity) {
        Intent intent = new Intent(activity, CustomerEventsActivity.class);
        // These keys must match the ones read in Factory.fromIntent, or a rebuilt instance gets
        // null fields.
        intent.putExtra("CUSTOMER_MODEL", customer);
        intent.putExtra("INTENT_IMAGE_BITMAP", imageBitmap);
        intent.putExtra("INTENT_SHARED_ELEMENT_NAME", sharedElement);
        return intent;
    }

    public kotlin.Unit startWith(Activity activity, int requestCode, Bundle bundle) {
        return IntentProvider.IntentProviderDefaults.launchForResultWithBundle(this, activity, requestCode, bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CustomerEventsArgs) {
                CustomerEventsArgs that = (CustomerEventsArgs) other;
                // Fields are compared pairwise with Intrinsics.areEqual, which treats two nulls as
                // equal.
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.customer, that.customer) && kotlin.jvm.internal.Intrinsics.areEqual(this.imageBitmap, that.imageBitmap) && kotlin.jvm.internal.Intrinsics.areEqual(this.sharedElement, that.sharedElement)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        Customer customer = this.customer;
        // Each null field contributes 0, and the image is hashed by content through
        // Arrays.hashCode. The result is 31*(31*h(customer)+h(image))+h(name), so three null
        // fields give 0.
        int result = (customer != null ? customer.hashCode() : 0) * 31;
        byte[] imageBitmap = this.imageBitmap;
        int result2 = (result + (imageBitmap != null ? Arrays.hashCode(imageBitmap) : 0)) * 31;
        String sharedElement = this.sharedElement;
        int hash = result2 + (sharedElement != null ? sharedElement.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "CustomerEventsActivityArgs(mCustomer=" + this.customer + ", mByteArray=" + Arrays.toString(this.imageBitmap) + ", mSharedElement=" + this.sharedElement + ")";
    }

    @SuppressWarnings("unused")
    public static final class Factory {

        private Factory() {
        }

        public final CustomerEventsArgs fromIntent(Intent intent) {
            // An extra absent from the Intent yields null for that field, and a value of another
            // type fails the cast with ClassCastException.
            return new CustomerEventsArgs((Customer) intent.getSerializableExtra("CUSTOMER_MODEL"), (byte[]) intent.getSerializableExtra("INTENT_IMAGE_BITMAP"), (String) intent.getSerializableExtra("INTENT_SHARED_ELEMENT_NAME"));
        }

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
