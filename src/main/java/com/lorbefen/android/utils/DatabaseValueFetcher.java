/*
 * Reads the current value of several Firebase Realtime Database references once each and returns
 * them together as one Task. fetchAll registers a single-value listener per reference, each
 * listener stores its snapshot in a shared map and completes its own task, and the combined task
 * resolves to a copy of that map.
 */
package com.lorbefen.android.utils;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DatabaseValueFetcher {

	/**
	 * A set, so adding the same reference twice still fetches it only once.
	 */
	private final HashSet<DatabaseReference> refs;
	/**
	 * Filled by ValueListener.onDataChange and never cleared, so a later fetchAll result also
	 * holds snapshots from earlier calls.
	 */
	private final HashMap<DatabaseReference, DataSnapshot> snapshots;
	private final HashMap<DatabaseReference, ValueEventListener> listeners;

	public DatabaseValueFetcher(DatabaseReference... references) {
		this.refs = new HashSet<>();
		this.snapshots = new HashMap<>();
		this.listeners = new HashMap<>();
		for (DatabaseReference ref : references) {
			addReference(ref);
		}
	}

	public void addReference(DatabaseReference ref) {
		this.refs.add(ref);
	}

	public Task<Map<DatabaseReference, DataSnapshot>> fetchAll() {
		List<Task<DataSnapshot>> tasks = new ArrayList<>(this.refs.size());
		for (DatabaseReference ref : this.refs) {
			TaskCompletionSource taskSource = new TaskCompletionSource();
			ValueListener listener = new ValueListener(ref, taskSource);
			ref.addListenerForSingleValueEvent(listener);
			this.listeners.put(ref, listener);
			tasks.add(taskSource.getTask());
		}

		// whenAll fails if any read is cancelled, and getResult then rethrows so the returned task
		// fails too; with no references it completes at once.
		return Tasks.whenAll(tasks).continueWith(new Continuation<Void, Map<DatabaseReference, DataSnapshot>>() {
			@Override
			public Map<DatabaseReference, DataSnapshot> then(Task<Void> task) {
				task.getResult();
				return new HashMap<>(snapshots);
			}
		});
	}

	private class ValueListener implements ValueEventListener {

		private final DatabaseReference reference;
		private final TaskCompletionSource<DataSnapshot> taskSource;

		public ValueListener(DatabaseReference reference, TaskCompletionSource<DataSnapshot> taskSource) {
			this.reference = reference;
			this.taskSource = taskSource;
		}

		@Override
		public void onCancelled(DatabaseError error) {
			taskSource.setException(error.toException());
		}

		@Override
		public void onDataChange(DataSnapshot snapshot) {
			// Stored before setResult so the map already holds this snapshot when the combined
			// continuation runs.
			snapshots.put(reference, snapshot);
			taskSource.setResult(snapshot);
		}
	}
}
