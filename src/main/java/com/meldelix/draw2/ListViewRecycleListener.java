/*
 * Single-method callback that receives an AbsListView when a recycle is reported.
 */
package com.meldelix.draw2;

import android.widget.AbsListView;

public interface ListViewRecycleListener {
    public void onRecycle(AbsListView owner);
}
