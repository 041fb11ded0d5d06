/*
 * Returns only -1, 0 or 1, chosen by direct comparisons of getFrom and then getTo rather than by
 * subtraction, so large offsets cannot overflow the result.
 */
package com.meldelix.sdk.patch;

import com.meldelix.sdk.patch.model.PatcherRange;

import java.util.Comparator;

/**
 * Orders ranges by start offset, then by end offset; equal only when both match. For example, 0-99
 * sorts before 0-199, which sorts before 100-149.
 */
class PatcherRangeComparator implements Comparator<PatcherRange> {

    final Patcher patcher;

    PatcherRangeComparator(Patcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public int compare(PatcherRange r1, PatcherRange r2) {

        int comp = 0;

        if (r1.getFrom() == r2.getFrom()) {
            if (r1.getTo() == r2.getTo()) {
                comp = 0;
            } else if (r1.getTo() >= r2.getTo()) {
                comp = 1;
            } else {
                comp = -1;
            }
        } else if (r1.getFrom() >= r2.getFrom()) {
            comp = 1;
        } else {
            comp = -1;
        }

        return comp;
    }
}
