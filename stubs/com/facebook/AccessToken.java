// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    /** No one is ever signed in with Facebook here. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() { return token; }

    public boolean isExpired() { return expires == null || new Date().after(expires); }
}
