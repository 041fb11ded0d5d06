/*
 * Row view for a turn list section. It inflates its layout into itself, then styles the title
 * through setters. setSectionType picks the background and top padding by whose turn the section
 * covers.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.ui.SMTextView;

/**
 * Section header row for the turn list. Its style depends on whose turn the section covers.
 */
public class MatchListSectionHeaderView extends RelativeLayout {

	private SMTextView titleView;

	public MatchListSectionHeaderView(Context context) {
		super(context);
		// Called from the constructor, so titleView is set before any setter runs.
		initViews();
	}
	protected void initViews() {

		// With this as root, the layout's views become children of this RelativeLayout.
		LayoutInflater.from(getContext()).inflate(R.layout.turn_list_section_header, this);
			
		titleView = (SMTextView)this.findViewById(R.id.title_text_view);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Takes a color resource id, not a color value.
	 */
	public void setTextColor(int resId) {
		titleView.setTextColor(this.getResources().getColor(resId));
	}

	public void setSectionType(boolean isSectionForMyTurn) {
		// The background image changes on each call, so a recycled row can switch type.
		titleView.setBackgroundResource(isSectionForMyTurn ? R.drawable.turnbar_yours : R.drawable.turnbar_theirs);
		int padding = UiUtils.dpToPx(getContext(), 4);
		// "My turn" sections get no top padding. Other sections get 4 dp top padding. Both get 4
		// dp bottom padding.
		this.setPadding(0, isSectionForMyTurn ? 0 : padding, 0, padding);
	}

}
