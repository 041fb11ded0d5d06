/*
 * Click handler on the chat input that scrolls the fragment's list to its last row, so the newest
 * message stays in view.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.ListView;

import com.meldelix.draw2.ui.chat.IndividualChatFragment;

/**
 * Tapping the message field brings the newest messages into view above the keyboard.
 */
public class ChatEditTextClickListener implements View.OnClickListener {
    final IndividualChatFragment fragment;

    public ChatEditTextClickListener(IndividualChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ListView listView = IndividualChatFragment.getListView(fragment);
        // count - 1 is the index of the last row; with 3 messages this selects index 2.
        listView.setSelection(listView.getCount() - 1);
    }
}
