/*
 * Empty package-private class with no fields, methods or declared constructor.
 */
package com.meldelix.api;

class TrackConstantsClosure {
}
