// Stand-in for the Facebook SDK 3.x (sign-in service): the feed and requests dialogs, sent to StandInFacebook.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInFacebook;

/**
 * Shows what will be sent with a "Send" button (android.R.id.button1) and a "Cancel" button
 * (android.R.id.button2). Send hands the post or request to StandInFacebook and completes with its
 * answer (the feed dialog's "post_id"; the requests dialog's "request" and "to[i]"); cancel, or
 * backing out, completes with a FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {
    private final Session session;
    private final Bundle parameters;
    private final boolean feed;
    private OnCompleteListener listener;
    private boolean completed;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Session session, Bundle parameters, boolean feed, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.feed = feed;
        this.listener = listener;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(context);
        summary.setText((feed ? "Post to Facebook: " : "Send Facebook request: ") + this.parameters);
        layout.addView(summary);
        layout.addView(button(context, android.R.id.button1, "Send"));
        layout.addView(button(context, android.R.id.button2, "Cancel"));
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    private Button button(Context context, final int id, String text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (id == android.R.id.button1) {
                    send();
                } else {
                    complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
                }
                dismiss();
            }
        });
        return button;
    }

    private void send() {
        // The SDK builders throw a FacebookException for a session that is not open; here that
        // shows up only when Send is pressed.
        if (session == null || !session.isOpened()) {
            complete(null, new FacebookException("The session is not open"));
        } else if (feed) {
            complete(StandInFacebook.sendFeedDialog(session, parameters), null);
        } else {
            complete(StandInFacebook.sendRequestsDialog(session, parameters), null);
        }
    }

    private void complete(Bundle values, FacebookException error) {
        if (!completed) {
            completed = true;
            if (listener != null) {
                listener.onComplete(values, error);
            }
        }
    }

    private abstract static class Builder<B extends Builder<B>> {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
        }

        @SuppressWarnings("unchecked")
        public B setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (B) this;
        }

        WebDialog build(boolean feed) {
            return new WebDialog(context, session, parameters, feed, listener);
        }
    }

    /**
     * Unlike the SDK builder, there are no setters such as setTo or setLink, so every field must
     * already be in the Bundle.
     */
    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }

        public WebDialog build() {
            return build(true);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, parameters);
        }

        public WebDialog build() {
            return build(false);
        }
    }
}
