// Stand-in for FirebaseUI Database (com.firebaseui:firebase-ui-database, not served by the registries here):
// the options a Firebase-backed list is built from (query, how a snapshot becomes a model, lifecycle).
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
