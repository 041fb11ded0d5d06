/*
 * A fade applies its curve's value on each step and reports itself finished once the curve's
 * duration has passed since its start time. The start time defaults to construction time.
 */
package com.meldelix.draw2;

/**
 * One running fade: a curve applied from a start time.
 */
public abstract class FadeEffect implements Cloneable {
    protected final FadeCurve curve;
    protected long startTime;

    public FadeEffect(FadeCurve curve) {
        this.curve = curve;
        this.startTime = System.currentTimeMillis();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Applies the curve's value at the given time (milliseconds, same clock as the start time).
     */
    public abstract void applyVolume(long now);

    public abstract FadeEffect copy();

    /**
     * Applies the value at the given time; true while the fade is still running.
     */
    public boolean step(long now) {
        applyVolume(now);
        // The value is applied before the check, so the last step still applies it. With start
        // 1000 and duration 500, now 1400 continues and now 1500 ends.
        return now - startTime < curve.getDuration();
    }
}
