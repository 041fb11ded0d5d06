/*
 * Loads the current user's gallery feed for GalleryFragment. The background step gets the feed
 * model from the data manager, attaches it to the fragment's adapter and returns that adapter's
 * filtered items. The completion step puts those items back on the adapter. A null adapter during
 * loading yields a null result, and a null result or a null adapter at completion leaves the list
 * unchanged.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.model.feed.SMFeedItemVO;
import com.meldelix.draw2.model.feed.SMGalleryFeedModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.List;

class FeedLoadTask extends ZAsyncTask<Void, Void, List<SMFeedItemVO>>
{
    final GalleryFragment owner;

    FeedLoadTask(final GalleryFragment f)
    {
        owner = f;
    }
    @Override
    protected List<SMFeedItemVO> doInBackground(final Void[] params)
    {
        return loadFeed(params);
    }
    @Override
    protected void onPostExecute(final List<SMFeedItemVO> result)
    {
        deliverFeed(result);
    }

    protected List<SMFeedItemVO> loadFeed(final Void... params)
    {

        List<SMFeedItemVO> ret = null;
        // The adapter is read once into a local, so the null check and the later calls use the
        // same object even if the fragment's field changes meanwhile.
        final FeedGalleryAdapter adapter = owner.adapter;
        if (adapter != null)
        {
            String userId = AppCredentials.SHARED_INSTANCE.getUserId();
            SMGalleryFeedModel model = SomethingApplication.getDataManager().getGalleryFeedModel(userId);
            adapter.setFeedModel(model);
            ret = adapter.getFilteredItems(model);
        }

        return ret;
    }

    protected void deliverFeed(final List<SMFeedItemVO> result)
    {
        // Both the result and the fragment's current adapter are checked, since the adapter may be
        // gone by the time loading finishes.
        if (result != null)
        {
            if (owner.adapter != null)
            {
                owner.adapter.setItems(result);
            }
        }
    }
	
}
