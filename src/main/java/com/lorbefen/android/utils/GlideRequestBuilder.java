/*
 * Narrows the return types of Glide's RequestBuilder so that chained option calls keep yielding
 * GlideRequestBuilder instead of the base type. Each override delegates to the parent. Most of
 * them cast the parent's result. addListener, the load overloads for Uri, Object and String, both
 * thumbnail overloads and transition instead drop that result and return this. Instances come from
 * GlideRequestManager.as, and the transcode type fixes what the finished request yields, such as
 * Bitmap or Drawable.
 */
package com.lorbefen.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
	/**
	 * Package-private so that builders are made by GlideRequestManager.as, which passes its own
	 * Glide instance, itself as the manager, and its context.
	 */
	GlideRequestBuilder(Glide glide, @NonNull RequestManager requestManager,
	    Class<TranscodeType> transcodeClass, Context context) {
		super(glide, requestManager, transcodeClass, context);
	}

	/**
	 * Appends to the listeners already set and keeps this builder, whereas listener below replaces
	 * all earlier listeners with the given one.
	 */
	@NonNull
	@Override
	public
	GlideRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
		super.addListener(requestListener);
		return this;
	}

	@NonNull
	@Override
	public
	GlideRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
		// The cast holds because the parent returns either this builder or a copy made through
		// clone, and both have the runtime class GlideRequestBuilder.
		return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<TranscodeType>clone() {
		// Object.clone, reached through the parent, keeps the runtime class, so the copy is a
		// GlideRequestBuilder that can be configured apart from the original.
		return (GlideRequestBuilder<TranscodeType>) super.clone();
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<TranscodeType>decode(@NonNull Class<?> resourceClass) {
		return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<TranscodeType>diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<TranscodeType>downsample(@NonNull DownsampleStrategy strategy) {
		return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
	}

	@NonNull
	@Override
	@CheckResult
	public GlideRequestBuilder<TranscodeType>error(@DrawableRes int resourceId) {
		return (GlideRequestBuilder<TranscodeType>) super.error(resourceId);
	}

	@Nullable
	@Override
	public GlideRequestBuilder<TranscodeType>listener(RequestListener<TranscodeType> requestListener) {
		// Replaces rather than appends; passing null clears every listener set so far.
		return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>load(Bitmap bitmap) {
		return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
	}

	@NonNull
	@Override
	public
	GlideRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
		// The parent's return value is dropped and this is returned, so the chain continues on the
		// same object the model was set on; the String and Object overloads do the same.
		super.load(uri);
		return this;
	}

	@NonNull
	@Override
	public
	GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
		super.load(model);
		return this;
	}

	@NonNull
	@Override
	public
	GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
		super.load(string);
		return this;
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>optionalCenterCrop() {
		return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>optionalCenterInside() {
		return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>optionalCircleCrop() {
		return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>override(int width, int height) {
		// Fixes the requested size in pixels instead of taking it from the target view.
		return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>placeholder(int size) {
		return (GlideRequestBuilder<TranscodeType>) super.placeholder(size);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>priority(@NonNull Priority priority) {
		return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
	}

	@NonNull
	@CheckResult
	@Override
	public <Y> GlideRequestBuilder<TranscodeType>set(@NonNull Option<Y> option,
	    @NonNull Y value) {
		return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>signature(@NonNull Key signature) {
		return (GlideRequestBuilder<TranscodeType>) super.signature(signature);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>sizeMultiplier(float sizeMultiplier) {
		// Glide accepts only values from 0 to 1 here and throws IllegalArgumentException outside
		// that range.
		return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>skipMemoryCache(boolean useAnimationPool) {
		return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(useAnimationPool);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>thumbnail(float sizeMultiplier) {
		// Starts a second load of the same model at this fraction of the target size, shown until
		// the full result arrives.
		super.thumbnail(sizeMultiplier);
		return this;
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
		// Runs the given request alongside this one and shows its result until the main result is
		// ready.
		super.thumbnail(thumbnailRequest);
		return this;
	}

	@NonNull
	@CheckResult
	@Override
	public GlideRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
		return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>transition(
	    @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		// Sets how the loaded resource animates into its target; the options must accept this
		// builder's transcode type.
		super.transition(transitionOptions);
		return this;
	}

	@NonNull
	@Override
	public GlideRequestBuilder<TranscodeType>useAnimationPool(boolean isEnabled) {
		return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(isEnabled);
	}
}
