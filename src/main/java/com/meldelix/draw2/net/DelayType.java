/*
 * Names three delay kinds as enum constants: Exponential, Const, None.
 */
package com.meldelix.draw2.net;

enum DelayType {
    Exponential, Const, None
}
