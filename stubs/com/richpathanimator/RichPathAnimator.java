// Stand-in for RichPath (com.github.tarek360:RichPath, not served by the registries here): a vector view
// whose named paths keep the rotation they are animated to.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

public class RichPathAnimator {
    final List<AnimationBuilder> builders = new ArrayList<>();
    private AnimatorSet set;

    private RichPathAnimator() {}

    public static AnimationBuilder animate(RichPath... paths) {
        RichPathAnimator animator = new RichPathAnimator();
        AnimationBuilder b = new AnimationBuilder(animator, paths);
        animator.builders.add(b);
        return b;
    }

    AnimationBuilder andAnimate(RichPath... paths) {
        AnimationBuilder b = new AnimationBuilder(this, paths);
        builders.add(b);
        return b;
    }

    void start() {
        if (set != null) set.cancel();
        List<Animator> all = new ArrayList<>();
        for (AnimationBuilder b : builders) all.addAll(b.build());
        set = new AnimatorSet();
        set.playTogether(all);
        set.start();
    }

    void cancel() {
        if (set != null) set.cancel();
    }
}
