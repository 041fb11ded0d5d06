/*
 * List adapter that binds friend rows from a cursor and exposes alphabetical sections for fast
 * scrolling. Each row goes through the normal cursor binding and is then passed to the owning view
 * for extra content. Section queries go to an AlphabetIndexer that exists only after
 * updateSectionIndexer has run with a non-null cursor.
 */
package com.meldelix.sdk.msc.ui.friends;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

class MSCFriendsView$SectionedCursorAdapter extends SimpleCursorAdapter
  implements SectionIndexer
{
  /**
   * Stays null until updateSectionIndexer runs while the view's cursor is non-null; the three
   * section methods dereference it without a check.
   */
  private AlphabetIndexer mSectionIndexer;
  final MSCFriendsView friendsView;

  public MSCFriendsView$SectionedCursorAdapter(MSCFriendsView friendsView, Context context, int layout, Cursor cursor, String[] from, int[] to)
  {
    super(context, layout, cursor, from, to);
    this.friendsView = friendsView;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Binding runs first, so the injected contents land on a view already filled for this
    // position.
    View cellView = super.getView(position, convertView, parent);
    this.friendsView.injectCellContents(position, cellView, parent);
    return cellView;
  }

  public int getPositionForSection(int section)
  {
    return this.mSectionIndexer.getPositionForSection(section);
  }

  public int getSectionForPosition(int position)
  {
    return this.mSectionIndexer.getSectionForPosition(position);
  }

  public Object[] getSections()
  {
    return this.mSectionIndexer.getSections();
  }

  public void updateSectionIndexer()
  {
    // Sections are built from the column the current list type is sorted by
    if (this.friendsView.mCurrentManagedFriendsCursor != null)
      this.mSectionIndexer = new AlphabetIndexer(this.friendsView.mCurrentManagedFriendsCursor, this.friendsView.mCurrentManagedFriendsCursor.getColumnIndex(MSCFriendsView.getSortedColumnNameForListType(this.friendsView.mCurrentListType)), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
  }
}
