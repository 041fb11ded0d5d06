/*
 * List adapter for one conversation's messages, each drawn as a plain TextView aligned by sender.
 * ChatRefreshTask feeds it fresh lists through setItems, which also scrolls to the last row. The
 * list reference is held rather than copied, so changes made to that list elsewhere appear on the
 * next redraw.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.draw2.model.chat.SMChatItemVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first: the opponent's on the left, the user's own on
 * the right.
 */
public class ChatMessageAdapter extends BaseAdapter {
    final Context context;
    final ListView listView;
    final String opponentZid;
    private List<SMChatItemVO> items;

    public ChatMessageAdapter(Context context, ListView listView, String opponentZid, List<SMChatItemVO> items) {
        this.context = context;
        this.listView = listView;
        this.opponentZid = opponentZid;
        // A null list becomes an empty one, so getCount and getView never see null.
        this.items = items == null ? new ArrayList<SMChatItemVO>() : items;
    }

    /**
     * Shows the given messages and scrolls to the newest.
     */
    public void setItems(List<SMChatItemVO> items) {
        this.items = items == null ? new ArrayList<SMChatItemVO>() : items;
        notifyDataSetChanged();
        // Scrolling comes after notifyDataSetChanged so that the selected index matches the new
        // count.
        listView.setSelection(getCount() - 1);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; anything else is replaced with a
        // fresh view.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SMChatItemVO item = items.get(position);
        row.setText(item.getMessage());
        // Alignment compares the sender id with opponentZid: a match goes left, and every other
        // sender, including the user, goes right.
        row.setGravity(opponentZid.equals(item.getUserId()) ? Gravity.LEFT : Gravity.RIGHT);
        return row;
    }
}
