/*
 * Routes the keyboard's action key into the same send path as the send button, by building a
 * ChatSendClickListener and calling its onClick.
 */
package com.meldelix.draw2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.meldelix.draw2.ui.chat.IndividualChatFragment;

/**
 * The keyboard's send action sends the message as the send button does.
 */
public class ChatEditorActionListener implements TextView.OnEditorActionListener {
    final IndividualChatFragment fragment;

    public ChatEditorActionListener(IndividualChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both SEND and DONE trigger a send; any other action returns false, so the system's
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            new ChatSendClickListener(fragment).onClick(v);
            // Returning true consumes the action, so the key's default behaviour does not also
            // happen.
            return true;
        }
        return false;
    }
}
