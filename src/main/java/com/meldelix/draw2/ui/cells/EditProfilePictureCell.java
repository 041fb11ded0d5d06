/*
 * Reuses the UserSettingsCell behaviour with a profile-picture layout: the parent constructor
 * builds its own layout first, and this one then replaces it and rebinds the four inherited view
 * fields.
 */
package com.meldelix.draw2.ui.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

public class EditProfilePictureCell extends UserSettingsCell {

	public EditProfilePictureCell(Context context) {
		this(context, null);
	}

	public EditProfilePictureCell(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EditProfilePictureCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated in place of the parent's layout, so these lookups replace the parent's view
		// references.
		removeAllViews();
		inflate(context, R.layout.edit_profile_picture_cell, this);

		// The new layout must contain all four ids; a missing one leaves its field null, and the
		// inherited setters that use it would then fail.
		titleView = (SMTextView) findViewById(R.id.edit_profile_picture_cell_title);
		chevronView = (ImageView) findViewById(R.id.edit_profile_picture_cell_chevron);
		detailsView = (SMTextView) findViewById(R.id.edit_profile_picture_cell_details);
		iconView = (ImageView) findViewById(R.id.edit_profile_picture_cell_icon);
	}
}
