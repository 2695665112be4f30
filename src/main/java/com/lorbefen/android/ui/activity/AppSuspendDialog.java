/*
 * Shows the suspend notice from an AppSuspend: onCreateView inflates the layout, then
 * onActivityCreated fills the title, body and version lines and wires the buttons. The title and
 * body use the current locale's entries when present, otherwise the default ones. A
 * VersionCheckTask then runs, and its callback rewrites the version lines, binds the update button
 * and restyles the texts. All views are reached through a per-id cache that onDestroyView empties,
 * and the back and exit buttons both finish the host activity.
 */
package com.lorbefen.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lorbefen.android.R;
import com.lorbefen.android.model.AppSuspend;
import com.lorbefen.android.utils.FontWeight;
import com.lorbefen.android.utils.SafeClickKt;
import com.lorbefen.android.utils.TextStyler;
import com.lorbefen.android.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import store.version.check.VersionCheckTask;

/**
 * Shown blocking (not cancelable) when the app is suspended. The suspend data also travels in the
 * arguments, so an instance that the system recreates through the no-argument constructor takes
 * it, and its new host activity, back on attach.
 */
public final class AppSuspendDialog extends DialogFragment {
    /**
     * Set by the constructor and again in onAttach from the arguments, so it is filled for the
     * no-argument constructor as well; read by onActivityCreated and the version callback.
     */
    private AppSuspend appSuspend;

    /**
     * Used for strings, package info and finish(); onAttach replaces it with the attached context,
     * which must be an AppCompatActivity or the cast throws.
     */
    private AppCompatActivity activity;

    /**
     * Leaves both fields null until onAttach reads them back.
     */
    public AppSuspendDialog () {
    }

    public AppSuspendDialog ( AppCompatActivity activity, AppSuspend suspend ) {
        this.activity = activity;
        this.appSuspend = suspend;
        Bundle arguments = new Bundle();
        // The same "APP_SUSPEND" key is read back in onAttach.
        arguments.putSerializable("APP_SUSPEND", suspend);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
        // requireArguments throws IllegalStateException if no arguments were set.
        this.appSuspend = (AppSuspend) requireArguments().getSerializable("APP_SUSPEND");
    }

    /**
     * Runs at the end of onActivityCreated and again in each version callback after the texts
     * change; only the title gets FontWeight.TITLE.
     */
    private void applyTextStyles() {
        new TextStyler( null, FontWeight.TITLE, (TextView) _$_findCachedViewById ( R.id.poptip_title ) );
        new TextStyler( null, null, (TextView) _$_findCachedViewById ( R.id.poptip_body_content ) );
        new TextStyler( null, null, (TextView) _$_findCachedViewById ( R.id.latest_ver ) );
        new TextStyler( null, null, (TextView) _$_findCachedViewById ( R.id.current_ver ) );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the window's content is set, which DialogFragment does after this method
        // returns.
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Back press and outside touches never dismiss it; only the back and exit buttons leave,
        // by finishing the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("");
        return dialog;
    }

