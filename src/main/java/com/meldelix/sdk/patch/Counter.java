/*
 * Holds an int seeded by the constructor; decrement lowers it by one and intValue reads it.
 */
package com.meldelix.sdk.patch;

class Counter {

    final Patcher patcher;
    private int _i;

    public Counter(Patcher patcher, int val) {
        this.patcher = patcher;
        this._i = val;
    }

    public void decrement() {
        --this._i;
    }

    public int intValue() {
        return this._i;
    }
}
