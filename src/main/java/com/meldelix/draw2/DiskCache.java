package com.meldelix.draw2;

/**
 * A folder of cached files, whose entries are trimmed smallest first when it grows too large.
 */
final class DiskCache {
}
