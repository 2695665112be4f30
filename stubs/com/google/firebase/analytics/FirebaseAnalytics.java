// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), not served
// here: keeps the logged events and screens in memory (getLoggedEvents / getCurrentScreens, for
// tests; the library sends them to its server).
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final List<String> screens = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            // Any name and bundle are kept as given, while the library checks event names and
            // parameters and drops invalid events.
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        synchronized (screens) {
            // The activity and the class override are ignored, and only the name is kept.
            screens.add(screenName);
        }
    }

    /** Events logged so far, oldest first: name and parameters (not a library member; for tests). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Screen names set so far, oldest first (not a library member; for tests). */
    public List<String> getCurrentScreens() {
        synchronized (screens) {
            return new ArrayList<>(screens);
        }
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }
}
