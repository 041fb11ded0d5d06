/*
 * Builds one row of a profile-editing list from an inflated layout holding a title, a
 * CustomEditTextView value, an optional avatar and a "next" image button. setData fills the row
 * and picks a background from the four position constants. setData is also the only place
 * mLabelView, mDataView and mNextButton are assigned. Calls that use those fields therefore need
 * setData to have run first. The next button's image is kept as a stack of resource ids: set and
 * push add an id, pop goes back to the previous one or hides the button once the stack is empty.
 * Each image change is posted to the view's message queue and applied on a later pass.
 */
package com.meldelix.sdk.msc.ui.customwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.ui.MeasuredRelativeLayout;
import com.meldelix.sdk.wfn.manager.R;

import java.util.ArrayList;
import java.util.List;

public class MSCEditProfileListCell extends MeasuredRelativeLayout {

	/**
	 * Position of the row in its group; setData maps each value to a background. Any other value
	 * leaves the current background unchanged.
	 */
	public static final int ONLY_CELL = 0;
	public static final int FIRST_CELL = 1;
	public static final int MIDDLE_CELL = 2;
	public static final int LAST_CELL = 3;

	private TextView mLabelView;
	private CustomEditTextView mDataView;
	ImageView mNextButton;

	private List<Integer> mNextButtonImages = new ArrayList<Integer>();
	boolean mNextButtonVisibility;

	public MSCEditProfileListCell(Context pContext) {
		super(pContext);
		initialize(pContext);
	}

	public MSCEditProfileListCell(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		initialize(pContext);
	}

	public MSCEditProfileListCell(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	protected void initialize(Context pContext) {

		LayoutInflater.from(this.getContext()).inflate(R.layout.msc_option_cell_item, this);

	}

	/**
	 * Views are looked up again on every call, so the same cell can be refilled with new data.
	 */
	public void setData(String pTitle, String pData, String pHint, boolean pEditable, boolean pIsNextButtonVisible, int pBackgroundValue) {
		// Retrieving the label of the profile cell and setting the content for the label
		mLabelView = (TextView) this.findViewById(R.id.title);
		mLabelView.setText(pTitle);
		// Setting the data content
		mDataView = getDataTextView();
		mDataView.setText(pData);
		mDataView.setEditable(pEditable);
		if (!pEditable) {
			// setEditable only changes the inner EditText; this also stops the wrapping
			// CustomEditTextView from taking focus in touch mode or taps.
			mDataView.setFocusableInTouchMode(false);
			mDataView.setClickable(false);

		}

		mNextButton = (ImageView) findViewById(R.id.nextButton);
		mNextButtonVisibility = pIsNextButtonVisible;
		// GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
		mNextButton.setVisibility(mNextButtonVisibility ? VISIBLE : GONE);
		// Base on the view type set the background 
		if (pBackgroundValue == ONLY_CELL) {
			this.setBackgroundResource(R.drawable.menupanel_only_row_left);
		}
		else if (pBackgroundValue == FIRST_CELL) {
			this.setBackgroundResource(R.drawable.menupanel_first_row_right_tab);
		}
		else if (pBackgroundValue == MIDDLE_CELL) {
			this.setBackgroundResource(R.drawable.menupanel_middle_row);
		}
		else if (pBackgroundValue == LAST_CELL) {
			this.setBackgroundResource(R.drawable.menupanel_last_row);
		}

		this.invalidateMeasures();

	}

	private void setNextButtonResource(final int imgResourceId) {

		// Posting defers the change to the view's message queue. Several quick pushes and pops are
		// applied in the order they were made.
		post(new Runnable() {

			@Override
			public void run() {
				mNextButton.setVisibility(imgResourceId != 0 ? VISIBLE : GONE);
				// An id of 0 always hides the button, but the background is only replaced when the
				// id is non-zero or setData hid the button. With id 0 and mNextButtonVisibility
				// true, the old image stays on the now-hidden view.
				if (imgResourceId != 0 || !mNextButtonVisibility) {
					mNextButton.setBackgroundResource(imgResourceId);

					Drawable background = mNextButton.getBackground();

					// Animated backgrounds do not run on their own, so an AnimationDrawable is
					// started as soon as it is set.
					if (background instanceof AnimationDrawable) {
						AnimationDrawable animation = (AnimationDrawable) background;
						animation.start();
					}
				}
			}
		});
	}

	/**
	 * Pushes rather than replaces: calling this twice with A then B leaves [A, B], and a later pop
	 * shows A again.
	 */
	public void setNextButtonImage(int pNextButtonImageResourceId) {

		mNextButtonImages.add(pNextButtonImageResourceId);

		setNextButtonResource(pNextButtonImageResourceId);
		invalidateMeasures();
	}

	public void pushNextButtonImage(int pNextButtonImageResourceId) {
		setNextButtonImage(pNextButtonImageResourceId);
	}

	public void popNextButtonImage() {
		// Popping more times than ids were pushed throws instead of silently hiding the button.
		if (mNextButtonImages.isEmpty()) {
			throw new IllegalStateException("No image to remove");
		}

		// Example: with [A, B], one pop shows A; a second pop empties the list and passes 0, which
		// hides the button.
		mNextButtonImages.remove(mNextButtonImages.size() - 1);

		if (!mNextButtonImages.isEmpty()) {
			setNextButtonResource(mNextButtonImages.get(mNextButtonImages.size() - 1));
		}
		else {
			setNextButtonResource(0);
		}

		invalidateMeasures();
	}

	public void setNextButtonClickListener(OnClickListener pListener) {
		mNextButton.setOnClickListener(pListener);
	}

	/**
	 * Delegates to mDataView, so setData must have run before this is called.
	 */
	public void addTextChangedListener(TextWatcher pChangeListener) {
		mDataView.setOnChangeListener(pChangeListener);
	}

	public CustomEditTextView getDataTextView() {
		return (CustomEditTextView) findViewById(R.id.text_data);
	}

	/**
	 * Nothing in this class hides the avatar again once it has been shown.
	 */
	public void setAvatarImage(Bitmap pBitmap) {
		ImageView imageView = (ImageView) findViewById(R.id.image_data);
		imageView.setImageBitmap(pBitmap);
		imageView.setVisibility(VISIBLE);
		this.invalidateMeasures();
	}

	public void setDataValue(String pText) {
		CustomEditTextView textView = getDataTextView();
		textView.setText(pText);
		this.invalidateMeasures();
	}

	/**
	 * true ORs in TYPE_TEXT_VARIATION_PASSWORD (0x80) and false masks it out. For example,
	 * TYPE_CLASS_TEXT (0x01) becomes 0x81 and returns to 0x01, with the other bits kept.
	 */
	public void setInputTypePassword(boolean pVisible) {
		int inputType = getDataTextView().getInputType();
		if (pVisible) {
			getDataTextView().setInputType(inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else {
			getDataTextView().setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		this.invalidateMeasures();
	}
}
