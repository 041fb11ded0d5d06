/*
 * Registers a callback for a URL and starts one ImageLoadTask on the loader's executor, but only
 * for the first waiter. All of this runs under the callbacksByUrl lock, which removeCallback,
 * dispatchResult and failPending also take.
 */
package com.meldelix.draw2;

import java.util.Collection;
import java.util.HashSet;

class LoadRequest implements Runnable {

    final ImageLoader owner;
    final String url;
    final BitmapCallback callback;
    final String folder;

    LoadRequest(ImageLoader owner, String url, BitmapCallback callback, String folder) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
        this.folder = folder;
    }

    @Override
    public void run() {
        synchronized (owner.callbacksByUrl) {
            Collection<BitmapCallback> pending = owner.callbacksByUrl.get(url);
            if (pending == null) {
                pending = new HashSet<BitmapCallback>();
            }

            // only do the fetch if this is the first request
            // to prevent multiple overlap
            boolean doFetch = (pending.size() == 0);
            // A repeat request from the same callback does not add a second entry.
            if (!pending.contains(callback)) {
                pending.add(callback);
            }
            // Put back on every run, because a freshly created set is not yet in the map.
            owner.callbacksByUrl.put(url, pending);

            if (doFetch) {
                ImageLoadTask fetch = new ImageLoadTask(owner, url, folder);
                // Tracked so removeCallback can pull the task from the executor once no callbacks
                // remain.
                owner.downloadTasks.put(url, fetch);
                owner.executor.execute(fetch);
            }
        }
    }
}