    /**
     * Maps Integer view ids to views; created on first lookup and cleared in onDestroyView so
     * views of a destroyed hierarchy are not returned.
     */
    private HashMap _$_findViewCache;

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if(cache != null) {
            cache.clear();
        }
    }

    public View _$_findCachedViewById(int id) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // A stored null and an absent key both give null, so an id not in the layout is searched
        // again on every call.
        View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
        if(view == null) {
            View root = this.getView();
            // Before onCreateView or after onDestroyView there is no root; null is returned
            // uncached, and callers' not-null checks then fail.
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            // E.g. the first lookup of R.id.latest_ver stores it; later calls from the callback
            // hit the cache.
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public final AppCompatActivity getHostActivity() {
        return this.activity;
    }

    public final AppSuspend getAppSuspend() {
        return this.appSuspend;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        TextView toolbarTitle = (TextView) this._$_findCachedViewById(R.id.toolbarTitle);
        Intrinsics.checkNotNullExpressionValue(toolbarTitle, "toolbarTitle");
        toolbarTitle.setText(getString(R.string.title_notifications));
        new TextStyler(null, FontWeight.TITLE, (TextView)_$_findCachedViewById(R.id.toolbarTitle));

        // Settings controls from the shared layout are hidden here.
        RelativeLayout settingBtnContainer = (RelativeLayout)this._$_findCachedViewById(R.id.settingTextBtnContainer);
        Intrinsics.checkNotNullExpressionValue(settingBtnContainer, "settingTextBtnContainer");
        settingBtnContainer.setVisibility(View.GONE);

        ImageView settingBtn = (ImageView)this._$_findCachedViewById(R.id.settingBtn);
        Intrinsics.checkNotNullExpressionValue(settingBtn, "settingBtn");
        settingBtn.setVisibility(View.GONE);

        String packageName = activity.getPackageName();
        PackageInfo packageInfo;
        try {
            // Flags 0 for the app's own package; NameNotFoundException is thrown on unchanged
            // without being declared.
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw AppSuspendDialog.<RuntimeException>rethrowUnchecked(e);
        }
        String currentVersion = packageInfo.versionName;
        String currentLanguage = ViewUtils.getLocaleCode();
        // Both maps are keyed by the locale code. With code "fr" and no or an empty "fr" title,
        // the default title is used; title and body fall back independently.
        Map localized_title = appSuspend.getLocalized_title();
        CharSequence title = (String) localized_title.get(currentLanguage);
        Map localized_desc = this.appSuspend.getLocalized_desc();
        CharSequence desc = (String) localized_desc.get(currentLanguage);
        boolean titleMissing = title == null || title.length() == 0;
        boolean descMissing = desc == null || desc.length() == 0;
        if (titleMissing) {
            title = this.appSuspend.getTitle();
        }

        if (descMissing) {
            desc = this.appSuspend.getDesc();
        }

        /// Set text in the dialog
        TextView poptip_title = (TextView) this._$_findCachedViewById(R.id.poptip_title);
        Intrinsics.checkNotNullExpressionValue(poptip_title, "poptip_title");
        poptip_title.setText (title);
        TextView poptip_body_content = (TextView) this._$_findCachedViewById(R.id.poptip_body_content );
        Intrinsics.checkNotNullExpressionValue(poptip_body_content, "poptip_body_content");
        poptip_body_content.setText(desc);
        TextView latest_ver = (TextView) this._$_findCachedViewById(R.id.latest_ver);
        Intrinsics.checkNotNullExpressionValue(latest_ver, "latest_ver");
        // Provisional text from the suspend data; the version callback overwrites it.
        latest_ver.setText(activity.getString(R.string.version_latest, appSuspend.getVersion()));
        TextView current_ver = (TextView) this._$_findCachedViewById(R.id.current_ver);
        Intrinsics.checkNotNullExpressionValue(current_ver, "current_ver");
        current_ver.setText(activity.getString(R.string.version_current, currentVersion));

        ImageView backBtn = (ImageView) this._$_findCachedViewById(R.id.backBtn);
        Intrinsics.checkNotNullExpressionValue(backBtn, "backBtn");
        // Finishing the host takes the dialog with it.
        SafeClickKt.setSafeOnClickListener(backBtn, new Function1<View, Unit>() {
            @Override
            public final Unit invoke( View view ) {
                Intrinsics.checkNotNullParameter(view, "it");
                getHostActivity().finish();
                return Unit.INSTANCE;
            }
        });

        // Built on the host activity; the callback must be set before execute below.
        VersionCheckTask versionCheckTask = new VersionCheckTask(this.activity);
        versionCheckTask.setCallback( new VersionCheckTask.Callback() {
            @Override
            public final void onResult( VersionCheckTask.Result result ) {
                TextView latest_ver;
                TextView current_ver;
                String currentVersionText;
                LinearLayout updateButtonLayout;
                // On success the versions come from the result; on failure the same fallback texts
                // as above are written again.
                if(result.isSuccessful()) {
                    latest_ver = (TextView) _$_findCachedViewById(R.id.latest_ver);
                    Intrinsics.checkNotNullExpressionValue(latest_ver, "latest_ver");
                    Intrinsics.checkNotNullExpressionValue(result, "result");
                    latest_ver.setText(activity.getString(R.string.version_latest, result.getLatestVersion()));
                    current_ver = (TextView) _$_findCachedViewById(R.id.current_ver);
                    Intrinsics.checkNotNullExpressionValue(current_ver, "current_ver");
                    currentVersionText = activity.getString(R.string.version_current, result.getCurrentVersion());
                } else {
                    latest_ver = (TextView) _$_findCachedViewById(R.id.latest_ver);
                    Intrinsics.checkNotNullExpressionValue(latest_ver, "latest_ver");
                    latest_ver.setText( activity.getString( R.string.version_latest, getAppSuspend().getVersion()));
                    current_ver = (TextView) _$_findCachedViewById(R.id.current_ver);
                    Intrinsics.checkNotNullExpressionValue(current_ver, "current_ver");
                    currentVersionText = activity.getString(R.string.version_current, currentVersion);
                }

                current_ver.setText(currentVersionText);
                updateButtonLayout = (LinearLayout) _$_findCachedViewById(R.id.updateButtonLayout);
                Intrinsics.checkNotNullExpressionValue(updateButtonLayout, "updateButtonLayout");
                // The update button is bound only here, with whichever result arrived, successful
                // or not.
                SafeClickKt.setSafeOnClickListener(updateButtonLayout, new UpdateClickListener(result));

                // Styles the texts just rewritten.
                applyTextStyles();
            }
        } );
        versionCheckTask.execute(new Void[0]);
        // Exit does the same as the back button.
        LinearLayout exitButtonLayout = (LinearLayout)this._$_findCachedViewById(R.id.exitButtonLayout);
        Intrinsics.checkNotNullExpressionValue(exitButtonLayout, "exitButtonLayout");
        SafeClickKt.setSafeOnClickListener(exitButtonLayout, new Function1<View, Unit>() {
            @Override
            public final Unit invoke( View view ) {
                Intrinsics.checkNotNullParameter(view, "it");
                getHostActivity().finish();
                return Unit.INSTANCE;
            }
        });

        // Styles the initial texts; the callback styles them again later.
        applyTextStyles();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false; the view is returned so the fragment can place it.
        View view = inflater.inflate(R.layout.activity_shutdown, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…utdown, container, false)");
        return view;
    }

    @Override
    public void onDestroy() { super.onDestroy(); }

    /**
     * Called when the view previously created by [.onCreateView] has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after [.onStop] and before [.onDestroy].  It is called
     * *regardless* of whether [.onCreateView] returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the cache so a later onCreateView finds fresh views instead of detached ones.
        this._$_clearFindViewByIdCache();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
