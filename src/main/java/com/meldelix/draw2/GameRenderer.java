/*
 * GL renderer for the game view that only records the surface size; surface creation and each
 * frame need nothing from this class.
 */
package com.meldelix.draw2;

import android.opengl.GLSurfaceView;

import com.meldelix.draw2.activity.GameActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the game's GL view; the native game draws each frame itself.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    final GameActivity activity;
    /**
     * Package-visible and updated on every surface change, so after a rotation they hold the new
     * size.
     */
    int width;
    int height;

    public GameRenderer(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
