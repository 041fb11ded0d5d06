// Stand-in for Cocos2d-x's Java side (game engine): background music played through a MediaPlayer.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/** Music comes from the app's assets (or from a file for an absolute path); one track at a time. */
public class Cocos2dxMusic {
    private static final String TAG = "Cocos2dxMusic";

    private final Context mContext;
    private MediaPlayer mBackgroundMediaPlayer;
    private float mVolume = 0.5f;
    private boolean mPaused;

    public Cocos2dxMusic(Context context) {
        mContext = context;
    }

    public void playBackgroundMusic(String path, boolean loop) {
        stopBackgroundMusic();
        MediaPlayer player = new MediaPlayer();
        try {
            if (path.startsWith("/")) {
                player.setDataSource(path);
            } else {
                AssetFileDescriptor descriptor = mContext.getAssets().openFd(path);
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            }
            player.prepare();
            player.setVolume(mVolume, mVolume);
            player.setLooping(loop);
            player.start();
            mBackgroundMediaPlayer = player;
            mPaused = false;
        } catch (Exception e) {
            Log.e(TAG, "playBackgroundMusic: cannot play " + path, e);
            player.release();
        }
    }

    public void stopBackgroundMusic() {
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.release();
            mBackgroundMediaPlayer = null;
        }
        mPaused = false;
    }

    public void pauseBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mPaused) {
            mBackgroundMediaPlayer.start();
            mPaused = false;
        }
    }

    public void setBackgroundVolume(float volume) {
        mVolume = Math.max(0f, Math.min(1f, volume));
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
        }
    }
}
