// Stand-in for com.google.firebase.storage.UploadTask (firebase-storage), not served here. The bytes
// (given, or read from the file or content Uri) are sent in chunks on a worker thread; progress
// listeners and the task's listeners run on the main looper, as in the library; at the end the bytes
// are stored in the in-memory FirebaseStorage under the reference.
package com.google.firebase.storage;

import android.app.Activity;
import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 256 * 1024;

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final StorageReference reference;
    private volatile boolean canceled;

    private UploadTask(StorageReference reference) {
        this.reference = reference;
    }

    static UploadTask start(StorageReference reference, final Uri file, final byte[] bytes) {
        final UploadTask upload = new UploadTask(reference);
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload.send(file, bytes);
            }
        }, "UploadTask").start();
        return upload;
    }

    private void send(Uri file, byte[] bytes) {
        try {
            byte[] data = bytes != null ? bytes : read(file);
            long sent = 0;
            do {
                if (canceled) {
                    // A cancel fails the task here with a CancellationException through
                    // setException; the library fails it with a StorageException of code
                    // ERROR_CANCELED and tells its canceled listeners.
                    throw new CancellationException("The operation was cancelled.");
                }
                sent = Math.min(data.length, sent + CHUNK);
                final TaskSnapshot snapshot = new TaskSnapshot(sent, data.length);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                            listener.onProgress(snapshot);
                        }
                    }
                });
            } while (sent < data.length);
            reference.store(data);
            source.setResult(new TaskSnapshot(data.length, data.length));
        } catch (Exception e) {
            // Any failure, a read error included, reaches the listeners as the raw exception here;
            // the library's upload tasks fail with StorageException.
            source.setException(e);
        }
    }

    private static byte[] read(Uri file) throws IOException {
        InputStream in;
        if ("content".equals(file.getScheme()) || "android.resource".equals(file.getScheme())) {
            in = ActivityThread.currentApplication().getContentResolver().openInputStream(file);
        } else {
            in = new FileInputStream(file.getPath());
        }
        if (in == null) {
            throw new IOException("Cannot open " + file);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public boolean isInProgress() {
        return !task.isComplete();
    }

    public boolean cancel() {
        if (task.isComplete()) {
            return false;
        }
        canceled = true;
        return true;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return canceled && task.isComplete() && !task.isSuccessful();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TaskSnapshot, TContinuationResult> continuation) {
        return task.continueWith(continuation);
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TaskSnapshot, Task<TContinuationResult>> continuation) {
        return task.continueWithTask(continuation);
    }

    /** State of an upload: bytes sent so far and the size of the upload. */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
