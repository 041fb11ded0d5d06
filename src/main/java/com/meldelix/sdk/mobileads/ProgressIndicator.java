/*
 * Draws a video ad's progress over its video view as either a power bar or a spinning countdown,
 * once the duration is known. initialize must be called first: it inflates the matching layout
 * into the video view and keeps references to its widgets. update then moves the bar, or sets the
 * seconds-left label and restarts the spin if it was cleared. pause and stop only clear the spin.
 * Widget fields for the type not in use stay null, and that is how update, pause and stop know
 * which type is showing.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.sdk.zap.model.AdContent.ProgressType;

/**
 * Shows a video ad's progress over the video: a power bar that fills up, or a spinning timer with
 * the seconds left. The NONE type shows nothing.
 */
class ProgressIndicator {

    /**
     * Total length that the timer countdown subtracts from; the power bar receives it as its max
     * instead.
     */
    private int mDurationMs;
    private ProgressBar mPowerBar;
    private View mTimerAnimationView;
    private TextView mTimerLabel;

    /**
     * Adds the indicator to the video view, once the video's duration is known.
     */
    void initialize(AdsVideoView videoView, ProgressType progressType, int durationMs) {
        final Context context = videoView.getContext();
        mDurationMs = durationMs;

        if (progressType == ProgressType.POWER_BAR) {
            final View layout = LayoutInflater.from(context).inflate(AdResource.layout.power_bar.id(context), videoView, false);
            mPowerBar = (ProgressBar) layout.findViewById(AdResource.id.powerBar.id(context));
            // The bar's max is the duration in ms, so update can pass the play position straight
            // to setProgress.
            mPowerBar.setMax(durationMs);
            videoView.addView(layout);
        } else if (progressType == ProgressType.TIMER) {
            final View layout = LayoutInflater.from(context).inflate(AdResource.layout.timer.id(context), videoView, false);
            mTimerAnimationView = layout.findViewById(AdResource.id.timerAnimationView.id(context));
            mTimerLabel = (TextView) layout.findViewById(AdResource.id.timerLabel.id(context));
            videoView.addView(layout);
        }
        // Draws the starting state at once: an empty bar, or the full duration in whole seconds on
        // the timer.
        update(0);
    }

    /**
     * @param positionMs how far the video has played.
     */
    void update(int positionMs) {
        if (mPowerBar != null) {
            mPowerBar.setProgress(positionMs);
        }
        if (mTimerLabel != null) {
            // Whole seconds left, rounded up, so 0 shows only at the end.
            final int secondsLeft = (Math.max(0, mDurationMs - positionMs) + 999) / 1000;
            mTimerLabel.setText(String.valueOf(secondsLeft));
            // Starting the rotation only when none is running keeps each update from restarting
            // it.
            if (mTimerAnimationView.getAnimation() == null) {
                final Context context = mTimerAnimationView.getContext();
                mTimerAnimationView.startAnimation(AnimationUtils.loadAnimation(context, AdResource.anim.timer_rotate.id(context)));
            }
        }
    }

    /**
     * Stops the timer's spin; the next update starts it again.
     */
    void pause() {
        if (mTimerAnimationView != null) {
            mTimerAnimationView.clearAnimation();
        }
    }

    /**
     * Stopping does exactly what pausing does: only the timer spin is cleared, and the widgets
     * stay in the view.
     */
    void stop() {
        pause();
    }
}
