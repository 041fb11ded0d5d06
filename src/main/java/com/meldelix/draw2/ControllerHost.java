package com.meldelix.draw2;

/**
 * What a controller works for.
 */
public interface ControllerHost {
}
