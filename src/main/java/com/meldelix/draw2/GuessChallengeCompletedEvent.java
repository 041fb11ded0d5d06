package com.meldelix.draw2;

/**
 * The guess challenge of the day was completed.
 */
public class GuessChallengeCompletedEvent {
}
