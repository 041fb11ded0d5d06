/*
 * Shows the add-friends menu: a header with title, back and close buttons, plus three tappable
 * cells for search, suggested and invite. initialize inflates the layout, registers this view as
 * the header's listener and attaches click listeners to the cells. Every tap, header buttons
 * included, is passed to mDelegate with the clicked view. setDelegate must therefore be called
 * before the first tap, or the click dereferences null.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.msc.ui.MSCHeaderView;
import com.meldelix.sdk.wfn.manager.R;

public class MSCAddFriendsView extends RelativeLayout implements MSCHeaderView.MSCHeaderViewListener {

	private static final String TAG = MSCAddFriendsView.class.getSimpleName();

	/**
	 * Every callback receives the view that was tapped, so one delegate can tell the source apart.
	 */
	public interface MSCAddFriendsViewDelegate {
          public void onCloseView(View view);
          public void onCloseMsc(View view);
          public void onSearchFriendsClicked(View view);
          public void onSuggestedFriendsClicked(View view);
          public void onInviteFriendsClicked(View view);
     }

	public interface MSCAddFriendsViewDataSource {
    }

	// data source/delegates
	private MSCAddFriendsViewDataSource mDataSource;
	/**
	 * Read only when a click arrives, not when listeners are attached, so a delegate set after
	 * construction still receives every click.
	 */
	MSCAddFriendsViewDelegate mDelegate;

	private MSCHeaderView mHeader;

	private View mSearchCellView;
	private View mSuggestedCellView;
	private View mInviteCellView;

	public MSCAddFriendsView(Context context) {
		super(context);
		initialize();
	}

	public MSCAddFriendsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MSCAddFriendsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * Called from all three constructors, so each creation path inflates and wires the same views.
	 */
	protected void initialize()
	{
		LayoutInflater.from(this.getContext()).inflate(R.layout.msc_add_friends_view, this);
		// configure the header
		mHeader = (MSCHeaderView) findViewById(R.id.header);
		mHeader.setTitle(getContext().getString(R.string.friends_zero_state_add_friends));
		mHeader.showCloseButton(true);
		mHeader.showBackButton(true);
		// Header taps return through onHeaderCloseButtonClick and onHeaderBackButtonClick below.
		mHeader.setMSCHeaderListener(this);

		mSearchCellView = findViewById(R.id.add_friend_cell_search);
		mSearchCellView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDelegate.onSearchFriendsClicked(view);
			}
		});

		mSuggestedCellView = findViewById(R.id.add_friend_cell_suggested);
		mSuggestedCellView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDelegate.onSuggestedFriendsClicked(view);
			}
		});

		mInviteCellView = findViewById(R.id.add_friend_cell_invite);
		mInviteCellView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mDelegate.onInviteFriendsClicked(view);
			}
		});
	}

     public void setDataSource(MSCAddFriendsViewDataSource dataSource)
     {
          this.mDataSource = dataSource;
     }

     public void setDelegate(MSCAddFriendsViewDelegate delegate)
     {
          this.mDelegate = delegate;
     }

     /**
      * Close maps to onCloseMsc, while the back button below maps to onCloseView.
      */
     @Override
     public void onHeaderCloseButtonClick(View view) {
          mDelegate.onCloseMsc(view);
     }

     @Override
     public void onHeaderBackButtonClick(View view) {
          mDelegate.onCloseView(view);
     }
}
