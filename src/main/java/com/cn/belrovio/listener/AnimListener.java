package com.cn.belrovio.listener;

import com.nineoldandroids.animation.Animator;

/**
 * An AnimatorListener that does nothing: override the callbacks needed.
 */
public class AnimListener implements Animator.AnimatorListener {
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
