// Stand-in for Cocos2d-x's Java side (game engine): sound effects played through a SoundPool.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Effects are loaded from the app's assets (or from a file for an absolute path) under the path
 * they were asked for; each play's stream id is kept under that path until it is stopped.
 */
public class Cocos2dxSound {
    private static final int MAX_STREAMS = 5;

    protected final HashMap<String, Integer> mPathSoundIdMap = new HashMap<String, Integer>();
    protected final HashMap<String, List<Integer>> mPathStreamIDsMap = new HashMap<String, List<Integer>>();
    protected SoundPool mSoundPool;
    private final Context mContext;
    private float mEffectsVolume = 0.5f;

    public Cocos2dxSound(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    /** The sound id of the effect, loading it first if needed; -1 when it cannot be loaded. */
    public int preloadEffect(String path) {
        Integer soundId = mPathSoundIdMap.get(path);
        if (soundId == null) {
            soundId = createSoundIdFromAsset(path);
            if (soundId != -1) {
                mPathSoundIdMap.put(path, soundId);
            }
        }
        return soundId;
    }

    public void unloadEffect(String path) {
        List<Integer> streamIds = mPathStreamIDsMap.remove(path);
        if (streamIds != null) {
            for (int streamId : streamIds) {
                mSoundPool.stop(streamId);
            }
        }
        Integer soundId = mPathSoundIdMap.remove(path);
        if (soundId != null) {
            mSoundPool.unload(soundId);
        }
    }

    public int playEffect(String path, boolean loop) {
        return playEffect(path, loop, 1f);
    }

    /** The stream id of the new play, 0 when the pool could not play it, -1 when the effect cannot be loaded. */
    public int playEffect(String path, boolean loop, float pitch) {
        int soundId = preloadEffect(path);
        if (soundId == -1) {
            return -1;
        }
        // SoundPool loads asynchronously, so the first play of an effect only just loaded here
        // usually returns 0 and is silent; Cocos2d-x instead keeps such a play and starts it when
        // the load completes.
        int streamId = mSoundPool.play(soundId, mEffectsVolume, mEffectsVolume, 1, loop ? -1 : 0, pitch);
        if (streamId != 0) {
            List<Integer> streamIds = mPathStreamIDsMap.get(path);
            if (streamIds == null) {
                streamIds = new ArrayList<Integer>();
                mPathStreamIDsMap.put(path, streamIds);
            }
            streamIds.add(streamId);
        }
        return streamId;
    }

    public void stopEffect(int streamId) {
        mSoundPool.stop(streamId);
        for (List<Integer> streamIds : mPathStreamIDsMap.values()) {
            streamIds.remove(Integer.valueOf(streamId));
        }
    }

    public void pauseAllEffects() {
        mSoundPool.autoPause();
    }

    public void resumeAllEffects() {
        mSoundPool.autoResume();
    }

    public void stopAllEffects() {
        for (List<Integer> streamIds : mPathStreamIDsMap.values()) {
            for (int streamId : streamIds) {
                mSoundPool.stop(streamId);
            }
        }
        mPathStreamIDsMap.clear();
    }

    public float getEffectsVolume() {
        return mEffectsVolume;
    }

    public void setEffectsVolume(float volume) {
        mEffectsVolume = Math.max(0f, Math.min(1f, volume));
    }

    public int createSoundIdFromAsset(String path) {
        try {
            if (path.startsWith("/")) {
                return mSoundPool.load(path, 0);
            }
            return mSoundPool.load(mContext.getAssets().openFd(path), 0);
        } catch (Exception e) {
            return -1;
        }
    }

    public void end() {
        mSoundPool.release();
        mPathSoundIdMap.clear();
        mPathStreamIDsMap.clear();
    }
}
