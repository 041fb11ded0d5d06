/*
 * Declares a package-private class with no members or behavior.
 */
package com.meldelix.draw2;

class EmptyMarker {
}
