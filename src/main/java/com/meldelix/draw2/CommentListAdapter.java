/*
 * Adapter for a drawing's comments that also hears swipe events from its cells. setFeedItem copies
 * the feed item's comments into the adapter's own list, and getView binds each comment with
 * whether it is last and whether its delete button is open. The open state is kept in a set of
 * comment ids because cells are recycled while scrolling.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meldelix.draw2.model.feed.SMCommentVO;
import com.meldelix.draw2.model.feed.SMFeedItemVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The comments of a drawing, oldest first; remembers which comments show their delete button.
 */
public class CommentListAdapter extends BaseAdapter implements CommentSwipeCallback {
    final Context context;
    private SMFeedItemVO feedItem;
    private final List<SMCommentVO> comments = new ArrayList<SMCommentVO>();
    /**
     * Ids of comments whose delete button is revealed. The set is kept when setFeedItem runs, so a
     * comment that is still present stays open.
     */
    private final Set<String> openComments = new HashSet<String>();

    public CommentListAdapter(Context context, SMFeedItemVO feedItem) {
        this.context = context;
        setFeedItem(feedItem);
    }

    public void setFeedItem(SMFeedItemVO feedItem) {
        this.feedItem = feedItem;
        comments.clear();
        // A feed item with no comments object or no item list leaves the adapter empty rather than
        // failing.
        if (feedItem.getComments() != null && feedItem.getComments().getItems() != null) {
            comments.addAll(feedItem.getComments().getItems());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentCellView cell = convertView instanceof CommentCellView ? (CommentCellView) convertView : new CommentCellView(context);
        SMCommentVO comment = comments.get(position);
        // The last comment is flagged; with 4 comments, position 3 gets true.
        cell.bindComment(feedItem, comment, position == comments.size() - 1, this, openComments.contains(comment.getCommentID()));
        return cell;
    }

    @Override
    public void onCommentRevealed(String commentId) {
        // Adding an id twice, or removing one that is absent, changes nothing, since the set
        // ignores duplicates.
        openComments.add(commentId);
    }

    @Override
    public void onCommentCollapsed(String commentId) {
        openComments.remove(commentId);
    }
}
