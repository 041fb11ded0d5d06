/*
 * Keeps two lists: sectionItems holds every known user wrapped as a SearchResult, and visibleItems
 * holds the rows the list actually shows. For an empty query, setSearchString2 rebuilds
 * visibleItems from sectionItems at once; otherwise it hands the filtering to a UserFilterTask on
 * the worker handler. The static accessors expose the private lists and the lookup row to code
 * outside the adapter. pendingItem is the lookup row that showUser later replaces with the user it
 * found. Once updateWords has run, the adapter stays in word mode.
 */
package com.meldelix.draw2.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelix.draw2.SearchCellView;
import com.meldelix.draw2.SearchResult;
import com.meldelix.draw2.UserFilterTask;
import com.meldelix.draw2.UserListCell;
import com.meldelix.draw2.WordCellView;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a user search: the known users (filtered by the typed text), a row to look the text up
 * as a username, and, for drawing searches, matching words.
 */
public class UserListAdapter extends BaseAdapter {
    /**
     * Passed unchanged to every UserListCell; the adapter itself never branches on it.
     */
    public enum UserListType { DEFAULT, CHAT, CREATE_GAME_USERNAME, CREATE_GAME_FACEBOOK }

    final Context context;
    public final UserListType listType;
    /**
     * Replaced as a whole by updateResults and never edited in place here.
     */
    private List<SearchResult> sectionItems = new ArrayList<SearchResult>();
    /**
     * Either replaced outright or, in showUser, edited in place.
     */
    private List<SearchResult> visibleItems = new ArrayList<SearchResult>();
    /**
     * The lookup row inside visibleItems; showUser finds it with indexOf, which compares rows with
     * equals.
     */
    private SearchResult pendingItem;
    /**
     * Never null, because setSearchString2 turns null into the empty string.
     */
    private String searchString = "";
    /**
     * Used only for the spinner state of the lookup row.
     */
    private boolean searching;
    private boolean showDefaults = true;
    /**
     * Set by updateWords and never cleared anywhere in this class.
     */
    private boolean wordResults;

    public UserListAdapter(Context context) {
        this(context, UserListType.DEFAULT);
    }

    public UserListAdapter(Context context, UserListType listType) {
        this.context = context;
        this.listType = listType;
    }

    /**
     * These accessors return the live lists and row rather than copies, so changes made through
     * them affect the adapter directly.
     */
    public static List<SearchResult> getSectionItems(UserListAdapter adapter) {
        return adapter.sectionItems;
    }

    public static SearchResult getPendingItem(UserListAdapter adapter) {
        return adapter.pendingItem;
    }

    public static void setPendingItem(UserListAdapter adapter, SearchResult item) {
        adapter.pendingItem = item;
    }

    public static void setVisibleItems(UserListAdapter adapter, List<SearchResult> items) {
        // A drawing search lists words; the user filter's rows do not replace them.
        if (!adapter.wordResults) {
            adapter.visibleItems = items;
        }
    }

    /**
     * With showDefaults off, an empty query shows nothing rather than every known user.
     */
    public void setShowDefaults(boolean showDefaults) {
        // Takes effect the next time an empty query is applied; it does not refresh the rows by
        // itself.
        this.showDefaults = showDefaults;
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * Filters the known users by the text off the main thread; an empty text shows them all.
     */
    public void setSearchString2(String query) {
        searchString = query == null ? "" : query;
        if (searchString.length() == 0) {
            pendingItem = null;
            // A copy is made so that showUser's in-place edits of visibleItems never change
            // sectionItems.
            visibleItems = showDefaults ? new ArrayList<SearchResult>(sectionItems) : new ArrayList<SearchResult>();
            notifyDataSetChanged();
        } else {
            // The rows are not touched here; the filtering happens in the task, on the worker
            // handler.
            new UserFilterTask(this, searchString).execute(SomethingApplication.getWorkerHandler(), new Void[0]);
        }
    }

    /**
     * The known users have been loaded (or looked up) and become the searchable rows.
     */
    public void updateResults(String query, List<SMUserVO> existingUsers, List<SMUserVO> newUsers, boolean refresh) {
        // Only newUsers become rows; query and existingUsers are not read here.
        List<SearchResult> items = new ArrayList<SearchResult>();
        for (SMUserVO user : newUsers) {
            items.add(new SearchResult(user));
        }
        sectionItems = items;
        // With refresh, the current text is applied again so the rows reflect the new
        // sectionItems; without it, the shown rows stay as they were until the next query.
        if (refresh) {
            setSearchString2(searchString);
        }
    }

    /**
     * A looked-up user takes the place of the lookup row.
     */
    public void showUser(SMUserVO user) {
        SearchResult result = new SearchResult(user);
        // If the lookup row is no longer present, the user is appended instead. For example, rows
        // [A, lookup] with pendingItem pointing at the lookup become [A, user].
        int index = visibleItems.indexOf(pendingItem);
        if (index >= 0) {
            visibleItems.set(index, result);
        } else {
            visibleItems.add(result);
        }
        pendingItem = null;
        notifyDataSetChanged();
    }

    /**
     * Drawing searches list the matching words.
     */
    public void updateWords(List<String> words) {
        List<SearchResult> items = new ArrayList<SearchResult>();
        for (String word : words) {
            items.add(new SearchResult(SearchResult.hashtagType, word));
        }
        pendingItem = null;
        visibleItems = items;
        wordResults = true;
        notifyDataSetChanged();
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
        notifyDataSetChanged();
    }

    public SearchResult getVisibleItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < visibleItems.size() ? visibleItems.get(position) : null;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getVisibleItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are three kinds of rows: lookup, word and user.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // SearchResult types are shifted down by one, so they must lie in 1..3 to give the 0..2
        // that getViewTypeCount allows; the position is not range-checked here.
        return visibleItems.get(position).type - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResult item = visibleItems.get(position);
        if (item.type == SearchResult.searchType) {
            // convertView is reused only when it is the same cell class; otherwise a new cell is
            // built.
            SearchCellView cell = convertView instanceof SearchCellView ? (SearchCellView) convertView : new SearchCellView(context);
            cell.setSearchString(item.text);
            // The searching flag is applied on every bind, so setSearching only takes effect
            // because it notifies the list.
            cell.setSearching(searching);
            return cell;
        }
        if (item.type == SearchResult.hashtagType) {
            WordCellView cell = convertView instanceof WordCellView ? (WordCellView) convertView : new WordCellView(context);
            cell.setWord(item.text);
            return cell;
        }
        // Any other type is drawn as a user row.
        UserListCell cell = convertView instanceof UserListCell ? (UserListCell) convertView : new UserListCell(context);
        cell.bindUser(item.user, true, listType);
        return cell;
    }
}
