/*
 * Shows the turns tutorial: a list of tutorial turns from the tutorial flag store, with a touch
 * listener and the "tutorialTurns1" overlay inflated into a view stub. That setup runs once,
 * either from onCreate when the store is already ready or from a TutorialManagerReadyEvent. A
 * GameStartedEvent dismisses the overlay, logs a flow count and closes the activity. The activity
 * is on the event bus from onCreate until onDestroy, and each resume posts a TutorialFlowRunnable
 * to the main looper.
 */
package com.meldelix.draw2.ui.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.meldelix.draw2.AnalyticsTracker;
import com.meldelix.draw2.AudioPaths;
import com.meldelix.draw2.GameStartedEvent;
import com.meldelix.draw2.TutorialManagerReadyEvent;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.TurnsAdapter;
import com.meldelix.draw2.TutorialFlowRunnable;
import com.meldelix.draw2.TutorialLoginCallback;
import com.meldelix.draw2.TutorialTouchListener;

public class TurnsTutorialActivity extends com.meldelix.draw2.BaseActivity {
    /**
     * Set by the first setupTutorial call, so the list and overlay are built once even when both
     * the ready check and the ready event fire.
     */
    protected boolean initialized = false;
    public boolean flowActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tutorial_turns_activity);
        SomethingApplication.getAudioManager().playMusic(AudioPaths.LOGIN_LOOP, true);
        // Registered before the ready check, so a ready event posted after the check is received;
        // the isReady check covers an event posted before this point.
        SomethingApplication.getEventBus().register(this);

        if(SomethingApplication.getTutorialFlagStore().isReady()) {
            setupTutorial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting instead of running inline defers the runnable until after onResume and the rest
        // of the current main-thread message have finished.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new TutorialFlowRunnable(this));
    }

    @Override
    protected void onDestroy()
    {
        SomethingApplication.getEventBus().unregister(this);

        super.onDestroy();
    }

    @Override
    protected String getScreenTitle() {
        return "";
    }

    @Override
    protected void setupActionBar() {
        final View actionBarView = getLayoutInflater().inflate(R.layout.action_bar_view_logo_only, null);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headerbar_bg_repeat_no_dropshadow));
        getSupportActionBar().setCustomView(actionBarView);
        // show the custom view only
        getSupportActionBar().setDisplayOptions(16);
    }

    @com.squareup.otto.Subscribe
    public void onTutorialManagerReady(TutorialManagerReadyEvent e) {
        // Posted from the thread that cached the sample drawings; the list is set up on the UI
        // thread, where the ready check of onCreate runs too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTutorial();
            }
        });
    }

    public void setupTutorial() {
        // There is no locking here; the guard holds because both callers run on the UI thread.
        if(!initialized) {
            initialized = true;

            ListView turnListView = (ListView)this.findViewById(R.id.turn_list_view);
            TurnsAdapter adapter = new TurnsAdapter(this, SomethingApplication.getTutorialFlagStore().getTutorialTurns());
            turnListView.setAdapter(adapter);
            turnListView.setOnTouchListener(new TutorialTouchListener(this));

            // The stub is handed to the flag store, which decides what to inflate into it for this
            // tutorial key.
            final ViewStub vs = (ViewStub)findViewById(R.id.tutorial_block);

            SomethingApplication.getTutorialFlagStore().showTutorial("tutorialTurns1", vs, null);

            TutorialLoginCallback tutorialLoginCallback = new TutorialLoginCallback(this);
            // Because of the guard, one login callback is added per activity instance.
            SomethingApplication.getTutorialFlagStore().addListener(tutorialLoginCallback);
        }
    }

    @com.squareup.otto.Subscribe
    public void onGameStarted(GameStartedEvent e) {
        // The overlay is dismissed and the event logged before finish, so both happen even though
        // the activity is closing.
        SomethingApplication.getTutorialFlagStore().dismissTutorial("tutorialTurns1");
        AnalyticsTracker.getInstance().logCountSimple("flows","tutorial","2_select_match","clicked",null,null,1);
        finish();
    }
}
