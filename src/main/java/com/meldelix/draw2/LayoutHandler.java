/*
 * Pull listener that swaps the header's refreshing label for the app's localized loading string,
 * looked up through LanguageManager.
 */
package com.meldelix.draw2;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.meldelix.draw2.googleplay.free.R;

/**
 * Puts the app's own loading text into a pull-to-refresh list's header when the user starts to
 * pull.
 */
public class LayoutHandler implements PullToRefreshBase.OnPullEventListener<ListView> {

    @Override
    public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // The label is set again every time a pull enters this state. Other states leave it as it
        // was.
        if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
            refreshView.getLoadingLayoutProxy().setRefreshingLabel(
                    LanguageManager.getInstance().getStringById(R.string.package_app, R.string.key_app_loading));
        }
    }
}
