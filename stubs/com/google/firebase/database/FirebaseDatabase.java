// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), not
// served here: one in-memory JSON tree per database (the default one and one per URL). A database
// starts with the data the service ships in it, from a JSON file beside this class named after the
// database (https://sample-dev-constant.firebaseio.example -> constant.json), when there is one.
// Listener callbacks and write results are posted to the main looper, as the real client delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final String DEFAULT_URL = "https://[DEFAULT]";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    /** A listener on a query; a removed one gets no more callbacks, not even those already posted. */
    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;
        Object lastView;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    final String url;
    private final Object shipped;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String url) {
        this.url = url;
        String host = url.replaceFirst("^https://", "").split("\\.")[0];
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream(
                host.substring(host.lastIndexOf('-') + 1) + ".json")) {
            shipped = in == null ? null : Nodes.fromJava(new ObjectMapper().readValue(in, Object.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        root = shipped;
    }

    public static FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, whereas Firebase's getInstance() throws when the default
        // app has not been initialized.
        return getInstance(DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String key = url;
        while (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        FirebaseDatabase database = instances.get(key);
        if (database == null) {
            database = new FirebaseDatabase(key);
            instances.put(key, database);
        }
        return database;
    }

    /** Test hook: sets every database back to its shipped data and drops every listener (instances stay the same). */
    public static synchronized void resetForTests() {
        for (FirebaseDatabase database : instances.values()) {
            synchronized (database) {
                database.root = database.shipped;
                for (Registration registration : database.registrations) {
                    registration.active = false;
                }
                database.registrations.clear();
            }
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void deliver(final Registration registration, final Object view) {
        final DataSnapshot snapshot = new DataSnapshot(registration.query.getRef(), view,
                registration.query.childOrder());
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registration.active) {
                        return;
                    }
                    if (registration.once) {
                        registration.active = false;
                        registrations.remove(registration);
                    }
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        registrations.add(registration);
        registration.lastView = query.view(root);
        deliver(registration, registration.lastView);
    }

    /** On a plain reference removes the listener from every query at that path, as Firebase does. */
    synchronized void removeListener(Query query, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener.equals(listener) && (query.isDefault()
                    ? registration.query.path.equals(query.path) : registration.query.sameSpec(query))) {
                registration.active = false;
                it.remove();
            }
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Applies the writes (path -> node, null removes) as one change and tells the live listeners. */
    synchronized Task<Void> write(Map<List<String>, Object> writes) {
        Object newRoot = root;
        for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
            newRoot = Nodes.set(newRoot, entry.getKey(), 0, entry.getValue());
        }
        root = newRoot;
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.once) {
                continue;
            }
            boolean touched = false;
            for (List<String> path : writes.keySet()) {
                touched |= related(path, registration.query.path);
            }
            if (!touched) {
                continue;
            }
            Object view = registration.query.view(root);
            if (view == null ? registration.lastView != null : !view.equals(registration.lastView)) {
                registration.lastView = view;
                deliver(registration, view);
            }
        }
        // The task always succeeds, on the next turn of the main looper. Firebase completes it
        // only once the server has acknowledged the write, and fails it if the server rejects the
        // write.
        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                result.setResult(null);
            }
        });
        return result.getTask();
    }
}
