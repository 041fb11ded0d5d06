/*
 * Callback receiving the boolean answer of an asynchronous is-following check.
 */
package com.meldelix.draw2.model.user;

interface SMFolloweeModel$IsFollowingCallback {
    void complete(boolean complete);
}
