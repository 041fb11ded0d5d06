/*
 * Send-button handler that also listens for the send's outcome. onClick hands the text to the chat
 * model with itself as the callback, onSuccess redraws on the UI thread, and onError shows a fixed
 * error toast.
 */
package com.meldelix.draw2;

import android.view.View;
import android.widget.EditText;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.chat.IndividualChatFragment;

/**
 * Sends the typed message to the opponent and shows it; a failed send is told in a toast.
 */
public class ChatSendClickListener implements View.OnClickListener, SendChatListener {
    final IndividualChatFragment fragment;

    public ChatSendClickListener(IndividualChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EditText editText = IndividualChatFragment.getEditText(fragment);
        String message = editText.getText().toString().trim();
        // Input made only of whitespace trims to empty and sends nothing.
        if (message.length() > 0) {
            // The field is cleared before sending, so the text is gone even if the send fails.
            editText.setText("");
            IndividualChatFragment.getChatModel(fragment).sendChatToUser(message, IndividualChatFragment.getOpponentZid(fragment), this);
            // Redraws at once on the calling thread, without waiting for the server's answer.
            new ChatRefreshTask(fragment).run();
        }
    }

    @Override
    public void onSuccess() {
        // With no activity the fragment is detached, and the refresh is skipped.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ChatRefreshTask(fragment));
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // The error code and server message are ignored; the toast always says the server could
        // not be reached.
        SomethingApplication.getSyncManager().show(new ErrorToast(LanguageManager.getInstance().getStringById(R.string.package_error, R.string.key_error_cant_reach_server)));
    }
}
