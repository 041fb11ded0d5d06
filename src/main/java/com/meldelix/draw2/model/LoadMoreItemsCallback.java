package com.meldelix.draw2.model;

import java.util.List;

/** callback used when more items are requested to be loaded */
public interface LoadMoreItemsCallback 
{
    /** called upon success with added and removed items */
    public void onSuccess(List<? extends PersistentVO> addItems, List<? extends PersistentVO> remItems);

    /** called upon failure */
    public void onFailure(List<? extends PersistentVO> addItems, List<? extends PersistentVO> remItems);
}
