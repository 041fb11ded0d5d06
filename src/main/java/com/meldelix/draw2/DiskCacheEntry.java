package com.meldelix.draw2;

import java.io.File;

/** Keeps track of a disk cache entry and its size. */
final class DiskCacheEntry {

    /**
     * Sizes are kept here, so eviction totals can be summed without touching the disk.
     */
    final File file;
    final long size;

    /**
     * The cache argument is not stored.
     */
    public DiskCacheEntry(DiskCache cache, File file, long size) {
        this.file = file;
        this.size = size;
    }
}
