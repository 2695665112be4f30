// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), not served here: a
// message read from its Bundle as the library does ("from", the data keys, and the
// "gcm.notification.*" keys of the notification payload).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        // This stub gives a Notification when any gcm.notification. or gcm.n. key is present,
        // whereas the library gives one only when the gcm.n.e flag is "1".
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.") || key.startsWith("gcm.n.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title", bundle.getString("gcm.n.title"));
            body = bundle.getString("gcm.notification.body", bundle.getString("gcm.n.body"));
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
