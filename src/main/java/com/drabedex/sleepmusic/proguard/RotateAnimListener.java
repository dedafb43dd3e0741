package com.drabedex.sleepmusic.proguard;

import android.animation.ValueAnimator;

/**
 * Pauses and resumes an endless animator on any API level: while paused, every frame is put back
 * to the play time at the pause, so the animated view stands still.
 */
public class RotateAnimListener implements ValueAnimator.AnimatorUpdateListener {

    private final ValueAnimator animator;
    private boolean paused = false;
    private boolean holding = false;
    private long pausedPlayTime = 0;

    public RotateAnimListener(ValueAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // setCurrentPlayTime calls this listener again; holding stops that repeat.
        if (paused && !holding) {
            holding = true;
            animation.setCurrentPlayTime(pausedPlayTime);
            holding = false;
        }
    }

    public void pause() {
        if (!paused) {
            paused = true;
            pausedPlayTime = animator.getCurrentPlayTime();
        }
    }

    public void resume() {
        paused = false;
    }
}
