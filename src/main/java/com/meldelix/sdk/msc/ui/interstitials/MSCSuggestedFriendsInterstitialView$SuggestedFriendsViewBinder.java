/*
 * Binds one cursor row of suggested friends to the views of one friend cell. The adapter calls
 * setViewValue once for each column-to-view pair set up by the view. Because "zid" is mapped to
 * three views, the target view's id decides which branch runs. The cell root and add button carry
 * a FriendsCellData tag that is refreshed on every bind, so the click handlers can read the row.
 */
package com.meldelix.sdk.msc.ui.interstitials;

import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;
import com.meldelix.sdk.msc.MSCUserDescriptionHelper;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.wfn.manager.R;

public class MSCSuggestedFriendsInterstitialView$SuggestedFriendsViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Owning view, read for its list and its package-private listeners.
     */
    final MSCSuggestedFriendsInterstitialView mSuggestedFriendsView;

    public MSCSuggestedFriendsInterstitialView$SuggestedFriendsViewBinder(MSCSuggestedFriendsInterstitialView suggestedFriendsView) {
    	mSuggestedFriendsView = suggestedFriendsView;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
    	// Stays false for pairs no branch matches, which leaves them to the adapter's default
    	// binding.
    	boolean isHandled = false;
    	String columnName = cursor.getColumnName(columnIndex);

        if ("zid".equals(columnName) && view.getId() == R.id.friends_cell_root) {
        	MSCFriendCellHelper$FriendsCellData cellData = (MSCFriendCellHelper$FriendsCellData) view.getTag();
        	// The tag is null only on the first bind of a newly inflated cell, so listeners are
        	// attached once. Recycled cells reuse the same tag object and only have its fields
        	// overwritten.
        	if (cellData == null) {
        		cellData = new MSCFriendCellHelper$FriendsCellData();
        		view.setTag(cellData);

        		view.setOnClickListener(mSuggestedFriendsView.mOnClickListener);
        		view.setOnLongClickListener(mSuggestedFriendsView.mOnLongClickListener);
        	}

        	// Stored so click handlers can find the on-screen row later; the adapter binds with
        	// the cursor already moved to this row.
        	cellData.mListPosition = cursor.getPosition();
        	cellData.mSection = "suggested";
        	// The other columns are looked up by name because this callback receives only one
        	// column at a time, while the tag needs the whole row.
        	cellData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
        	cellData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
        	cellData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
        	cellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
        	cellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
        	cellData.mUserName = cursor.getString(cursor.getColumnIndex("username"));
        	isHandled = true;
        }
        else if ("zid".equals(columnName) && view.getId() == R.id.friends_cell_add_button) {
        	// Same as the root branch, but the add button gets only the add listener and no
        	// long-click handling.
        	MSCFriendCellHelper$FriendsCellData cellData = (MSCFriendCellHelper$FriendsCellData) view.getTag();
        	if (cellData == null) {
        		cellData = new MSCFriendCellHelper$FriendsCellData();
        		view.setTag(cellData);
        		
        		view.setOnClickListener(mSuggestedFriendsView.mAddSuggestedFriendListener);
        	}

        	cellData.mListPosition = cursor.getPosition();
        	cellData.mSection = "suggested";
        	cellData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
        	cellData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
        	cellData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
        	cellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
        	cellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
        	cellData.mUserName = cursor.getString(cursor.getColumnIndex("username"));
        	isHandled = true;
        }
        else if ("username".equals(columnName)) {
        	((TextView)view).setText(cursor.getString(columnIndex));
			isHandled = true;
        }
        else if ("firstName".equals(columnName)) {
        	String firstName = cursor.getString(columnIndex);
        	// The last name is read from the same row so both names go into one text view.
        	String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
        	((TextView)view).setText(MSCUtils.buildFirstLastNameString(firstName, lastName));
			isHandled = true;
        }
        else if ("image".equals(columnName)) {
        	// Image loading is handed off with the list and row position.
        	MSCFriendCellHelper.setIconImage(mSuggestedFriendsView.mListView, ((ImageView)view),
        			cursor.getPosition(), cursor.getString(columnIndex));
			isHandled = true;
        }
        else if ("zid".equals(columnName) && view.getId() == R.id.friends_cell_description) {
        	// Description text is resolved by zid through the shared helper, which the view clears
        	// after every reload.
        	MSCUserDescriptionHelper.getInstance(mSuggestedFriendsView.getContext()).setUserDescription(mSuggestedFriendsView.mListView,
        			(TextView)view, cursor.getPosition(), cursor.getString(columnIndex));

        	isHandled = true;
        }

        return isHandled;
    }
}
