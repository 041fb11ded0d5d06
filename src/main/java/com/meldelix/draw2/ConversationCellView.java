/*
 * List row for one conversation: the opponent's name, avatar, last message preview and timestamp,
 * styled unread or read. A bitmap arriving after bind is posted to the main looper via
 * ProfileImageUpdater, which applies it only while the avatar's tag still equals its url.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.chat.SMChatItemVO;
import com.meldelix.draw2.model.chat.SMChatModel;
import com.meldelix.draw2.model.user.SMUserVO;

public class ConversationCellView extends RelativeLayout implements BitmapCallback {
	ImageView avatarView;
	private TextView titleView;
	private TextView previewView;
	private TextView timestampView;

	String imageUrl;

	public ConversationCellView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.chat_list_cell, this);
		avatarView = (ImageView) findViewById(R.id.chat_profile_image);
		titleView = (TextView) findViewById(R.id.chat_username);
		previewView = (TextView) findViewById(R.id.chat_message_preview);
		timestampView = (TextView) findViewById(R.id.chat_timestamp);
	}

	public void bind(SMUserVO user , SMChatModel model) {
		String userZid = user.getUserId();
		titleView.setText(user.getDisplayName());

		imageUrl = user.getDisplayImageUrl();
		// Tagging before the load lets a late bitmap meant for a previous binding of a recycled
		// row be ignored.
		avatarView.setTag(imageUrl);
		ImageLoader bitmapManager = SomethingApplication.getBitmapManager();
		// This view is the load callback, so onBitmapLoaded may fire later; the drawable returned
		// now is shown meanwhile.
		Drawable bitmapDrawable = bitmapManager.getDrawable2(userZid, this,
				R.drawable.dummy_default_profile_0);
		avatarView.setImageDrawable(bitmapDrawable);

		SMChatItemVO lastChatItem = model.lastChatItemWithUser(user.getUserId());
		previewView.setText(lastChatItem != null ? lastChatItem.getMessage() : "");

		// Creation time is taken as seconds and multiplied by 1000, so 90 becomes 90000 ms; the
		// text is time then date, or empty without a chat item.
		timestampView.setText(
				lastChatItem != null ?
						DateFormat.format("h:mm a", lastChatItem.getCreationTime() * 1000L)
								+ " "
								+ DateFormat.format("MMM d, yyyy", lastChatItem.getCreationTime() * 1000L) : "");

		// Unread styling needs the last item to be unread and sent by this opponent; otherwise the
		// row is styled read.
		if(lastChatItem != null && lastChatItem.isUnread() && lastChatItem.getUserId().equals(user.getUserId())) {
			showUnread();
		} else {
			showRead();
		}
	}

	public void showUnread() {
		setBackgroundResource(R.drawable.user_cell_unread_chat_bg);
		titleView.setTextColor(getResources().getColor(R.color.text_conversation_title_unread));
	}
	
	public void showRead() {
		setBackgroundResource(R.drawable.user_cell_bg);
		titleView.setTextColor(getResources().getColor(R.color.text_conversation_title_read));
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ProfileImageUpdater(this , url , bitmap));
	}

	@Override
	public void onBitmapFailed(String url) {

	}

	@Override
	public boolean wantsThumbnail() {
		return false;
	}
}
