package com.meldelix.draw2;

/**
 * Posted when the sample turns of the first tutorial are ready to show.
 */
public class TutorialManagerReadyEvent {
}
