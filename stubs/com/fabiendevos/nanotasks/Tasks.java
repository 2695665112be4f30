// Stand-in for NanoTasks (com.fabiendevos:nanotasks, not served by the registries here): runs a piece of
// work on a background thread and hands its result or error to a completion on the main thread.
package com.fabiendevos.nanotasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class Tasks {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Tasks() {}

    /** The completion is skipped when the context is gone by the time the work is done. */
    public static <T> void executeInBackground(Context context, BackgroundWork<T> backgroundWork, Completion<T> completion) {
        final WeakReference<Context> ref = new WeakReference<>(context);
        // A thread of its own for each piece of work, ended once the result is posted.
        new Thread(() -> {
            try {
                final T result = backgroundWork.doInBackground();
                MAIN.post(() -> {
                    Context c = ref.get();
                    if (c != null && completion != null) completion.onSuccess(c, result);
                });
            } catch (final Exception e) {
                MAIN.post(() -> {
                    Context c = ref.get();
                    if (c != null && completion != null) completion.onError(c, e);
                });
            }
        }).start();
    }
}
