/*
 * Row view for one user. bindUser fills the name, a second line chosen by list type, enabled or
 * disabled colors, the avatar and the chevron. The avatar is requested from the bitmap manager
 * with this cell as callback. The image view's tag holds the bound display image URL, which skips
 * reloading the same picture and lets SetBitmapRunnable drop a bitmap whose key no longer matches.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.SMButton;
import com.meldelix.draw2.ui.search.UserListAdapter.UserListType;

import java.util.HashMap;
import java.util.Map;

public class UserListCell extends RelativeLayout implements BitmapCallback {
    private TextView titleText;
	private TextView descriptionText;
	ImageView playerImage;
	private ImageView chevronImage;
	private SMButton inviteButton;
	private View divider;
	private String opponentId;
	
	public UserListCell(Context context) {
		super(context);
		initViews();
	}

	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.user_list_cell, this);
		UiUtils.setBackgroundCompat(this, this.getResources().getDrawable(R.drawable.user_cell_bg));
		
		titleText = (TextView)findViewById(R.id.title_text);
		descriptionText = (TextView)findViewById(R.id.description_text);
		playerImage = (ImageView)findViewById(R.id.game_player_imageview);
		chevronImage = (ImageView)findViewById(R.id.chevron_image);
		inviteButton = (SMButton)findViewById(R.id.game_invite);
		// The invite button is hidden here and nothing in this class shows it again.
		inviteButton.setVisibility(View.GONE);
		divider = findViewById(R.id.cell_divider);
	}
	
	public void setDividerVisible(boolean visible) {
	    divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public String getOpponentId() {
		return opponentId;
	}

	public void bindUser(SMUserVO user, boolean enabled, UserListType listType) {
        // Stored first because the bitmap request below keys on it and getOpponentId reports it.
        this.opponentId = user.getUserId();
        
		titleText.setText(user.getDisplayName());
		// Username lists show the username. Facebook lists show a localized "last seen" time when
		// a visit timestamp exists. Every other type hides the second line.
		switch (listType) {
			case CREATE_GAME_USERNAME:
                if (user.getUsername() != null) {
                    descriptionText.setText(user.getUsername());
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }                
				break;
			case CREATE_GAME_FACEBOOK:
                // A timestamp of zero or less means no visit is known, and the line is hidden
                // instead of formatted.
                if (user.getLastVisitTimestamp() > 0) {
                    String time = TimeAgoFormatter.formatTimeAgo(user.getLastVisitTimestamp());
                    Map<String, Object> templateValues = new HashMap<String, Object>();
                    templateValues.put("timeago", time);
                    descriptionText.setText(LanguageManager.getInstance().getFormattedStringById(R.string.package_creatematch, R.string.key_creatematch_last_seen, templateValues));
                    descriptionText.setVisibility(View.VISIBLE);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }				
				break;
			default:
                descriptionText.setVisibility(View.GONE);
				break;
		}
		
		titleText.setTextColor(getResources().getColor(enabled ? R.color.text_user_search_title : R.color.text_user_search_disabled));
		descriptionText.setTextColor(getResources().getColor(enabled ? R.color.text_user_search_description : R.color.text_user_search_disabled));
		
		boolean needsUpdate = true;
		// The tag holds the URL last bound. A match means this picture is already set or
		// requested, so no new request is made.
		String currentUrl = playerImage.getTag() != null ? (String) playerImage.getTag() : null;
		if (currentUrl != null && currentUrl.equals(user.getDisplayImageUrl())) {
			needsUpdate = false;
		}
		if (needsUpdate) {
			if (user.getDisplayImageUrl() != null) {
				playerImage.setTag(user.getDisplayImageUrl());
				// getDrawable2 gets the default profile drawable and this cell as callback. A
				// bitmap that arrives later comes back through onBitmapLoaded.
				Drawable img = SomethingApplication.getBitmapManager().getDrawable2(opponentId, this, R.drawable.dummy_default_profile_0);
				playerImage.setImageDrawable(img);
			} else {
				playerImage.setImageDrawable(SomethingApplication.getAppContext().getResources().getDrawable(R.drawable.dummy_default_profile_0));
			}
		}
		
		// The chevron is hidden on the signed-in user's own row, matched by id ignoring case, and
		// on disabled rows.
		boolean isMe = user.getUserId().equalsIgnoreCase(AppCredentials.SHARED_INSTANCE.getUserId());
		chevronImage.setVisibility(isMe || !enabled ? View.INVISIBLE : View.VISIBLE);
	}

    @Override
    public boolean wantsThumbnail() {
        return false;
    }

    @Override
    public void onBitmapFailed(String key) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, String bmpKey) {
        // The bitmap is applied on the main looper through SetBitmapRunnable, which rechecks the
        // tag first.
        new Handler(Looper.getMainLooper()).post(new SetBitmapRunnable(this, bmpKey, bmp));
    }
}
