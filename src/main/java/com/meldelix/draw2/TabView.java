/*
 * Lets a click listener read which page a tab view selects.
 */
package com.meldelix.draw2;

/**
 * A tab of a tab indicator, which knows the page it selects.
 */
public interface TabView {
    int getIndex();
}
