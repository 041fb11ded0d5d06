/*
 * Binds each cursor column to its view in a friends list cell, returning true where it fills the
 * view itself and false to let SimpleCursorAdapter apply its default binding. The cell root gets a
 * reusable tag object holding the row's ids, names and position. The friends view's click and
 * long-click listeners are attached once, on the first bind. Text, icon and description views are
 * filled from the current row, partly through helpers that take the owning list view and the row
 * position.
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

public class MSCFriendsView$FriendsViewBinder
  implements SimpleCursorAdapter.ViewBinder
{
  final MSCFriendsView friendsView;

  public MSCFriendsView$FriendsViewBinder(MSCFriendsView friendsView)
  {
    this.friendsView = friendsView;
  }

  public boolean setViewValue(View view, Cursor cursor, int columnIndex)
  {
    String columnName = cursor.getColumnName(columnIndex);
    // The root is matched by view id rather than by column, so it is refreshed whenever the
    // adapter binds the column mapped to it.
    if (view.getId() == R.id.friends_cell_root)
    {
      MSCFriendCellHelper$FriendsCellData cellData = (MSCFriendCellHelper$FriendsCellData)view.getTag();
      // A null tag marks a newly inflated cell; a recycled cell keeps its tag and listeners, and
      // only the fields below are rewritten.
      if (cellData == null)
      {
        cellData = new MSCFriendCellHelper$FriendsCellData();
        view.setTag(cellData);
        view.setOnClickListener(this.friendsView.mOnClickFriendCell);
        view.setOnLongClickListener(this.friendsView.mOnLongClickFriendCell);
      }
      // Every field is overwritten on each bind because a recycled view may still hold the
      // previous row's values.
      cellData.mSection = "alphabetical_only";
      cellData.mListPosition = cursor.getPosition();
      cellData.mZid = cursor.getString(cursor.getColumnIndex("zid"));
      cellData.mSnid = cursor.getString(cursor.getColumnIndex("snid"));
      cellData.mSnuid = cursor.getString(cursor.getColumnIndex("snuid"));
      cellData.mUserName = cursor.getString(cursor.getColumnIndex("username"));
      cellData.mFirstName = cursor.getString(cursor.getColumnIndex("firstName"));
      cellData.mLastName = cursor.getString(cursor.getColumnIndex("lastName"));
      return true;
    }
    // First and last name are joined into one label; lastName is looked up by name because only
    // firstName's index is passed in.
    if ("firstName".equals(columnName))
    {
      String firstName = cursor.getString(columnIndex);
      String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
      ((TextView)view).setText(MSCUtils.buildFirstLastNameString(firstName, lastName));
      return true;
    }
    if ("username".equals(columnName))
    {
      ((TextView)view).setText(cursor.getString(columnIndex));
      return true;
    }
    if ("image".equals(columnName))
    {
      MSCFriendCellHelper.setIconImage(this.friendsView.mListView, (ImageView)view, cursor.getPosition(), cursor.getString(columnIndex));
      return true;
    }
    // zid is mapped to more than one view, so the view id decides which handling applies.
    if (("zid".equals(columnName)) && (view.getId() == R.id.friends_cell_description))
    {
      MSCUserDescriptionHelper.getInstance(this.friendsView.getContext()).setUserDescription(this.friendsView.mListView, (TextView)view, cursor.getPosition(), cursor.getString(columnIndex));
      return true;
    }
    // INVISIBLE, so the button still takes up its space. Returning false
    // afterwards still lets the adapter bind the column itself.
    if (("zid".equals(columnName)) && (view.getId() == R.id.friends_cell_add_button))
      view.setVisibility(View.INVISIBLE);
    return false;
  }
}
