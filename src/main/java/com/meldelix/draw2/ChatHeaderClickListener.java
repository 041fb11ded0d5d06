/*
 * Handles a click on the shop's chat header. It logs a chat-click flow event, then builds a new
 * conversation action provider for the activity and runs that provider's default action.
 */
package com.meldelix.draw2;

import android.view.View;

import com.meldelix.draw2.ui.shop.ShopActivity;

public class ChatHeaderClickListener implements View.OnClickListener {

    final ShopActivity activity;

    public ChatHeaderClickListener(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // track the chat flow
        AnalyticsTracker.getInstance().logFlowSimple("main_header", "chat", "clicked", "");
        // A new provider is made on every click, and nothing from it is kept after its default
        // action returns.
        ConversationActionProvider provider = new ConversationActionProvider(activity);
        provider.onPerformDefaultAction();
    }
}
