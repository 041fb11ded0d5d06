/*
 * Final class with only a private empty constructor; ConstructorCache fetches it reflectively and
 * makes it accessible.
 */
package com.meldelix.draw2;

final class PrivateConstructorTarget {
    private PrivateConstructorTarget() {

    }
}
