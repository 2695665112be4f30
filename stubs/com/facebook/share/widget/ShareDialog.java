// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login / facebook-share; not used
// here): nothing signs in or shares through Facebook; a login or share reports that it was cancelled.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

import java.util.Map;
import java.util.WeakHashMap;

public class ShareDialog {
    private final Activity activity;
    private static final Map<Activity, FacebookCallback<Sharer.Result>> CALLBACKS = new WeakHashMap<>();

    public ShareDialog(Activity activity) { this.activity = activity; }

    /**
     * Always true here for any class, while the SDK's canShow checks whether some dialog mode can
     * show that content type.
     */
    public static boolean canShow(Class<?> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        CALLBACKS.put(activity, callback);
        if (callbackManager instanceof CallbackManager.CallbackManagerImpl) {
            ((CallbackManager.CallbackManagerImpl) callbackManager).register(callback);
        }
    }

    /** Test hook: the share of [activity] completes as if it was posted (only a test's own call does this). */
    public static void completeShareForTests(Activity activity, String postId) {
        FacebookCallback<Sharer.Result> callback = CALLBACKS.get(activity);
        if (callback != null) callback.onSuccess(new Sharer.Result(postId));
    }

    /** With no Facebook app to share to, the share reports that it was cancelled. */
    public void show(Object content) {
        FacebookCallback<Sharer.Result> callback = CALLBACKS.get(activity);
        if (callback != null) callback.onCancel();
    }
}
