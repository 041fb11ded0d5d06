/*
 * Action-bar provider with no custom view; performing the action opens the conversation activity
 * only when the parental-control model reports it available, which may show a dialog instead.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.meldelix.draw2.activity.ConversationActivity;
import com.meldelix.draw2.model.SMParentalControlModel;

public class ConversationActionProvider extends ActionProvider {
	private final Context context;

	public ConversationActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean onPerformDefaultAction() {
		if (SMParentalControlModel.getInstance().isAvailableWithDialog(context)) {
			context.startActivity(new Intent(context, ConversationActivity.class));
		}
		// True in both branches, so the action counts as handled even when blocked.
		return true;
	}
	
}
