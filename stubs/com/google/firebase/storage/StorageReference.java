// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage), not served here: a
// path in a bucket of the in-memory FirebaseStorage. Uploads keep the bytes; the download URL maps
// back to them through FirebaseStorage.getReferenceFromUrl.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileNotFoundException;
import java.util.UUID;

public class StorageReference {
    static final String DOWNLOAD_HOST = "firebasestorage.googleapis.com";

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = normalize(path);
    }

    private static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        if (path != null) {
            for (String part : path.split("/")) {
                if (!part.isEmpty()) {
                    if (out.length() > 0) {
                        out.append('/');
                    }
                    out.append(part);
                }
            }
        }
        return out.toString();
    }

    private String objectKey() {
        return bucket + "/" + path;
    }

    /**
     * Here an empty string adds nothing and null becomes a "null" segment; the library rejects
     * both with IllegalArgumentException.
     */
    public StorageReference child(String pathString) {
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    public UploadTask putBytes(byte[] bytes) {
        return UploadTask.start(this, null, bytes);
    }

    public UploadTask putFile(Uri uri) {
        return UploadTask.start(this, uri, null);
    }

    /** Called by UploadTask when all bytes have arrived. */
    void store(byte[] bytes) {
        synchronized (storage) {
            storage.objects.put(objectKey(), bytes);
            storage.tokens.put(objectKey(), UUID.randomUUID().toString());
        }
    }

    public Task<Uri> getDownloadUrl() {
        Uri url = null;
        synchronized (storage) {
            String token = storage.tokens.get(objectKey());
            if (token != null) {
                url = new Uri.Builder().scheme("https").authority(DOWNLOAD_HOST)
                        .appendPath("v0").appendPath("b").appendPath(bucket).appendPath("o").appendPath(path)
                        .appendQueryParameter("alt", "media").appendQueryParameter("token", token).build();
            }
        }
        return complete(url, url == null ? notFound() : null);
    }

    public Task<Void> delete() {
        boolean removed;
        synchronized (storage) {
            removed = storage.objects.remove(objectKey()) != null;
            storage.tokens.remove(objectKey());
        }
        return complete(null, removed ? null : notFound());
    }

    /**
     * The library fails these tasks with a StorageException of code ERROR_OBJECT_NOT_FOUND; here
     * it is a FileNotFoundException, so code that reads getErrorCode gets a different type.
     */
    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + this);
    }

    private static <T> Task<T> complete(final T result, final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    source.setException(e);
                } else {
                    source.setResult(result);
                }
            }
        });
        return source.getTask();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).objectKey().equals(objectKey());
    }

    @Override
    public int hashCode() {
        return objectKey().hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
