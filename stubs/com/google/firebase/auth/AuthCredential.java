// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth), not served here: a provider
// id and the provider's token.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
