/*
 * Keeps the set of completed tutorial keys in memory and mirrors it to a private preferences file
 * on every change. It also shows tap-to-dismiss overlays for tutorials not yet done. Sample turns
 * go from applyInitialModelData to the binary cache, whose callback sets ready, releases waiting
 * listeners and posts TutorialManagerReadyEvent. The completed set, the listener queue, the
 * overlay map and the ready flag are all guarded by this object's lock, and listener callbacks
 * always run outside it.
 */
package com.meldelix.draw2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.SMSetupModel;
import com.meldelix.draw2.model.match.SMMatchVO;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;
import com.meldelix.draw2.ui.tutorial.TurnsTutorialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which tutorials the user has completed, and the sample turns of the first tutorial. The flags
 * are kept in their own preferences file; the sample turns come from the setup's initial model
 * data and are ready once their drawings are cached.
 */
public class TutorialFlags implements BinaryCacheListener {
    private static final String PREFS_NAME = "tutorial_flags";
    private static final String KEY_COMPLETED = "completed";

    /**
     * Mirrors the preferences set; load replaces it from disk and save writes it back in full.
     */
    private final Set<String> completed = new HashSet<String>();
    /**
     * Listeners waiting for the current caching run; each cache callback drains the queue exactly
     * once.
     */
    private final List<BinaryCacheListener> listeners = new ArrayList<BinaryCacheListener>();
    /**
     * Shown overlays by tutorial key, so dismissTutorial can hide the one that was inflated. A
     * second show for the same key replaces the entry.
     */
    private final Map<String, View> overlays = new HashMap<String, View>();
    private List<SMMatchVO> tutorialTurns = new ArrayList<SMMatchVO>();
    private boolean ready;

    public TutorialFlags() {
        load();
    }

    private SharedPreferences prefs() {
        return SomethingApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized void load() {
        completed.clear();
        // The set from getStringSet is copied into the field instead of kept, because Android does
        // not allow that returned set to be modified.
        completed.addAll(prefs().getStringSet(KEY_COMPLETED, new HashSet<String>()));
    }

    public void initialize() {
        load();
    }

    public synchronized void save() {
        // A fresh copy is written for the same reason, and commit writes synchronously.
        prefs().edit().putStringSet(KEY_COMPLETED, new HashSet<String>(completed)).commit();
    }

    public synchronized void clear() {
        completed.clear();
        // Clears the whole preferences file, not just the completed key.
        prefs().edit().clear().commit();
    }

    public synchronized boolean isComplete(String key) {
        return completed.contains(key);
    }

    /**
     * Each completion is saved at once. Marking a key that is already complete is harmless,
     * because the set ignores duplicates.
     */
    public synchronized void markComplete(String key) {
        completed.add(key);
        save();
    }

    /**
     * The activity that runs the given tutorial.
     */
    public Class<?> getTutorialActivity(String key) {
        // The key is ignored; every tutorial uses TurnsTutorialActivity.
        return TurnsTutorialActivity.class;
    }

    /**
     * Takes the sample turns (and their players) from the setup, the signed-in player's turn in each,
     * and starts caching their drawings.
     */
    public void applyInitialModelData(SMSetupModel.InitialModelData data) {
        // Sample players go into the shared user cache before the turns that name them are
        // published.
        if (data.userCache != null && data.userCache.items != null) {
            for (SMUserVO user : data.userCache.items) {
                SomethingApplication.getDataManager().getUserCacheModel().addOrUpdateUser(user);
            }
        }
        List<SMMatchVO> turns = new ArrayList<SMMatchVO>();
        if (data.matchList != null && data.matchList.games != null) {
            // The setup is the same for everyone: its sample turns name the sample players, and the
            // signed-in player joins each and has the turn.
            for (SMMatchVO turn : data.matchList.games) {
                turn.getPlayerIds().add(AppCredentials.SHARED_INSTANCE.getUserId());
                turn.setCurrentTurn(AppCredentials.SHARED_INSTANCE.getUserId());
            }
            turns.addAll(data.matchList.games);
        }
        // A new list replaces the old one and ready is reset, so listeners added from now on wait
        // for this caching run. A list handed out earlier keeps its old contents.
        synchronized (this) {
            tutorialTurns = turns;
            ready = false;
        }
        // Started after the lock is released; the cache reports back through this object's
        // onSuccess or onFailure.
        SomethingApplication.getCacheRegistry().cacheTracks(turns, this);
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized List<SMMatchVO> getTutorialTurns() {
        return tutorialTurns;
    }

    /**
     * The listener hears once when the sample drawings are cached (at once if they already are),
     * or that caching failed.
     */
    public void addListener(BinaryCacheListener listener) {
        synchronized (this) {
            // After a failure ready stays false, so a new listener waits for the next caching run
            // to succeed or fail.
            if (!ready) {
                listeners.add(listener);
                return;
            }
        }
        // Called outside the lock, so a slow listener never blocks other threads that use this
        // object.
        listener.onSuccess();
    }

    @Override
    public void onSuccess() {
        for (BinaryCacheListener listener : takeListeners(true)) {
            listener.onSuccess();
        }
        // Waiting listeners are released before the ready event is posted.
        SomethingApplication.getEventBus().post(new TutorialManagerReadyEvent());
    }

    @Override
    public void onFailure() {
        for (BinaryCacheListener listener : takeListeners(false)) {
            listener.onFailure();
        }
    }

    /**
     * Setting ready and draining the queue under one lock means a listener added at the same time
     * is either drained here or, after a success, sees ready and is called directly. No listener
     * hears twice.
     */
    private synchronized List<BinaryCacheListener> takeListeners(boolean nowReady) {
        ready = nowReady;
        List<BinaryCacheListener> taken = new ArrayList<BinaryCacheListener>(listeners);
        listeners.clear();
        return taken;
    }

    public void showTutorial(String key, ViewStub stub, String imageName) {
        showTutorialOverlay(key, stub, imageName);
    }

    /**
     * Inflates the tutorial overlay into the stub unless the tutorial is complete; a tap on it
     * dismisses the tutorial. Returns the overlay, or null when nothing is shown.
     */
    public View showTutorialOverlay(String key, ViewStub stub, String imageName) {
        // Nothing is shown for a complete tutorial or a missing stub.
        if (isComplete(key) || stub == null) {
            return null;
        }
        stub.setLayoutResource(R.layout.tutorial_block_view);
        // A ViewStub can be inflated only once, so one stub serves one overlay, and the layout
        // must be set before inflating.
        View overlay = stub.inflate();
        if (imageName != null) {
            Context context = overlay.getContext();
            // For example, imageName draw looks up the drawable tutorial_draw. getIdentifier
            // returns 0 when there is none, and then the layout's image is left as it is.
            int imageId = context.getResources().getIdentifier("tutorial_" + imageName, "drawable", context.getPackageName());
            if (imageId != 0) {
                ((ImageView) overlay.findViewById(R.id.tutorial_image)).setImageResource(imageId);
            }
        }
        overlay.setOnClickListener(new TutorialDismissClickListener(this, key));
        synchronized (this) {
            overlays.put(key, overlay);
        }
        return overlay;
    }

    /**
     * Marks the tutorial complete, hides its overlay and tells the bus.
     */
    public void dismissTutorial(String key) {
        // Completion is saved first, so the tutorial stays dismissed even when no overlay was
        // recorded for the key.
        markComplete(key);
        View overlay;
        synchronized (this) {
            overlay = overlays.remove(key);
        }
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        // The event is posted whether or not an overlay was found.
        SomethingApplication.getEventBus().post(new TutorialDismissedEvent(key));
    }
}
