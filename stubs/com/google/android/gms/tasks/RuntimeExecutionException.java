// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (Play services Tasks), not
// served here: thrown by Task.getResult() on a task that failed, with the failure as its cause.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
