/*
 * Binds each friend-request row's cursor columns to the cell's views for a SimpleCursorAdapter. It
 * dispatches on both the column name and the target view id, because the zid column feeds three
 * different views. The root cell and the add button each get a reusable data object in their tag,
 * refreshed on every bind, which the owning requests view's click listeners read later. Name,
 * picture and description views are filled directly.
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

public class MSCFriendRequestsView$FriendRequestsViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Owning view; it supplies the click listeners and the list handed to the image and
     * description helpers.
     */
    final MSCFriendRequestsView requestsView;

    public MSCFriendRequestsView$FriendRequestsViewBinder(final MSCFriendRequestsView activity){
        this.requestsView = activity;
    }

    @Override
    public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {

        // The branches below test this name; returning false makes SimpleCursorAdapter fall back
        // to its default text or image binding for that view.
        final String columnName = cursor.getColumnName(columnIndex);
        boolean returnValue = false;
        //Friends Cell Root View
        if ("zid".equals(columnName) &&
                view.getId() == R.id.friends_cell_root) {

            // A recycled cell keeps its tag, so listeners are attached only on the first bind,
            // while the fields below are overwritten every time so the tag always describes the
            // current row.
            MSCFriendCellHelper$FriendsCellData friendsCellData = (MSCFriendCellHelper$FriendsCellData) view.getTag();
            if (friendsCellData == null) {
                friendsCellData = new MSCFriendCellHelper$FriendsCellData();
                view.setTag(friendsCellData);
                view.setOnClickListener(requestsView.mOnFriendRequestsCellClickListener);
                view.setOnLongClickListener(requestsView.mOnFriendRequestsCellLongClickListener);
            }

            friendsCellData.mListPosition = cursor.getPosition();
            friendsCellData.mSection = "requests_view_all";
            // These columns are looked up by name, so the cursor must contain all of them even
            // though snid, snuid and lastName have no branch of their own.
            friendsCellData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
            friendsCellData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
            friendsCellData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
            friendsCellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
            friendsCellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
            friendsCellData.mUserName = cursor.getString(cursor.getColumnIndex("username"));

            returnValue = true;
        }
        //User Name
        else if ("username".equals(columnName)) {
            ((TextView)view).setText(cursor.getString(columnIndex));
            returnValue = true;
        }
        //First and Last Name
        else if ("firstName".equals(columnName)) {
            String userFirstName = cursor.getString(columnIndex);
            // Last name is read here by name, so the lastName column mapping itself needs no
            // branch.
            String userLastName = cursor.getString(cursor.getColumnIndex("lastName"));
            ((TextView)view).setText(MSCUtils.buildFirstLastNameString(userFirstName, userLastName));
            returnValue = true;
        }
        //Image
        else if ("image".equals(columnName)) {
            // Loading is handed to the helper along with the list and the row position.
            MSCFriendCellHelper.setIconImage(requestsView.mListView, (ImageView)view,  cursor.getPosition(), cursor.getString(columnIndex));
            returnValue = true;
        }
        //Add Button
        else if ("zid".equals(columnName) &&
                view.getId() == R.id.friends_cell_add_button) {
            MSCFriendCellHelper$FriendsCellData friendsCellData = (MSCFriendCellHelper$FriendsCellData) view.getTag();
            if (friendsCellData == null) {
                friendsCellData = new MSCFriendCellHelper$FriendsCellData();
                view.setTag(friendsCellData);
                view.setOnClickListener(requestsView.mConfirmFriendRequestListener);
            }

            // The confirm listener turns this position into a visible child index, e.g. row 7 with
            // first visible row 5 gives child 2.
            friendsCellData.mListPosition = cursor.getPosition();
            friendsCellData.mSection = "requests_view_all";
            friendsCellData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
            friendsCellData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
            friendsCellData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
            friendsCellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
            friendsCellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
            friendsCellData.mUserName = cursor.getString(cursor.getColumnIndex("username"));

            returnValue = true;
        }
        //User Description
        else if ("zid".equals(columnName) &&
                view.getId() == R.id.friends_cell_description) {

            // The owning view clears this helper's cache whenever it installs a new cursor.
            MSCUserDescriptionHelper.getInstance(requestsView.getContext())
                  .setUserDescription(requestsView.mListView, (TextView) view, cursor.getPosition(),
                        cursor.getString(columnIndex));
            returnValue = true;
        }

        // Stays false for a zid column bound to any other view id, leaving that view to the
        // adapter's default binding.
        return returnValue;
    }

}
