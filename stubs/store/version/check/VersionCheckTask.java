// Stand-in for the app-store version check the app uses (package store.version.check; no registry serves
// it): with no store to ask, it reports the installed version as the latest one, i.e. no newer version,
// unless a test has set the store's version with setLatestVersionForTests.
package store.version.check;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class VersionCheckTask {
    public interface Callback {
        void onResult(Result result);
    }

    public static final class Result {
        private final Activity activity;
        private final boolean successful;
        private final String latestVersion;
        private final String currentVersion;

        Result(Activity activity, boolean successful, String latestVersion, String currentVersion) {
            this.activity = activity;
            this.successful = successful;
            this.latestVersion = latestVersion;
            this.currentVersion = currentVersion;
        }

        public boolean isSuccessful() { return successful; }

        public String getLatestVersion() { return latestVersion; }

        public String getCurrentVersion() { return currentVersion; }

        public boolean hasNewerVersion() { return successful && !latestVersion.equals(currentVersion); }

        /** Opens this app's page in the store app, or on the web when no store app is there. */
        public void startUpdate() {
            String pkg = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
        }
    }

    private static String latestVersionForTests;

    /** Test hook: the version the store lists from now on; null goes back to the installed one. */
    public static void setLatestVersionForTests(String version) {
        latestVersionForTests = version;
    }

    private final Activity activity;
    private Callback callback;

    public VersionCheckTask(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Reads the installed version and answers on the main thread. */
    public void execute(Void... params) {
        String current;
        boolean ok;
        try {
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            ok = current != null;
        } catch (PackageManager.NameNotFoundException e) {
            current = null;
            ok = false;
        }
        String latest = latestVersionForTests != null ? latestVersionForTests : current;
        final Result result = new Result(activity, ok, latest, current);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onResult(result);
        });
    }
}
