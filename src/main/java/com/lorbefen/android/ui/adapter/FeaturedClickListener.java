/*
 * Handles a tap on a featured card by looking up the Feed at the captured position in the
 * adapter's current item list and opening its link through ViewUtils, preferring the authenticated
 * link. For plain web links, the title captured at bind time is passed as the page title.
 */
package com.lorbefen.android.ui.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorbefen.android.model.AuthWebLink;
import com.lorbefen.android.model.Feed;
import com.lorbefen.android.model.WebLink;
import com.lorbefen.android.utils.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FeaturedClickListener extends Lambda implements Function1 {
     final String title;
     final FeaturedAdapter adapter;
     final int position;

    // Opens the feed's authenticated link when it has one, otherwise its plain web link.
    public final void onFeaturedClick( View view) {
        String path;
        // The feed is read again on each click, so if the adapter's items were replaced after
        // binding, the position refers to the new list.
        if (((Feed)this.adapter.getItems().get(this.position)).getAuth_web_link() != null) {
            AppCompatActivity activity = this.adapter.getActivity();
            AuthWebLink authWebLink = ((Feed)this.adapter.getItems().get(this.position)).getAuth_web_link();
            Intrinsics.checkNotNull(authWebLink);
            ViewUtils.openAuthWebLink(activity, authWebLink);
        } else {
            AppCompatActivity activity = this.adapter.getActivity();
            String linkTitle = this.title;
            WebLink webLink = ((Feed)this.adapter.getItems().get(this.position)).getWeb_link();
            if (webLink != null) {
                path = webLink.getPath();
            } else {
                path = null;
            }

            // A feed with neither an auth link nor a web link leaves path null, and checkNotNull
            // then throws a NullPointerException instead of opening anything.
            Intrinsics.checkNotNull(path);
            ViewUtils.openWebLink(activity, linkTitle, path);
        }

    }

    @Override
    public Object invoke(Object view) {
        this.onFeaturedClick((View)view);
        return Unit.INSTANCE;
    }

    FeaturedClickListener(String title, FeaturedAdapter adapter,  int position) {
        super(1);
        this.title = title;
        this.adapter = adapter;
        this.position = position;
    }
}
