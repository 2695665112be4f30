// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {}

    @Deprecated
    public static synchronized void sdkInitialize(Context applicationContext) {
        // This stub only sets the flag; the Facebook SDK also reads its settings from the
        // manifest.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
