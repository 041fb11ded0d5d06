// Stand-in for Cocos2d-x's Java side (game engine): the activity that hosts the game view.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
    protected static Cocos2dxSound soundPlayer;
    protected static Cocos2dxMusic backgroundMusicPlayer;
    protected Cocos2dxGLSurfaceView mGLView;
    /** The package whose assets the engine loads its resources from; the stand-in engine loads none. */
    protected void setPackageName(String packageName) {
    }
}
