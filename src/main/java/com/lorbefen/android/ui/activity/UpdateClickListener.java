/*
 * Update button click handler that starts the update of the version-check result it was built
 * with.
 */
package com.lorbefen.android.ui.activity;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import store.version.check.VersionCheckTask;

final class UpdateClickListener implements Function1<View, Unit> {
    final VersionCheckTask.Result result;

    UpdateClickListener( VersionCheckTask.Result result) {
        this.result = result;
    }

    @Override
    public final Unit invoke( View it ) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The result decides the update itself; the clicked view is only null-checked.
        result.startUpdate();
        return Unit.INSTANCE;
    }
}
