/*
 * Null overrides toString to "null", a literal Java cannot use as name.
 */
package com.meldelix.api;

public enum TrackConstants$GoodsSubType {
    perpetual,
    Null {
        @Override
        public String toString() {
            return "null";
        }
    }
}
