package com.meldelix.draw2;

import com.actionbarsherlock.app.SherlockFragment;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Base fragment that tracks when each model was last observed, so subclasses can tell whether
 * their widgets lag behind newer data.
 */
public class BaseFragment extends SherlockFragment {

    protected boolean visibleToUser;
    private final Map<PersistentModel, Long> lastUpdatedTimes = new HashMap<PersistentModel, Long>();

    @Override
    public void onPause() {
        // Prevent unsolicited event updates.
        SomethingApplication.getEventBus().unregister(this);
        super.onPause();
    }

    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    // reset a model's observed time so it counts as stale
    protected void clearTimestamp(PersistentModel model) {
        // Zero sorts before any real timestamp, so the model reads as stale on the next check.
        lastUpdatedTimes.put(model, 0L);
    }

    // mark a model as having just been observed
    protected void recordUpdate(PersistentModel model) {
        lastUpdatedTimes.put(model, System.currentTimeMillis());
    }

    // return the time a model was last observed
    protected long getTimestamp(PersistentModel model) {
        // Unknown models report 0, the same value a cleared timestamp has.
        if (!lastUpdatedTimes.containsKey(model))
            return 0;

        return lastUpdatedTimes.get(model);
    }

    // return whether we need to update our widgets based on any new data
    protected boolean hasStaleModels() {
        // Only models recorded or cleared here are checked; a model never registered cannot make
        // the fragment stale.
        for (PersistentModel model : lastUpdatedTimes.keySet()) {
            // A model updated after our last observation makes the fragment stale.
            if (lastUpdatedTimes.get(model) < model.getLastUpdatedTimestamp()) {
                return true;
            }
        }
        return false;
    }

    protected void markAllUpdated() {
        // Only already tracked models are stamped; putting an existing key does not change the key
        // set during iteration.
        for (PersistentModel model : lastUpdatedTimes.keySet()) {
            lastUpdatedTimes.put(model, System.currentTimeMillis());
        }
    }

}
