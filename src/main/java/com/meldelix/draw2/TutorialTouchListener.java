/*
 * Filters touches on a tutorial view: move events are always consumed, and down events are
 * consumed too while the activity's flowActive flag is false. Any other event is passed on.
 */
package com.meldelix.draw2;

import android.view.MotionEvent;
import android.view.View;

import com.meldelix.draw2.ui.tutorial.TurnsTutorialActivity;

public class TutorialTouchListener implements View.OnTouchListener {

	final TurnsTutorialActivity activity;
	public TutorialTouchListener(TurnsTutorialActivity passedActivity) {
		activity = passedActivity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		} else if (!activity.flowActive) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			}
		}
		return false;
	}

}
