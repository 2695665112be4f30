package com.lorbefen.android.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads the current value of a set of database references at once and collects the snapshots into
 * one map.
 */
public class DatabaseValueFetcher {

	private final HashSet<com.google.firebase.database.d> refs;
	private final HashMap<com.google.firebase.database.d, DataSnapshot> snapshots;
	private final HashMap<com.google.firebase.database.d, ValueEventListener> listeners;

	public DatabaseValueFetcher(com.google.firebase.database.d... references) {
		this.refs = new HashSet<>();
		this.snapshots = new HashMap<>();
		this.listeners = new HashMap<>();
		for (com.google.firebase.database.d ref : references) {
			addReference(ref);
		}
	}

	public void addReference(com.google.firebase.database.d ref) {
		// References are kept in a set, so adding the same one twice fetches it once.
		this.refs.add(ref);
	}

	/**
	 * Each call registers new listeners for every reference; the result completes only when all of
	 * them have answered.
	 */
	public j.h.a.c.k.l_2<Map<com.google.firebase.database.d, DataSnapshot>> fetchAll() {
		List<j.h.a.c.k.l_2<DataSnapshot>> tasks = new ArrayList<>(this.refs.size());
		for (com.google.firebase.database.d ref : this.refs) {
			j.h.a.c.k.m_2 taskSource = new j.h.a.c.k.m_2();
			ValueListener listener = new ValueListener(ref, taskSource);
			ref.b(listener);
			this.listeners.put(ref, listener);
			tasks.add(taskSource.a());
		}

		return j.h.a.c.k.o_2.g(tasks).l(new j.h.a.c.k.c<Void, Map<com.google.firebase.database.d, DataSnapshot>>() {
			@Override
			public Map<com.google.firebase.database.d, DataSnapshot> then(j.h.a.c.k.l_2<Void> task) {
				// Reading the combined result rethrows the first failure, so one cancelled
				// reference fails the whole fetch.
				task.q();
				// Returns a copy so later snapshot updates do not change a map already handed out.
				return new HashMap<>(snapshots);
			}
		});
	}

	private class ValueListener implements ValueEventListener {

		private final com.google.firebase.database.d reference;
		private final j.h.a.c.k.m_2<DataSnapshot> taskSource;

		public ValueListener(com.google.firebase.database.d reference, j.h.a.c.k.m_2<DataSnapshot> taskSource) {
			this.reference = reference;
			this.taskSource = taskSource;
		}

		@Override
		public void onCancelled(DatabaseError error) {
			taskSource.b(error.h());
		}

		@Override
		public void onDataChange(DataSnapshot snapshot) {
			// The snapshot is stored before the task completes, so the map is filled when the
			// combined task continues.
			snapshots.put(reference, snapshot);
			taskSource.c(snapshot);
		}
	}
}
