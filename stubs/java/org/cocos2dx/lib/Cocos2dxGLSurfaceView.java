// Stand-in for Cocos2d-x's Java side (game engine): the game's GL view.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no GL here: events queued for the GL thread run on the main looper, and the renderer
 * gets its surface created (with a null GL10) on the first resume.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Handler glThread = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private boolean surfaceCreated;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /** No keyboard input reaches the stand-in's game, so the text field is not wired. */
    public void setTextField(Cocos2dxEditText textField) {
    }

    @Override
    public void queueEvent(Runnable event) {
        glThread.post(event);
    }

    @Override
    public void onResume() {
        if (renderer != null && !surfaceCreated) {
            surfaceCreated = true;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The renderer's onDrawFrame is never called, so none of its per-frame work
                    // runs, where a GLSurfaceView calls it for every frame.
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, getWidth(), getHeight());
                }
            });
        }
    }

    @Override
    public void onPause() {
    }
}
