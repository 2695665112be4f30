// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth), not served here:
// an auth failure with the library's error code.
package com.google.firebase.auth;

/**
 * This extends Exception directly, while the library's class extends FirebaseException, so a catch
 * of FirebaseException misses it here.
 */
public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
