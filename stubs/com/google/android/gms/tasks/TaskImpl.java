// Stand-in for the Play services Tasks library's internal Task implementation (the class behind
// TaskCompletionSource.getTask()), not served here. Completes once; every listener and continuation
// is posted to the main looper when the task completes, or at once if it already has.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void whenComplete(Runnable runnable) {
        synchronized (lock) {
            if (!complete) {
                waiting.add(runnable);
                return;
            }
        }
        postToMain(runnable);
    }

    private boolean complete(TResult value, Exception error) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : toRun) {
            postToMain(runnable);
        }
        return true;
    }

    void setResult(TResult value) {
        if (!complete(value, null)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    void setException(Exception error) {
        if (error == null) {
            throw new NullPointerException("Exception must not be null");
        }
        if (!complete(null, error)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        // Nothing cancels the tasks of these stand-ins.
        return false;
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                Exception error = getException();
                if (error != null) {
                    listener.onFailure(error);
                }
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(TaskImpl.this);
            }
        });
        return this;
    }

    /** As in the library, the listener is dropped when the activity stops before the task completes. */
    @Override
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        final boolean[] stopped = new boolean[1];
        final Application.ActivityLifecycleCallbacks watcher = new ActivityStopWatcher(activity) {
            @Override
            void onStopped() {
                stopped[0] = true;
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(watcher);
        whenComplete(new Runnable() {
            @Override
            public void run() {
                activity.getApplication().unregisterActivityLifecycleCallbacks(watcher);
                if (!stopped[0]) {
                    listener.onComplete(TaskImpl.this);
                }
            }
        });
        return this;
    }

    private abstract static class ActivityStopWatcher implements Application.ActivityLifecycleCallbacks {
        private final Activity activity;

        ActivityStopWatcher(Activity activity) {
            this.activity = activity;
        }

        abstract void onStopped();

        @Override
        public void onActivityStopped(Activity stoppedActivity) {
            if (stoppedActivity == activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                onStopped();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            final Continuation<TResult, TContinuationResult> continuation) {
        final TaskImpl<TContinuationResult> next = new TaskImpl<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                try {
                    next.setResult(continuation.then(TaskImpl.this));
                } catch (RuntimeExecutionException e) {
                    next.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                } catch (Exception e) {
                    next.setException(e);
                }
            }
        });
        return next;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            final Continuation<TResult, Task<TContinuationResult>> continuation) {
        final TaskImpl<TContinuationResult> next = new TaskImpl<>();
        whenComplete(new Runnable() {
            @Override
            public void run() {
                Task<TContinuationResult> inner;
                try {
                    inner = continuation.then(TaskImpl.this);
                } catch (RuntimeExecutionException e) {
                    next.setException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
                    return;
                } catch (Exception e) {
                    next.setException(e);
                    return;
                }
                if (inner == null) {
                    next.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                inner.addOnSuccessListener(new OnSuccessListener<TContinuationResult>() {
                    @Override
                    public void onSuccess(TContinuationResult value) {
                        next.setResult(value);
                    }
                });
                inner.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        next.setException(e);
                    }
                });
            }
        });
        return next;
    }
}
