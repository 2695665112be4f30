// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth), not served here: an account
// of the in-memory account list of the stand-in FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;
    /** Linked provider credentials, as "provider:token". */
    final Set<String> credentials = new HashSet<>();

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Links a provider credential to this account; one held by another account fails. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        // A second credential of an already linked provider is also added here, while the library
        // fails with ERROR_PROVIDER_ALREADY_LINKED.
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
