/*
 * Eleven payment providers in alphabetical order; reordering changes each ordinal() value.
 */
package com.meldelix.api;

public enum TrackConstants$PaymentProvider {
    android,
    att,
    fb_credits,
    game_card,
    global_collect,
    itunes,
    offerpal,
    paymentech,
    paypal,
    sprint,
    tmobile
}
