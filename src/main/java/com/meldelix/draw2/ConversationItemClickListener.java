/*
 * Opens the chat screen for a tapped conversation row: the row's item is cast to SMUserVO and its
 * user id is sent as the opponent extra to IndividualChatActivity, started from the fragment's
 * activity.
 */
package com.meldelix.draw2;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.meldelix.draw2.activity.IndividualChatActivity;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.ui.chat.ConversationListFragment;

public class ConversationItemClickListener implements AdapterView.OnItemClickListener {
	final ConversationListFragment fragment;

	public ConversationItemClickListener(ConversationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent openChatIntent = new Intent(fragment.getActivity() , IndividualChatActivity.class);
		// The cast holds for ConversationListAdapter, whose items are SMUserVO.
		SMUserVO user = (SMUserVO) parent.getItemAtPosition(position);
		openChatIntent.putExtra(IndividualChatActivity.opponentZidExtra , user.getUserId());
		fragment.getActivity().startActivity(openChatIntent);
	}
}
