/*
 * Opens the create-game screen when the start-game cell is tapped, starting from the adapter's
 * context with FLAG_ACTIVITY_NEW_TASK, which Android needs when that context is not an activity.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;

import com.meldelix.draw2.ui.creategame.CreateGameActivity;

class StartGameClickListener implements View.OnClickListener {

	StartGameClickListener(MatchListAdapter listAdapter){
		this.owner = listAdapter;
	}

	final MatchListAdapter owner;

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(owner.context, CreateGameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(intent);
	}
}
