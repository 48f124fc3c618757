package net.bririvex.assistant.stub;

import android.animation.Animator;

/**
 * Ignores every animation callback, so callers override only the ones they need.
 */
public class AnimatorListenerStub implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
