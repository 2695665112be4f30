// Stand-in for com.daasuu.ei.EasingInterpolator (daasuu EasingInterpolator, not served by the
// registries here): Robert Penner's easing equations as an Android Interpolator.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    public Ease getEase() {
        return ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (ease) {
            case QUAD_IN: return t * t;
            case QUAD_OUT: return -t * (t - 2);
            case QUAD_IN_OUT: return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
            case CUBIC_IN: return t * t * t;
            case CUBIC_OUT: { float u = t - 1; return u * u * u + 1; }
            case CUBIC_IN_OUT: { if (t < 0.5f) return 4 * t * t * t; float u = 2 * t - 2; return 0.5f * u * u * u + 1; }
            case QUART_IN: return t * t * t * t;
            case QUART_OUT: { float u = t - 1; return 1 - u * u * u * u; }
            case QUART_IN_OUT: { if (t < 0.5f) return 8 * t * t * t * t; float u = t - 1; return 1 - 8 * u * u * u * u; }
            default: return t;
        }
    }
}
