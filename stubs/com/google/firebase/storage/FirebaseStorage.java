// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage), not served here.
// Objects are kept in memory (bytes per bucket and path); references come from a gs:// bucket URL
// or from a download URL that this stand-in handed out.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** Stored objects by "bucket/path". */
    final Map<String, byte[]> objects = new HashMap<>();
    /** Download token of each stored object, by "bucket/path". */
    final Map<String, String> tokens = new HashMap<>();

    private FirebaseStorage() {
    }

    /**
     * Needs no FirebaseApp here; the library's getInstance throws IllegalStateException when the
     * default app was never initialized.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Accepts gs://bucket/path and https://firebasestorage.googleapis.com/v0/b/bucket/o/path URLs. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        if ("gs".equals(uri.getScheme()) && uri.getAuthority() != null) {
            return new StorageReference(this, uri.getAuthority(), uri.getPath());
        }
        if (("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                && StorageReference.DOWNLOAD_HOST.equals(uri.getAuthority())) {
            java.util.List<String> segments = uri.getPathSegments();
            // v0 / b / {bucket} / o / {path, one encoded segment}
            if (segments.size() >= 5 && "v0".equals(segments.get(0)) && "b".equals(segments.get(1))
                    && "o".equals(segments.get(3))) {
                return new StorageReference(this, segments.get(2), segments.get(4));
            }
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }
}
