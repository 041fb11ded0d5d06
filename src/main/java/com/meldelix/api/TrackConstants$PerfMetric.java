/*
 * Nine performance metrics; toString returns each lowercase constant name as written.
 */
package com.meldelix.api;

public enum TrackConstants$PerfMetric {
    api,
    fps,
    bandwidth,
    mem_usage,
    transition,
    request,
    load,
    error,
    timing
}
