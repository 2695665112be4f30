// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
