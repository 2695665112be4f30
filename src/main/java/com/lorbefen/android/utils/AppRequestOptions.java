package com.lorbefen.android.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.r.a;

/**
 * Request options whose chained calls all return this type.
 */
public final class AppRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {
    @Override
    public AppRequestOptions b(a<?> options) {
        // Each override only narrows the return type so chained calls keep AppRequestOptions; the
        // cast holds because the superclass returns this or a clone of this object.
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    public AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    public AppRequestOptions clone() {
        // The cast holds because cloning keeps the runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions j(Class<?> type) {
        return (AppRequestOptions) super.j(type);
    }

    @Override
    public AppRequestOptions k(com.bumptech.glide.load.p.j_2 strategy) {
        return (AppRequestOptions) super.k(strategy);
    }

    @Override
    public AppRequestOptions m(com.bumptech.glide.load.r.d.l_2 strategy) {
        return (AppRequestOptions) super.m(strategy);
    }

    @Override
    public AppRequestOptions o(int id) {
        return (AppRequestOptions) super.o(id);
    }

    @Override
    public AppRequestOptions X() {
        // The superclass result is ignored and this is returned, so the call always yields the
        // same instance.
        super.X();
        return (AppRequestOptions) this;
    }

    @Override
    public AppRequestOptions Y() {
        return (AppRequestOptions) super.Y();
    }

    @Override
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @Override
    public AppRequestOptions b0() {
        return (AppRequestOptions) super.b0();
    }

    @Override
    public AppRequestOptions g0(int width, int height) {
        return (AppRequestOptions) super.g0(width, height);
    }

    @Override
    public AppRequestOptions h0(int id) {
        return (AppRequestOptions) super.h0(id);
    }

    @Override
    public AppRequestOptions i0(com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.i0(priority);
    }

    @Override
    public <Y> AppRequestOptions o0(com.bumptech.glide.load.i_2<Y> option, Y value) {
        return (AppRequestOptions) super.o0(option, value);
    }

    @Override
    public AppRequestOptions p0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions) super.p0(key);
    }

    @Override
    public AppRequestOptions q0(float multiplier) {
        return (AppRequestOptions) super.q0(multiplier);
    }

    @Override
    public AppRequestOptions r0(boolean enabled) {
        return (AppRequestOptions) super.r0(enabled);
    }

    @Override
    public AppRequestOptions s0(com.bumptech.glide.load.n_2<Bitmap> transformation) {
        return (AppRequestOptions) super.s0(transformation);
    }

    @Override
    @SafeVarargs
    public final AppRequestOptions w0(com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (AppRequestOptions) super.w0(transformations);
    }

    @Override
    public AppRequestOptions x0(boolean enabled) {
        return (AppRequestOptions) super.x0(enabled);
    }
}
