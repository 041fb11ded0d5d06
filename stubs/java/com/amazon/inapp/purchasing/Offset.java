// Stand-in for Amazon in-app purchasing's Offset: where the next purchase-updates page starts.
package com.amazon.inapp.purchasing;

public final class Offset {

    public static final Offset BEGINNING = new Offset(0);

    private final int mPosition;

    Offset(int position) {
        mPosition = position;
    }

    int getPosition() {
        return mPosition;
    }

    /** Reads what toString wrote; anything else is the beginning. */
    public static Offset fromString(String text) {
        try {
            return new Offset(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return BEGINNING;
        }
    }

    @Override
    public String toString() {
        return Integer.toString(mPosition);
    }
}
