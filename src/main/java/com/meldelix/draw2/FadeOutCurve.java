/*
 * Linear fade-out curve whose value falls from startValue to 0 over the duration, computed with
 * the reciprocal cached by setDuration.
 */
package com.meldelix.draw2;

public class FadeOutCurve implements FadeCurve {
    protected long duration;
    protected float invDuration;
    protected float startValue;

    public FadeOutCurve(long duration, float startValue) {
        setDuration(duration);
        this.startValue = startValue;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.invDuration = 1.0f / duration;
    }

    @Override
    public float getValue(float origVal, long timeElapsed) {
        // At or before elapsed time 0 the caller's origVal passes through unchanged, and after the
        // duration the result is 0. For example, with startValue 1, duration 500 and an elapsed
        // time of 125, the result is 1 * (1 - 0.25) = 0.75.
        float dt = origVal;
        if (timeElapsed > 0) {
            if (timeElapsed <= duration) {
                dt = startValue * (1.0f - (timeElapsed * invDuration));
            } else {
                dt = 0.0f;
            }
        }
        return dt;
    }
}
