// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }

    /** Keeps the registered callbacks; with no Facebook app nothing ever answers, so pending ones are cancelled. */
    class CallbackManagerImpl implements CallbackManager {
        private final List<FacebookCallback<?>> callbacks = new ArrayList<>();

        public void register(FacebookCallback<?> callback) {
            callbacks.add(callback);
        }

        public void cancelAll() {
            for (FacebookCallback<?> c : new ArrayList<>(callbacks)) c.onCancel();
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Always false in this stub, so no result is ever routed; in the Facebook SDK it
            // returns true when a callback registered for that request code handles the result.
            return false;
        }
    }
}
