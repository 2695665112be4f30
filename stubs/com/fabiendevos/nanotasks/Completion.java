// Stand-in for NanoTasks (com.fabiendevos:nanotasks, not served by the registries here): runs a piece of
// work on a background thread and hands its result or error to a completion on the main thread.
package com.fabiendevos.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
