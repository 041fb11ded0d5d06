/*
 * A list row that shows a user's profile image, name and a checkbox. bind fills it for one user
 * and skips reloading the image when the view's tag already holds that user's image URL.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMUserVO;

public class MultiSelectUserCellView extends RelativeLayout {
	protected String userId;
	protected ImageView profileImage;
	protected TextView titleText;
	protected CheckBox checkBox;

	public MultiSelectUserCellView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.multi_select_user_cell, this);
		this.profileImage = (ImageView) findViewById(R.id.profile_image);
		this.titleText = (TextView) findViewById(R.id.title);
		this.checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	public String getUserId() {
		return userId;
	}

	public void bind(SMUserVO user, boolean isChecked, boolean isFB) {

		// When isFB is set, getUserId reports the user's getFbId value; otherwise it reports their
		// getUserId value.
		this.userId = (isFB ? user.getFbId() : user.getUserId());
		titleText.setText(user.getDisplayName());
		checkBox.setChecked(isChecked);


		String imagePath = null;
		// The tag is read as a String URL; a null tag forces a load.
		if (profileImage.getTag() != null) {
			imagePath = (String)profileImage.getTag();
		}

		//check for image change
		if (imagePath == null || !imagePath.equals(user.getDisplayImageUrl())) {
			//load the profile image, with the default profile drawable as fallback
			Drawable dr = SomethingApplication.getBitmapManager().getDrawable2(user.getUserId(), new ImageViewTarget(profileImage, user.getDisplayImageUrl()), R.drawable.dummy_default_profile_0);
			// The drawable from getDrawable2 is applied at once. The call is keyed by getUserId
			// even when the row uses the getFbId value.
			profileImage.setImageDrawable(dr);
		}
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}
}
