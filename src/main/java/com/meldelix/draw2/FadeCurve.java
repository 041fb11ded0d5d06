/*
 * Supplies a duration and a value function that FadeEffect steps through by elapsed milliseconds.
 */
package com.meldelix.draw2;

/**
 * How a value changes over a fade of a fixed duration.
 */
public interface FadeCurve {
    long getDuration();

    /**
     * The value timeElapsed milliseconds into the fade, where origVal is the value at full level.
     */
    float getValue(float origVal, long timeElapsed);
}
