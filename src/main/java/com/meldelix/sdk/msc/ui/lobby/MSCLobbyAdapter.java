/*
 * List adapter that forwards every query (count, item, id, view type and view) unchanged to a
 * pluggable data source, so all list content lives in that source. The context and delegate are
 * only stored and returned through accessors.
 */
package com.meldelix.sdk.msc.ui.lobby;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MSCLobbyAdapter extends BaseAdapter {

    private Context mContext;
    private MSCLobbyAdapter$MSCLobbyAdapterDataSource mDataSource;
    private MSCLobbyAdapter$MSCLobbyAdapterDelegate mDelegate;

    public MSCLobbyAdapter(Context context) {
        mContext = context;
    }

    public void setDataSource(MSCLobbyAdapter$MSCLobbyAdapterDataSource dataSource) {
        mDataSource = dataSource;
    }

    public void setDelegate(MSCLobbyAdapter$MSCLobbyAdapterDelegate delegate) {
        mDelegate = delegate;
    }

    public MSCLobbyAdapter$MSCLobbyAdapterDataSource getDataSource() { return mDataSource;}

    public MSCLobbyAdapter$MSCLobbyAdapterDelegate getDelegated() { return mDelegate;}

    protected Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // The data source must be set before the adapter is attached to a list, since this and
        // every other override dereferences it with no null check.
        return mDataSource.getCellCount();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.getCellItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The source's int id widens to long, so ids stay within int range.
        return mDataSource.getCellItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSource.getCellItemViewType(position);
    }

    @Override
    public View getView(int position, View cellView, ViewGroup viewGroup) {
        return mDataSource.getCellView(position, cellView, viewGroup);
    }

}
