// Stand-in for com.google.android.gms.tasks.Tasks (Play services Tasks), not served here.
package com.google.android.gms.tasks;

import java.util.Collection;
import java.util.concurrent.ExecutionException;

/**
 * Acts as Play services' Tasks.whenAll for success and failure but adds no cancel listener to the
 * inputs; in Play services a cancelled input also counts as done and, with no failure, makes the
 * combined task cancelled.
 */
public final class Tasks {
    private Tasks() {
    }

    /** A task that succeeds when every task succeeds, and fails once all are done if any failed. */
    public static Task<Void> whenAll(Collection<? extends Task<?>> tasks) {
        final TaskImpl<Void> all = new TaskImpl<>();
        if (tasks == null || tasks.isEmpty()) {
            all.setResult(null);
            return all;
        }
        for (Task<?> task : tasks) {
            if (task == null) {
                throw new NullPointerException("null tasks are not accepted");
            }
        }
        final int total = tasks.size();
        final Object lock = new Object();
        final int[] counts = new int[2]; // done, failed
        final Exception[] firstFailure = new Exception[1];
        for (Task<?> task : tasks) {
            task.addOnSuccessListener(new OnSuccessListener<Object>() {
                @Override
                public void onSuccess(Object result) {
                    finishOne(all, lock, counts, firstFailure, total, null);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    finishOne(all, lock, counts, firstFailure, total, e);
                }
            });
        }
        return all;
    }

    private static void finishOne(TaskImpl<Void> all, Object lock, int[] counts, Exception[] firstFailure,
            int total, Exception failure) {
        synchronized (lock) {
            counts[0]++;
            if (failure != null) {
                counts[1]++;
                if (firstFailure[0] == null) {
                    firstFailure[0] = failure;
                }
            }
            if (counts[0] < total) {
                return;
            }
        }
        if (counts[1] == 0) {
            all.setResult(null);
        } else {
            all.setException(new ExecutionException(
                    counts[1] + " out of " + total + " underlying tasks failed", firstFailure[0]));
        }
    }
}
