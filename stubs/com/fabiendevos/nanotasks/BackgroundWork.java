// Stand-in for NanoTasks (com.fabiendevos:nanotasks, not served by the registries here): runs a piece of
// work on a background thread and hands its result or error to a completion on the main thread.
package com.fabiendevos.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
