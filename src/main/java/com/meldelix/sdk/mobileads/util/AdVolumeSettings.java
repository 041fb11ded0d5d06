/*
 * Temporarily lowers the music stream for ad playback and puts it back afterwards.
 * setDesiredVolume records the current level and scales it by a 0–1 factor, which is forced to 0
 * when the ringer is silent or on vibrate. restoreVolume must follow to undo the change, and the
 * two share the saved previous and ad levels.
 */
package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.media.AudioManager;

public class AdVolumeSettings {
    private final AudioManager mAudioManager; 

    private boolean mVolumeChanged = false;

    private int mPreviousVolume;
    private int mAdVolume;

    public AdVolumeSettings(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setDesiredVolume(float desiredVolume) {
        if (shouldMute()) {
            desiredVolume = 0;
        } else {
            if (desiredVolume < 0) {
            desiredVolume = 0;
            } else if (desiredVolume > 1) {
                desiredVolume = 1;
            }
        }

        mPreviousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Worked example: a previous level of 10 at 0.55 gives round(5.5) = 6, which is lower, so
        // the stream is set to 6. At 1.0 the result is 10 and nothing changes, because the volume
        // is only lowered here.
        mAdVolume = Math.round(mPreviousVolume * desiredVolume);
        if (mAdVolume < mPreviousVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAdVolume,
                    0 /*flags*/);
            mVolumeChanged = true;
        }
    }

    public void restoreVolume() {
        if (mVolumeChanged) {
            // If we have changed the volume, then restore the volume only if the user has not
            // changed the volume from the one we set.
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == mAdVolume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mPreviousVolume, 0 /*flags*/);
            }
        }
        // Cleared whether or not the level was put back, so a second restore does nothing.
        mVolumeChanged = false;
    }

    private boolean shouldMute() {
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }
}
