/*
 * Makes every request builder this manager creates a GlideRequestBuilder, and converts incoming
 * RequestOptions to AppRequestOptions before storing them. as is the single place where builders
 * are constructed. asBitmap, asDrawable and the load overloads reach it through the parent and
 * only cast the result.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
	public GlideRequestManager(Glide glide, Lifecycle lifecycle,
	    RequestManagerTreeNode treeNode,
	    Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@NonNull
	@Override
	public <ResourceType> GlideRequestBuilder<ResourceType> as(@NonNull
	    Class<ResourceType> resourceClass) {
		// Passes this manager's inherited glide and context, so the requests built here are
		// tracked by this manager.
		return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<Bitmap> asBitmap() {
		// The parent builds this through as and then applies bitmap decoding through the
		// overridden apply, so the object is a GlideRequestBuilder and the cast holds.
		return (GlideRequestBuilder<Bitmap>) super.asBitmap();
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<Drawable> asDrawable() {
		return (GlideRequestBuilder<Drawable>) super.asDrawable();
	}

	@NonNull
	@CheckResult
	@Override
	public
	GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
		return (GlideRequestBuilder<Drawable>) super.load(bitmap);
	}

	@NonNull
	@CheckResult
	@Override
	public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
		return (GlideRequestBuilder<Drawable>) super.load(uri);
	}

	@NonNull
	@CheckResult
	@Override
	public
	GlideRequestBuilder<Drawable> load(@Nullable String string) {
		return (GlideRequestBuilder<Drawable>) super.load(string);
	}

	@Override
	protected void setRequestOptions(@NonNull RequestOptions toSet) {
		// Options that are not yet AppRequestOptions are applied onto a new instance, so the
		// stored options are of that type whatever the caller passed.
		if (!(toSet instanceof AppRequestOptions)) {
			toSet = new AppRequestOptions().apply(toSet);
		}
		super.setRequestOptions(toSet);
	}
}
