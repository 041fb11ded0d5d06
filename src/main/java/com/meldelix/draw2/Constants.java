/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.meldelix.draw2;

public final class Constants {
}
