package com.meldelix.draw2.model;

import java.util.List;

/**
 * Convenience interface for classes that hold a set of tracks that consist
 * of binary track data.
 */
public interface SMHasBinaryTracks {

    /**
     * @return an array of urls that point to binary track location in
     * the blob service.
     */
    public List<String> getAssociatedBinaryTrackUrls();
}
