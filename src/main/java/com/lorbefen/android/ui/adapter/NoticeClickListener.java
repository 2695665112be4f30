/*
 * Handles clicks on a notice row as a Kotlin one-argument function, so it can be passed to
 * setSafeOnClickListener. invoke casts its argument to View and calls onClick, which gives the
 * captured title and path, with the adapter's activity, to ViewUtils.openWebLink.
 */
package com.lorbefen.android.ui.adapter;

import android.view.View;

import com.lorbefen.android.utils.ViewUtils;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NoticeClickListener extends Lambda implements Function1 {
    final /* synthetic */ String $path;
    final /* synthetic */ String $title;
    final /* synthetic */ NoticeAdapter this$0;

    NoticeClickListener(String title, String path, NoticeAdapter noticeAdapter, int i, NoticeAdapter.NoticeViewHolder noticeViewHolder) {
        super(1);
        this.$title = title;
        this.$path = path;
        this.this$0 = noticeAdapter;
    }

    public final void onClick(@NotNull View view) {
        ViewUtils.openWebLink(this.this$0.getActivity(), $title, $path);
    }

    @Override
    public Object invoke(Object o) {
        onClick((View) o);
        return Unit.INSTANCE;
    }
}
