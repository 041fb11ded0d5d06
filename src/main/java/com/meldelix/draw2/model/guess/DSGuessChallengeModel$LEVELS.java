/*
 * Holds the two level numbers as int constants; the private constructor blocks instances.
 */
package com.meldelix.draw2.model.guess;

class DSGuessChallengeModel$LEVELS {
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;

    private DSGuessChallengeModel$LEVELS() {
    }
}
