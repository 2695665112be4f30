package com.lorbefen.android.ui.activity;

import android.widget.ImageView;

final class ImageLoaderCallback implements j.q.a.h.a {
    private final kotlin.g0.c.p_2 transform;

    ImageLoaderCallback(kotlin.g0.c.p_2 transform) {
        this.transform = transform;
    }

    @Override
    public final void a(ImageView imageView, Object obj) {
        // The result of the transform is passed to the non-null check, so a null return fails here
        // instead of being silently dropped.
        kotlin.g0.d.k_2.g(this.transform.o(imageView, obj), "invoke(...)");
    }
}
