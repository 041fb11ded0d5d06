/*
 * Takes its start time at construction and keeps named checkpoints and an optional end time, then
 * renders them as a millisecond report. mEnd holds -1 until end() is called. toString measures
 * each checkpoint from the previous one. For example, a start of 1000, checkpoints at 1040 and
 * 1100 and an end at 1150 print 40ms, 60ms and 50ms, then a total of 150ms.
 */
package com.meldelix.sdk.economy.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Profile {

    private String mKey;
    private String mLogTag;
    private long mStart;
    private long mEnd;
    /**
     * Checkpoints are kept in insertion order, which toString relies on for its running deltas.
     */
    private List<ProfileCheckpoint> mCheckpoints;

    public Profile(String key, String logTag) {
        mKey = key;
        mLogTag = logTag;
        mStart = System.currentTimeMillis();
        // -1 marks a profile that has not ended; toString skips the end lines while it holds.
        mEnd = -1;
        mCheckpoints = new ArrayList<ProfileCheckpoint>();
    }

    public String getKey() {
        return mKey;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    /**
     * The live list is returned, so changes made by the caller show up in toString.
     */
    public List<ProfileCheckpoint> getCheckPoints() {
        return mCheckpoints;
    }

    /**
     * Calling end again overwrites the earlier end time.
     */
    public void end() {
        mEnd = System.currentTimeMillis();
    }

    public void checkpoint(String description) {
        mCheckpoints.add(new ProfileCheckpoint(description));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(mKey);
        if (mCheckpoints.size() > 0) {
            builder.append(" (").append(new Date(mStart).toString());
            if (mEnd != -1) {
                builder.append(" to ").append(new Date(mEnd).toString());
            }
            builder.append(")\n");

            int count = 1;
            long time = mStart;
            for (ProfileCheckpoint checkpoint : mCheckpoints) {
                builder.append(count++).append(") ").append(checkpoint.getTime() - time).append("ms - ").append(checkpoint.getDescription()).append('\n');
                time = checkpoint.getTime();
            }
            if (mEnd != -1) {
                builder.append(count++).append(") ").append((mEnd - time)).append("ms - ").append(" To end of profile").append('\n');
                builder.append("TOTAL DURATION:  ").append(mEnd - mStart).append("ms");
            }
        } else {
            // With no checkpoints, only the elapsed time is printed, and only once the profile has
            // ended.
            if (mEnd != -1) {
                builder.append(" - ").append((mEnd - mStart)).append("ms").append('\n');
            }
        }

        return builder.toString();
    }

}
