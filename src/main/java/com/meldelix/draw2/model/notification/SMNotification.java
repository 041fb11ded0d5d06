/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.meldelix.draw2.model.notification;

public class SMNotification {
}
