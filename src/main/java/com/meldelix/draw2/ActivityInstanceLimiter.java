/*
 * Keeps a static list of weak references to live activities for each key and finishes the oldest
 * one when a new instance pushes the list past maxInstances(). onCreate registers the new instance
 * and trims the list while holding the lock on the shared map. onDestroy removes the instance
 * under the same lock. The weak references let the list track activities without keeping them from
 * being garbage collected.
 */
package com.meldelix.draw2;

import android.app.Activity;
import android.os.Bundle;

import com.meldelix.draw2.app.SomethingApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Limits how many instances of each activity class stay alive at once by finishing the oldest ones.
 *
 */
public abstract class ActivityInstanceLimiter extends BaseActivity {
    /**
     * Shared by every subclass and keyed by getClassKey(), so grouping follows the key and not the
     * runtime class. All reads and writes happen inside synchronized(instancesByClass).
     */
    private static Map<String, List<WeakReference<Activity>>> instancesByClass = new HashMap<String, List<WeakReference<Activity>>>();
    /**
     * The exact object added in onCreate, kept so that onDestroy can remove this activity's own
     * entry.
     */
    private WeakReference<Activity> selfRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (instancesByClass) {
            selfRef = new WeakReference<Activity>(this);
            List<WeakReference<Activity>> instances = instancesByClass.get(getClassKey());
            if (instances == null) {
                instances = new ArrayList<WeakReference<Activity>>();
                instancesByClass.put(getClassKey(), instances);
            }
            instances.add(selfRef);
            trimInstances();
        }
    }

    /**
     * Runs only from onCreate while the map lock is held. Each onCreate adds one entry and this
     * removes at most one, which keeps the size at or below the limit. Example: with a limit of 4
     * and four live entries, the fifth onCreate makes the size 5, and the head entry is finished
     * and removed, bringing the size back to 4.
     */
    private void trimInstances() {
        List<WeakReference<Activity>> instances = instancesByClass.get(getClassKey());
        if (instances != null) {
            if (instances.size() > maxInstances()) {
                // A head reference that garbage collection has already cleared is dropped without
                // a finish call.
                if (instances.get(0).get() != null) {
                    instances.get(0).get().finish();
                }
                instances.remove(0);
            }
            instancesByClass.put(getClassKey(), instances);
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (instancesByClass) {
            List<WeakReference<Activity>> instances = instancesByClass.get(getClassKey());
            // WeakReference does not override equals, so remove matches by identity and drops only
            // this activity's entry.
            instances.remove(selfRef);
            instancesByClass.put(getClassKey(), instances);
        }
        super.onDestroy();
    }

    /**
     * How many instances of a single class of this class to allow at once. The default is 4 on an old phone
     * and 10 otherwise.
     *
     * @return the value
     */
    protected int maxInstances() {
        return SomethingApplication.isOldAndroid() ? 4 : 10;
    }

    /**
     * The key used to group activity instances together. Default to the simple name of the Activity class.
     *
     * @return the key
     */
    protected String getClassKey() {
        // Activity classes in different packages that share a simple name share one list and one
        // limit.
        return getClass().getSimpleName();
    }
}
