/*
 * A Cocos2d-x sound player that gates every effect start and music start on effectsEnabled. That
 * flag combines the stored sound setting with the device ringer mode, and can be muted and
 * restored. Paths are keyed without their extension: playing and preloading strip it, while asset
 * loading and music force the .ogg file. playOrPreloadEffect plays a loaded sound with a fade-in,
 * or preloads it and lets PendingSoundListener call it again once loading finishes. fadeOutEffect
 * and stopEffectByPath act on the stream ids the base class records for each path.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.media.AudioManager;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.shop.SMShopProductVO;

import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxSound;

public class GameSoundEngine extends Cocos2dxSound {

    private static final String TAG = GameSoundEngine.class.getSimpleName();
    private final AudioManager audioManager;

    /**
     * While false, new effects and music are refused; set by setSoundEnabled and switched by
     * muteEffects and unmuteEffects.
     */
    protected boolean effectsEnabled;
    /**
     * The value that unmuteEffects restores.
     */
    protected boolean effectsEnabledBeforeMute;

    protected final Context context;

    /**
     * Fade in duration in millis
     */
    protected long fadeInDuration;

    /**
     * Fade out duration in millis
     */
    protected long fadeOutDuration;

    /**
     * Background music player
     */
    protected Cocos2dxMusic music;

    /**
     * Volumes start at full and both fades at 1000 ms. refreshSettings comes last because turning
     * sound off calls stopMusic, which needs music to exist.
     */
    public GameSoundEngine(Context context) {
        super(context);

        this.context = context;

        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        this.fadeInDuration = 1000;
        this.fadeOutDuration = 1000;

        setEffectsVolume(1f);

        this.music = new Cocos2dxMusic(context);
        this.music.setBackgroundVolume(1f);

        refreshSettings();
    }

    public void refreshSettings() {
        setSoundEnabled(SettingsStore.getInstance().isSoundEnabled());
    }

    /**
     * Effects stay on only when the setting is on and the ringer is in normal mode, so vibrate or
     * silent mode turns them off. Syncing the before-mute copy keeps a later unmute from restoring
     * an older state. Music and effects are stopped only when the setting itself is off; silent
     * mode just blocks new starts.
     */
    public void setSoundEnabled(boolean enabled) {
        boolean notInSilentMode = true;

        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            notInSilentMode = false;
        }

        this.effectsEnabled = enabled && notInSilentMode;
        this.effectsEnabledBeforeMute = this.effectsEnabled;

        if (!enabled) {
            stopAllEffects();
            stopMusic();
        }
    }

    /**
     * Accessor for music.
     * @return the background music player
     */
    public Cocos2dxMusic getMusic() {
        return music;
    }

    /**
     * Strip the extension of a file path and return the resulting string.
     * @param path the path of the file to strip
     * @return the path with the last file extension removed
     */
    protected static String stripExtension(String path) {
        String pathNoExt = path;
        // Only the last dot counts, and a path without a dot is returned unchanged: "sfx/pop.wav"
        // gives "sfx/pop", "a.b.ogg" gives "a.b".
        int lastDot = path.lastIndexOf('.');
        if (lastDot >= 0) {
            pathNoExt = path.substring(0, lastDot);
        }
        return pathNoExt;
    }

    @Override
    public int preloadEffect(String path) {
        // Strip extension from path
        return super.preloadEffect(stripExtension(path));
    }

    /**
     * For example, "pop.wav" and "pop" both load "pop.ogg".
     */
    @Override
    public int createSoundIdFromAsset(String path) {
        // Ensure use of .ogg extension, even if a different extension or no extension
        // was passed in.
        String pathOgg = String.format(Locale.ENGLISH, "%s.ogg", stripExtension(path));
        return super.createSoundIdFromAsset(pathOgg);
    }

    @Override
    public void unloadEffect(String path) {
        // Strip extension from path
        super.unloadEffect(stripExtension(path));
    }

    /**
     * A no-op override, so end() leaves the pool and the loaded sounds in place.
     */
    @Override
    public void end() {
    }

    /**
     * Plays the sound rather than just looking up an id, through the application's shared audio
     * manager. A "hard" acquire currency plays the stars sound. Any other currency, a missing
     * price or a null product plays the coins sound. Returns that engine's stream id, or 0 when
     * its effects are off.
     */
    public int getPurchaseSoundId(SMShopProductVO product) {
        int soundId = 0;

        if (product != null && product.getAcquirePrice() != null) {
            String currencyKey = product.getAcquirePrice().getCurrencyKey();

            if ("hard".equals(currencyKey)) {
                soundId = SomethingApplication.getAudioManager().playEffectIfEnabled(AudioPaths.DEDUCT_STARS);
            } else {
                soundId = SomethingApplication.getAudioManager().playEffectIfEnabled(AudioPaths.DEDUCT_COINS);
            }
        } else {
            // Default
            soundId = SomethingApplication.getAudioManager().playEffectIfEnabled(AudioPaths.DEDUCT_COINS);
        }

        return soundId;
    }

    /**
     * A non-looping play; returns 0 without touching the pool when effects are off.
     */
    public int playEffectIfEnabled(String path) {
        int soundId = 0;

        if (this.effectsEnabled) {
            soundId = super.playEffect(stripExtension(path), false);
        }

        return soundId;
    }

    /**
     * Both playEffect overrides add the effects gate and the extension stripping before the base
     * call.
     */
    @Override
    public int playEffect(String path, boolean loop) {
        int soundId = 0;
        if (this.effectsEnabled) {
            soundId = super.playEffect(stripExtension(path), loop);
        }
        return soundId;
    }

    @Override
    public int playEffect(String path, boolean loop, float pitch) {
        int soundId = 0;
        if (this.effectsEnabled) {
            soundId = super.playEffect(stripExtension(path), loop, pitch);
        }

        return soundId;
    }

    public int playEffectWithFallback(String path, String fallbackPath, boolean loop) {
        int soundId = 0;
        if (this.effectsEnabled) {
            // Uses the current effects volume for the stream.
            soundId = playEffectWithFallback(path, fallbackPath, loop, getEffectsVolume());
        }
        return soundId;
    }

    /**
     * Tries path first, and a result of -1 or 0 counts as a failure. The volume is set only for a
     * positive stream id. For example, if path gives 0 and the fallback gives 7, stream 7 gets the
     * volume.
     */
    public int playEffectWithFallback(String path, String fallbackPath, boolean loop, float volume) {
        int soundId = 0;
        if (this.effectsEnabled) {
            soundId = super.playEffect(stripExtension(path), loop);
            if (soundId == -1 || soundId == 0) {
                // The fallback goes through playEffect at default pitch; the volume is applied to
                // the stream below.
                soundId = playEffect(fallbackPath, loop);
            }
            if (soundId > 0) {
                setSoundVolume(soundId, volume);
            }
        }
        return soundId;
    }

    /**
     * Play any sound effect by path. If the buffer hasn't finished loading, the load is initiated
     * and the sound is played when it's finished.
     *
     * @param path the path of the sound effect to play
     * @param loop whether to loop the sound or not
     */
    public int playOrPreloadEffect(String path, boolean loop) {
        // Returns -1 while a load is pending and 0 when effects are off.
        int soundId = -1;
        if (this.effectsEnabled) {
            String pathNoExt = stripExtension(path);
            // A known sound id for the stripped path is taken to mean a loaded buffer.
            Integer bufferId = mPathSoundIdMap.get(pathNoExt);
            if (bufferId != null) {
                // The buffer is ready, so just play it directly
                FadeInCurve fadeInCurve = new FadeInCurve(fadeInDuration, 1);
                float initialVolume = fadeInCurve.getValue(1f, 0);
                // Played through the application's shared audio manager rather than this object,
                // then started at the curve's initial value.
                soundId = SomethingApplication.getAudioManager()
                        .playEffect(pathNoExt, loop);
                if (soundId > 0) {
                    SomethingApplication.getAudioManager().setSoundVolume(soundId, initialVolume);
                }
                long fadeStartTime = System.currentTimeMillis();

                if (soundId > 0) {
                    // A separate FadeBatchThread drives the fade-in on this stream, starting from
                    // the recorded time.
                    FadeBatchThread thread = new FadeBatchThread();
                    SoundEffectFade soundEffectFade = new SoundEffectFade(fadeInCurve, soundId);
                    soundEffectFade.setStartTime(fadeStartTime);

                    thread.addEffect(soundEffectFade);
                    thread.setLoop(true);
                    thread.start();
                }
            } else {
                // populate the on load listener
                mSoundPool.setOnLoadCompleteListener(new PendingSoundListener(this, path, loop));
                // The listener just installed is the pool's only load listener, so a second
                // pending sound queued before this one loads replaces it.
                int preloadResult = preloadEffect(path);
                if (preloadResult != -1) {
                    // Pre-load is happening on background thread now, so we'll get called later if there's a valid path
                    soundId = -1;
                }
            }
        } else {
            soundId = 0;
        }
        return soundId;
    }

    /**
     * All current streams for the path share one fade-out curve and one start time on a single
     * thread. Nothing happens when the path has no streams, and the stream ids stay recorded.
     */
    public void fadeOutEffect(String path) {
        // Fade Out
        String pathNoExt = stripExtension(path);
        List<Integer> streamIds = mPathStreamIDsMap.get(pathNoExt);
        if (streamIds != null && streamIds.size() > 0) {
            FadeBatchThread fadeBatchThread = new FadeBatchThread();
            FadeOutCurve fadeOutCurve = new FadeOutCurve(fadeOutDuration, 1);
            long fadeStartTime = System.currentTimeMillis();
            for (int streamId : streamIds) {
                SoundEffectFade effectFade = new SoundEffectFade(fadeOutCurve, streamId);
                effectFade.setStartTime(fadeStartTime);
                fadeBatchThread.addEffect(effectFade);
            }
            fadeBatchThread.setLoop(true);
            fadeBatchThread.start();
        }
    }

    /**
     * Stops every recorded stream for the path and drops the path's entry, so later fades or stops
     * for it find nothing.
     */
    public void stopEffectByPath(String path) {
        String pathNoExt = stripExtension(path);
        List<Integer> streamIds = mPathStreamIDsMap.get(pathNoExt);
        if (streamIds != null) {
            for (int streamId : streamIds) {
                mSoundPool.stop(streamId);
            }
            streamIds.clear();
            mPathStreamIDsMap.remove(pathNoExt);
        }
    }

    public void playMusic(String path, boolean loop) {
        // Starts only when no other music is active on the device and effects are enabled; the
        // file played is the .ogg form of the path.
        if (!this.audioManager.isMusicActive() && this.effectsEnabled) {
            String pathWithoutExt = stripExtension(path);
            String pathOgg = pathWithoutExt.concat(".ogg");
            this.music.playBackgroundMusic(pathOgg, loop);
        }
    }

    public void stopMusic() {
        this.music.stopBackgroundMusic();
    }

    /**
     * Pausing is not gated but resuming is, so music paused while effects are off stays paused.
     */
    public void pauseMusic() {
        this.music.pauseBackgroundMusic();
    }

    public void resumeMusic() {
        if (this.effectsEnabled) {
            this.music.resumeBackgroundMusic();
        }
    }

    public void setSoundVolume(int streamId, float volume) {
        // Sets the same volume on left and right; streamId must come from a play call.
        mSoundPool.setVolume(streamId, volume, volume);
    }

    /**
     * Saves the current state first. Calling mute twice saves false, so a single unmute then
     * leaves effects off.
     */
    public void muteEffects() {
        this.effectsEnabledBeforeMute = this.effectsEnabled;
        this.effectsEnabled = false;
    }

    public void unmuteEffects() {
        this.effectsEnabled = this.effectsEnabledBeforeMute;
    }
}
