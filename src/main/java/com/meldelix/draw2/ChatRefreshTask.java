/*
 * Gets the conversation with the fragment's opponent, sorted by the chat model, and hands it to
 * the fragment's adapter, which redraws and scrolls to the newest message.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.chat.IndividualChatFragment;

/**
 * Shows the conversation's current messages; runs on the main thread.
 */
public class ChatRefreshTask implements Runnable {
    final IndividualChatFragment fragment;

    public ChatRefreshTask(IndividualChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ChatMessageAdapter adapter = IndividualChatFragment.getChatAdapter(fragment);
        // Does nothing when the fragment has no adapter.
        if (adapter != null) {
            String opponentZid = IndividualChatFragment.getOpponentZid(fragment);
            adapter.setItems(IndividualChatFragment.getChatModel(fragment).sortedChatsWithUser(opponentZid));
        }
    }
}
