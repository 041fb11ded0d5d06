/*
 * Adapter holding the conversation opponents to show and the chat model used to bind and sort
 * them. A refresh runs ConversationLoadTask on the worker handler, whose loadConversations
 * delivers a sorted list from the user cache at once and may deliver a fuller network list later;
 * each delivery is posted to the main handler, which swaps in the users and finishes the refresh.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.chat.SMChatModel;
import com.meldelix.draw2.model.user.SMUserCacheModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.net.SMChatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConversationListAdapter extends ListLoadingAdapter {
	/**
	 * Signed-in user's chat model, reassigned by loadChatModel and read by cells, the comparator
	 * and the completion handler.
	 */
	SMChatModel chatModel;
	/**
	 * Replaced wholesale by ConversationListUpdater on the main thread, never mutated here.
	 */
	List<SMUserVO> users;
	
	public ConversationListAdapter(Context context , ListView listView) {
		super(context , listView);
		users = new ArrayList<SMUserVO>();
		loadChatModel();
	}
	
	public void loadChatModel() {
		chatModel = SomethingApplication.getDataManager().getChatModel(AppCredentials.mGetUserId());
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast to ConversationCellView, the only row type created here.
		ConversationCellView cell = (ConversationCellView) convertView;
		if (cell == null) {
			cell = new ConversationCellView(parent.getContext());
		}
		cell.bind(users.get(position), chatModel);
		return cell;
	}

	public void loadConversations(final ConversationListCallback callback) {
		Set<String> oppZids = SMChatManager.getInstance().allCachedUsersChattingWith();
		Set<String> zidsWithChat = new HashSet<String>();
		Iterator<String> zidIterator = oppZids.iterator();
		while (zidIterator.hasNext()) {
			String userZid = zidIterator.next();
			if (chatModel.lastChatItemWithUser(userZid) != null) {
				zidsWithChat.add(userZid);
			}
		}
		
		SMUserCacheModel userCache = SomethingApplication.getDataManager().getUserCacheModel();
		Set<SMUserVO> unsortedCachedOpponents = userCache.getCachedUsers(zidsWithChat);
		List<SMUserVO> cachedOpponents = new ArrayList<SMUserVO>(unsortedCachedOpponents);
		Collections.sort(cachedOpponents, new ConversationUserComparator(this));
		// Grab whatever was cached and show that first.
		callback.onConversationsLoaded(cachedOpponents);
		
		// The network stage runs afterwards and may call the same callback again.
		SMChatManager.getInstance().allUsersChattingWith(new ChatUsersCompletionHandler(this , userCache , callback));
	}

	@Override
	protected void doRefresh(boolean isStart , Runnable completionCallback) {
		ConversationLoadTask conversationLoadTask = new ConversationLoadTask(this , completionCallback);
		
		conversationLoadTask.execute(SomethingApplication.getWorkerHandler() , new Void[0]);
	}

	@Override
	protected void doLoadMore(Runnable completionCallback) {
		// Load-more fetches nothing: it only marks the adapter reloading and finishes on the main
		// handler.
		mainHandler.post(new ConversationListRefresher(this , completionCallback));
	}
}
