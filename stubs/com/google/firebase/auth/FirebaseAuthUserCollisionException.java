// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (firebase-auth), not
// served here: the e-mail or the credential already belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
