/*
 * Lets a type that can build an Intent start its screen. Implementers supply createIntent. The
 * default methods start it plainly, for a result, or for a result with a Bundle of options, by
 * delegating to the static helpers in IntentProviderDefaults. startActivity and
 * startActivityForResult only forward to launch and launchForResult.
 */
package com.lorbefen.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public interface IntentProvider {
    Intent createIntent(Context activity);

    default void launch(Context activity) {
        IntentProviderDefaults.launch(this, activity);
    }

    default Unit launchForResult(Activity activity, int requestCode) {
        return IntentProviderDefaults.launchForResult(this, activity, requestCode);
    }

    default Unit launchForResultWithBundle(Activity activity, int requestCode, Bundle bundle) {
        return IntentProviderDefaults.launchForResultWithBundle(this, activity, requestCode, bundle);
    }

    // The names under which some callers start the screen.
    default void startActivity(Context activity) {
        launch(activity);
    }

    default Unit startActivityForResult(Activity activity, int requestCode) {
        return launchForResult(activity, requestCode);
    }

    public final class IntentProviderDefaults {

        public static void launch(IntentProvider provider, Context activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            activity.startActivity(provider.createIntent(activity));
        }


        /**
         * Calls createIntent twice, once to test for null and once to launch, so it should yield
         * an equivalent intent each time. Returns Unit.INSTANCE when started and null when
         * createIntent gives null.
         */
        public static Unit launchForResultWithBundle(IntentProvider provider, Activity activity, int requestCode, Bundle bundle) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            if (provider.createIntent(activity) != null) {
                activity.startActivityForResult(provider.createIntent(activity), requestCode, bundle);
                return Unit.INSTANCE;
            }
            return null;
        }

        /**
         * Same two createIntent calls and the same return values as launchForResultWithBundle,
         * without an options Bundle.
         */
        public static Unit launchForResult(IntentProvider provider, Activity activity, int requestCode) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            if (provider.createIntent(activity) != null) {
                activity.startActivityForResult(provider.createIntent(activity), requestCode);
                return Unit.INSTANCE;
            }
            return null;
        }
    }
}
