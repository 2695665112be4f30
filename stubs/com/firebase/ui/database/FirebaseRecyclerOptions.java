// Stand-in for FirebaseUI Database (com.firebaseui:firebase-ui-database, not served by the registries here):
// the options a Firebase-backed list is built from (query, how a snapshot becomes a model, lifecycle).
package com.firebase.ui.database;

import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {
    private final Query query;
    private final SnapshotParser<T> parser;
    private final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser, LifecycleOwner owner) {
        this.query = query;
        this.parser = parser;
        this.owner = owner;
    }

    public Query getQuery() { return query; }

    public SnapshotParser<T> getSnapshotParser() { return parser; }

    public LifecycleOwner getOwner() { return owner; }

    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            if (parser != null) this.parser = parser;
            return this;
        }

        public Builder<T> setSnapshotParser(SnapshotParser<T> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) throw new IllegalStateException("Query is required");
            return new FirebaseRecyclerOptions<>(query, parser, owner);
        }
    }
}
