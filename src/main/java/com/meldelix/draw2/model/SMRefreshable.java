/*
 * Contract for loading fresh items or older items through callbacks.
 */
package com.meldelix.draw2.model;

public interface SMRefreshable {

    void getFreshItems(boolean fromNetwork, RefreshableCallback cb);

    void getOldItems(LoadMoreItemsCallback cb);
}
