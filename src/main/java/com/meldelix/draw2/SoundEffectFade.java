/*
 * Fades one sound effect, chosen by its effect id, through the game sound engine fetched when each
 * instance is created. The curve is sampled with an original value of 1 at the elapsed time minus
 * the inherited startTime. step also stops the effect when the curve reaches 0 or below.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

public class SoundEffectFade extends FadeEffect {
    private final GameSoundEngine soundManager = SomethingApplication.getAudioManager();
    private final int effectId;

    public SoundEffectFade(FadeCurve curve, int effectId) {
        super(curve);
        this.effectId = effectId;
    }

    @Override
    public void applyVolume(long elapsedTime) {
        float volume = curve.getValue(1.0f, elapsedTime - startTime);
        soundManager.setSoundVolume(effectId, volume);
    }

    @Override
    public FadeEffect copy() {
        // The copy shares the same curve object rather than a duplicate, so a change to that
        // curve's duration affects every copy.
        return new SoundEffectFade(curve, effectId);
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean step(long elapsedTime) {
        boolean retVal = super.step(elapsedTime);
        // The volume is checked only when the base step returns true. A fade-out curve past its
        // duration returns 0 here, so the effect is stopped.
        if (retVal) {
            float volume = curve.getValue(1.0f, elapsedTime - startTime);
            if (volume <= 0.0f) {
                soundManager.stopEffect(effectId);
            }
        }
        return retVal;
    }
}
