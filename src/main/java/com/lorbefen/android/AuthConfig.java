/*
 * Holds fixed sign-in settings as private static constants, read through getters on the single
 * INSTANCE: an Apple authorization endpoint, an Apple service identifier, an auth handler endpoint
 * and a key name.
 */
package com.lorbefen.android;

public final class AuthConfig {

    public static final AuthConfig INSTANCE = new AuthConfig();

    /**
     * Private, so INSTANCE is the only object.
     */
    private AuthConfig() { }

    public final String getAppleAuthUrl() {
        return appleAuthUrl;
    }

    private static final String appleAuthUrl = "https://appleid.apple.com/auth/authorize";

    public final String getAppleAuthPackage() {
        return appleAuthPackage;
    }

    private static final String appleAuthPackage = "YOUR_APPLE_SERVICE_ID";

    public final String getAuthHandlerUrl() {
        return authHandlerUrl;
    }

    private static final String authHandlerUrl = "https://auth-handler.example/__/auth/handler";
    public final String getNameKey() {
        return nameKey;
    }

    private static final String nameKey = "name";
}
