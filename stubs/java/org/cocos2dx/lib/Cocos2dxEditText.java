// Stand-in for Cocos2d-x's Java side (game engine): the text field that takes keyboard input for the game.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
