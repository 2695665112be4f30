// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    /**
     * Only the access token is cleared here, while the SDK's logOut also clears the current
     * profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
