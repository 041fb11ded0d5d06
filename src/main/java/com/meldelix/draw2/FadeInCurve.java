/*
 * Linear fade-in curve whose value climbs from 0 at elapsed time 0 to 1 at the full duration.
 */
package com.meldelix.draw2;

public class FadeInCurve implements FadeCurve {
    protected long duration;
    protected float invDuration;
    protected float startValue;

    public FadeInCurve(long duration, float startValue) {
        setDuration(duration);
        this.startValue = startValue;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * Change the duration only through this method, so the cached reciprocal that getValue
     * multiplies by stays in step with it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.invDuration = 1.0f / duration;
    }

    @Override
    public float getValue(float origVal, long timeElapsed) {
        // Before the start the result is 0, and after the duration it is the caller's origVal. For
        // example, with duration 400 and an elapsed time of 100, the result is 100 * 0.0025 =
        // 0.25.
        float dt = 0.0f;
        if (timeElapsed < 0) {
            dt = 0.0f;
        } else if (timeElapsed <= duration) {
            dt = timeElapsed * invDuration;
        } else {
            dt = origVal;
        }
        return dt;
    }
}
