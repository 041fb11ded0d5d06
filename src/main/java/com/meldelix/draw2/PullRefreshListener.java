/*
 * Pull-to-refresh handler that calls syncRemote(true) on the fragment's match list, which it
 * reaches through the LoadDataTask that installed it.
 */
package com.meldelix.draw2;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

class PullRefreshListener implements
        OnRefreshListener<ListView> {
    final LoadDataTask task;

    PullRefreshListener(LoadDataTask task) {
        this.task = task;
    }

    @Override
    public void onRefresh(
            PullToRefreshBase<ListView> refreshView) {
        task.fragment.matchList.syncRemote(true);
    }

}
