// Stand-in for RichPath (com.github.tarek360:RichPath, not served by the registries here): a vector view
// whose named paths keep the rotation they are animated to.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final RichPathAnimator animator;
    private final RichPath[] paths;
    private float[] rotation;
    private long duration = 300L;
    private long startDelay;
    private int repeatCount;
    private Interpolator interpolator;

    AnimationBuilder(RichPathAnimator animator, RichPath[] paths) {
        this.animator = animator;
        this.paths = paths;
    }

    public AnimationBuilder andAnimate(RichPath... paths) { return animator.andAnimate(paths); }

    public AnimationBuilder rotation(float... values) { rotation = values; return this; }

    public AnimationBuilder duration(long duration) { this.duration = duration; return this; }

    public AnimationBuilder startDelay(long startDelay) { this.startDelay = startDelay; return this; }

    public AnimationBuilder repeatCount(int repeatCount) { this.repeatCount = repeatCount; return this; }

    public AnimationBuilder interpolator(Interpolator interpolator) { this.interpolator = interpolator; return this; }

    public RichPathAnimator start() {
        animator.start();
        return animator;
    }

    public void cancel() { animator.cancel(); }

    List<Animator> build() {
        List<Animator> list = new ArrayList<>();
        if (rotation == null) return list;
        for (RichPath p : paths) {
            ValueAnimator a = ValueAnimator.ofFloat(rotation);
            a.setDuration(duration);
            a.setStartDelay(startDelay);
            a.setRepeatCount(repeatCount);
            if (interpolator != null) a.setInterpolator(interpolator);
            // Each update only sets the stored angle, so nothing on screen turns, unlike the
            // library.
            a.addUpdateListener(v -> p.setRotation((float) v.getAnimatedValue()));
            list.add(a);
        }
        return list;
    }
}
