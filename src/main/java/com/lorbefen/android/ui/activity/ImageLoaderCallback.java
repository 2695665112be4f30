/*
 * Adapts a two-argument Kotlin function into an image-viewer ImageLoader, forwarding each
 * ImageView and image object to it.
 */
package com.lorbefen.android.ui.activity;

import android.widget.ImageView;

final class ImageLoaderCallback implements com.stfalcon.imageviewer.loader.ImageLoader<Object> {
    private final kotlin.jvm.functions.Function2 transform;

    ImageLoaderCallback(kotlin.jvm.functions.Function2 transform) {
        this.transform = transform;
    }

    @Override
    public final void loadImage(ImageView imageView, Object obj) {
        // The function's result is only checked: null throws, anything else is discarded.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(this.transform.invoke(imageView, obj), "invoke(...)");
    }
}
