// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), not served here. Keeps an
// in-memory account list: create (a used e-mail, a weak password or a malformed e-mail fail as the
// library does), sign in with the right password only, password reset for known e-mails, provider
// credentials (Facebook), the current user and sign-out. Tasks complete on the main looper, as the
// library's do. There is no web sign-in flow, so a provider (Apple) sign-in ends as cancelled.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    /** Accounts by lower-case e-mail; provider-only accounts by "provider:token". */
    private final Map<String, FirebaseUser> accounts = new LinkedHashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (this) {
            // A null or empty e-mail or password fails the returned task here, while the library
            // throws IllegalArgumentException at the call.
            if (email == null || !EMAIL.matcher(email.trim()).matches()) {
                return failed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                        "The email address is badly formatted."));
            }
            if (password == null || password.length() < 6) {
                return failed(new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD",
                        "The given password is invalid. [ Password should be at least 6 characters ]"));
            }
            String id = email.trim().toLowerCase(Locale.ROOT);
            if (accounts.containsKey(id)) {
                return failed(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            }
            FirebaseUser user = new FirebaseUser(newUid(), email.trim(), password);
            accounts.put(id, user);
            // The current user changes at once, before the task completes, while the library
            // changes it only once the call succeeds.
            currentUser = user;
            return succeeded(user);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (this) {
            // As in create, a null or empty e-mail or password fails the task here instead of
            // throwing at the call.
            if (email == null || !EMAIL.matcher(email.trim()).matches()) {
                return failed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                        "The email address is badly formatted."));
            }
            FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.ROOT));
            if (user == null) {
                return failed(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            }
            if (user.password == null || !user.password.equals(password)) {
                return failed(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                        "The password is invalid or the user does not have a password."));
            }
            currentUser = user;
            return succeeded(user);
        }
    }

    /** Signs in the account that holds the credential, making one on first use as the library does. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        synchronized (this) {
            // Accounts are matched by the exact token string, so a new token for the same person
            // makes a new account, while the library asks the provider which account a token
            // belongs to.
            String id = credential.provider + ":" + credential.token;
            FirebaseUser user = findByCredential(id);
            if (user == null) {
                user = new FirebaseUser(newUid(), null, null);
                user.credentials.add(id);
                accounts.put(id, user);
            }
            currentUser = user;
            return succeeded(user);
        }
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        String id = credential.provider + ":" + credential.token;
        FirebaseUser holder = findByCredential(id);
        if (holder != null && holder != user) {
            return failed(new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE",
                    "This credential is already associated with a different user account."));
        }
        user.credentials.add(id);
        return succeeded(user);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (this) {
            final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
            if (email == null || !EMAIL.matcher(email.trim()).matches()) {
                complete(source, null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                        "The email address is badly formatted."));
            } else if (!accounts.containsKey(email.trim().toLowerCase(Locale.ROOT))) {
                complete(source, null, new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                        "There is no user record corresponding to this identifier."));
            } else {
                complete(source, null, null);
            }
            return source.getTask();
        }
    }

    /** Sets the language of the auth mails to the device's; the stand-in sends no mail. */
    public void useAppLanguage() {
    }

    /** No provider sign-in is ever left pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        // The activity and the provider are ignored and no page opens.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        complete(source, null, new FirebaseAuthException("ERROR_WEB_CONTEXT_CANCELED",
                "The web operation was canceled by the user."));
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private FirebaseUser findByCredential(String id) {
        for (FirebaseUser user : accounts.values()) {
            if (user.credentials.contains(id)) {
                return user;
            }
        }
        return null;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private static Task<AuthResult> succeeded(final FirebaseUser user) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        complete(source, new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        }, null);
        return source.getTask();
    }

    private static Task<AuthResult> failed(Exception e) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        complete(source, null, e);
        return source.getTask();
    }

    /** Completes the task on the main looper, like the library's network calls. */
    private static <T> void complete(final TaskCompletionSource<T> source, final T result, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    source.setException(e);
                } else {
                    source.setResult(result);
                }
            }
        });
    }
}
