/*
 * SoundPool load listener that calls playOrPreloadEffect again with the stored path and loop flag,
 * whatever sample or status completed, then removes itself from the pool.
 */
package com.meldelix.draw2;

import android.media.SoundPool;

class PendingSoundListener implements SoundPool.OnLoadCompleteListener {
    final GameSoundEngine owner;
    final String soundPath;
    final boolean loop;

    PendingSoundListener(GameSoundEngine soundEngine, String path, boolean shouldLoop) {
        owner = soundEngine;
        soundPath = path;
        loop = shouldLoop;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        owner.playOrPreloadEffect(soundPath, loop);
        // stop waiting for pending sounds
        soundPool.setOnLoadCompleteListener(null);
    }
}
