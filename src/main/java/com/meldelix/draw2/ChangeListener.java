/*
 * Change callback bound to the main activity; its onChanged handler receives the tutorial flag and
 * does nothing with it.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.activity.MainActivity;

public class ChangeListener implements ChangeCallback
{
    final MainActivity activity;
    
    public ChangeListener(MainActivity activity){
        this.activity = activity; 
    }

    @Override
    public void onChanged(boolean tutorialEnabled)
    {
        
    }

}
