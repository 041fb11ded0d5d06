/*
 * Shows the chat conversations in a pull-to-refresh list and reloads it on every resume and on
 * every chat update event from the app event bus. The adapter is both the list's data source and
 * its refresh listener. Reloads run on the UI thread through a reloader that reaches the adapter
 * via the static getAdapter accessor.
 */
package com.meldelix.draw2.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelix.draw2.BaseFragment;
import com.meldelix.draw2.ChatUpdateEvent;
import com.meldelix.draw2.ConversationItemClickListener;
import com.meldelix.draw2.ConversationListAdapter;
import com.meldelix.draw2.ConversationListReloader;
import com.meldelix.draw2.LayoutHandler;
import com.squareup.otto.Subscribe;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;

public class ConversationListFragment extends BaseFragment {

	private PullToRefreshListView listView;
	private ConversationListAdapter adapter;
	
	public ConversationListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conversation_list_fragment, null);
        
        listView = (PullToRefreshListView) view.findViewById(R.id.conversation_list_view);
        
        adapter = new ConversationListAdapter(getActivity(), listView.getRefreshableView());
        listView.setAdapter(adapter);
        // Pulling down hands the refresh to the adapter itself, so the adapter must already be
        // built at this point.
        listView.setOnRefreshListener(adapter);
        listView.setOnPullEventListener(new LayoutHandler());
        listView.setOnItemClickListener(new ConversationItemClickListener(this));
        
        return view;
    }
	
	@Override
	public void onResume(){
		SomethingApplication.getEventBus().register(this);
		refreshChatList();
		super.onResume();
	}
	
	@Subscribe
    public void chatUpdatedNotification(ChatUpdateEvent e){
        refreshChatList();
    }
	
	/**
	 * Refreshes the chat conversations screen
	 */
	private void refreshChatList() {
        // Event bus callbacks may arrive off the UI thread, so the reload is posted to it;
        // getActivity() must be non-null, which needs the fragment attached.
        getActivity().runOnUiThread(new ConversationListReloader(this));
    }
	
	public static ConversationListAdapter getAdapter(ConversationListFragment cftemp){        
        return cftemp.adapter;
    }

}
