/*
 * Runnable that undoes the busy state of up to three buttons captured at construction.
 */
package com.meldelix.sdk.msc.zauth.ui;

import android.widget.Button;

import com.meldelix.sdk.msc.util.ZAuthUtils;

/**
 * Stops the progress shown on the buttons and enables them again.
 */
class ZAuthAccountActivityHideProgressAndEnableButtons implements Runnable
{
    final ZAuthAccountActivity activity;
    final Button[] buttons;

    ZAuthAccountActivityHideProgressAndEnableButtons(ZAuthAccountActivity activity, Button button, Button button2, Button button3)
    {
        this.activity = activity;
        // Fixed at three slots; callers pass null for the ones they don't use.
        this.buttons = new Button[] { button, button2, button3 };
    }

    @Override
    public void run()
    {
        for (Button button : buttons)
        {
            // Null slots are skipped, so one, two or three buttons can be handled by the same
            // class.
            if (button != null)
            {
                ZAuthUtils.hideProgressBusy(button);
                ZAuthUtils.enableButton(button, true);
            }
        }
    }
}
