/*
 * Binds one suggested friend row from a cursor for SimpleCursorAdapter, which calls setViewValue
 * once per mapped column and view pair. The "zid" column is mapped to three views, so the branches
 * tell them apart by view id. The cell root and the add button each get a reusable FriendsCellData
 * tag holding the row's ids, names and position, and the description view is filled through
 * MSCUserDescriptionHelper. Listeners come from the owning MSCSuggestedFriendsView, so taps on
 * bound views reach its handlers.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.meldelix.sdk.msc.MSCFriendCellHelper;
import com.meldelix.sdk.msc.MSCFriendCellHelper$FriendsCellData;
import com.meldelix.sdk.msc.MSCUserDescriptionHelper;
import com.meldelix.sdk.msc.util.MSCUtils;
import com.meldelix.sdk.wfn.manager.R;

public class MSCSuggestedFriendsView$SuggestedFriendsViewBinder implements SimpleCursorAdapter.ViewBinder {
        final MSCSuggestedFriendsView suggestedFriendsView;
        public MSCSuggestedFriendsView$SuggestedFriendsViewBinder(MSCSuggestedFriendsView friendsView) {
            suggestedFriendsView = friendsView;
        }

        @Override
        public boolean setViewValue(View view, Cursor cursor, int cols) {
            // Stays false when no branch matches, for example "zid" on a view with some other id,
            // so the adapter falls back to its default binding for that view.
            boolean result = false;
            String columnName = cursor.getColumnName(cols);
            if("zid".equals(columnName) &&
                    view.getId() == R.id.friends_cell_root ) {

                MSCFriendCellHelper$FriendsCellData cellData =  (MSCFriendCellHelper$FriendsCellData)
                        view.getTag();
                // A recycled row view keeps its tag, so the tag and listeners are created once per
                // view, and only the fields below are rewritten on each bind.
                if (cellData == null) {
                    cellData = new MSCFriendCellHelper$FriendsCellData();
                    view.setTag(cellData);
                    view.setOnClickListener(suggestedFriendsView.mOnSuggestedFriendCellClickListener);
                    view.setOnLongClickListener(suggestedFriendsView.mOnLongClickListener);
                }
                cellData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
                cellData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
                cellData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
                cellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
                cellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
                cellData.mUserName = cursor.getString(cursor.getColumnIndex("username"));
                // The cursor position is the list position, so the fourth row gets 3. Click
                // handlers use it for tracking and to find the row's view.
                cellData.mListPosition = cursor.getPosition();
                cellData.mSection = "suggested_view_all";
                result = true;
            } else if("username".equals(columnName)) {
                ((TextView)view).setText(cursor.getString(cols));
                result = true;
            } else if("firstName".equals(columnName)) {
                // The full name comes from two columns, so lastName is read here even though this
                // call is for the firstName column.
                String firstName = cursor.getString(cols);
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                ((TextView)view).setText(MSCUtils.buildFirstLastNameString(firstName, lastName));
                result = true;
            } else if("image".equals(columnName)) {
                // Unlike the text columns, the image and description views are filled by helpers
                // that receive the list view and row position along with the column value.
                MSCFriendCellHelper.setIconImage(suggestedFriendsView.mListView, (ImageView) view, cursor.getPosition(), cursor.getString(cols));
                result = true;
            } else if ("zid".equals(columnName) && view.getId() == R.id.friends_cell_add_button){
                MSCFriendCellHelper$FriendsCellData cellData =  (MSCFriendCellHelper$FriendsCellData)
                        view.getTag();
                // The add button gets its own tag object, separate from the root's, so each holds
                // a full copy of the row data. Only a click listener is attached here, with no
                // long-click listener.
                if (cellData == null){
                    cellData = new MSCFriendCellHelper$FriendsCellData();
                    view.setTag(cellData);
                    view.setOnClickListener(suggestedFriendsView.mAddSuggestedFriendListener);
                }
                cellData.mZid =cursor.getString(cursor.getColumnIndex("zid"));
                cellData.mSnid =cursor.getString(cursor.getColumnIndex("snid"));
                cellData.mSnuid =cursor.getString(cursor.getColumnIndex("snuid"));
                cellData.mUserName = cursor.getString(cursor.getColumnIndex(("username")));
                cellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
                cellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
                cellData.mListPosition = cursor.getPosition();
                cellData.mSection = "suggested_view_all";
                result = true;
            } else if ("zid".equals(columnName) && view.getId() == R.id.friends_cell_description) {
                MSCUserDescriptionHelper.getInstance(suggestedFriendsView.getContext()).setUserDescription(suggestedFriendsView.mListView, (TextView)view, cursor.getPosition(), cursor.getString(cols));
                result = true;
            }
            return result;
        }
    }
