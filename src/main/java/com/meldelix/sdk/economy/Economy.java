/*
 * Holds shared SDK types and cannot be instantiated. Snid pairs each sign-in network with a
 * number, and createSnid maps that number's string form back to its Snid.
 */
package com.meldelix.sdk.economy;

/**
 * Shared types of the economy SDK.
 */
public final class Economy {

    private Economy() {
    }

    /**
     * The social networks a player can sign in with. toString gives the numeric network id that
     * the servers and the stored records use.
     */
    public enum Snid {
        FACEBOOK(1),
        ZYNGALIVE(18),
        GWF(22),
        ANONYMOUS(24),
        OMGPOP(31);

        private final int mId;

        Snid(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        @Override
        public String toString() {
            return Integer.toString(mId);
        }
    }

    /**
     * Maps a numeric network id, as written by Snid.toString, back to its Snid; null when unknown.
     */
    public static Snid createSnid(String id) {
        // A linear scan that matches by string, so "1" gives FACEBOOK, while " 1", "01" or null
        // give null.
        for (Snid snid : Snid.values()) {
            if (snid.toString().equals(id)) {
                return snid;
            }
        }
        return null;
    }
}
