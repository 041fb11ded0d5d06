/*
 * Base screen listing users from a subclass-supplied follower model. onCreate resolves the user
 * id, shows a cancelable progress indicator and asks the model to fetch user ids. When the fetch
 * completes, FetchUsersUiRunnable calls setupAdapter on the UI thread, which replaces any adapter
 * and wires row taps to profile opening. onDestroy detaches and destroys the adapter and clears
 * listView, so a late fetch callback skips setup.
 */
package com.meldelix.draw2;

import android.os.Bundle;
import android.widget.ListView;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.net.AppCredentials;

public abstract class FollowsActivity extends ActivityInstanceLimiter {
    protected ListView listView;
    protected String userId;

    protected ListLoadingAdapter adapter;

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Something_Light_WhiteBackground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.follows_activity);

        listView = (ListView) findViewById(R.id.follows_list_view);

        if (getIntent().getExtras() != null) {
            userId = getIntent().getExtras().getString("userId");
        }
        // A missing or empty userId extra falls back to the signed-in user.
        if (userId == null || userId.length() == 0) {
            userId = AppCredentials.SHARED_INSTANCE.getUserId();
        }

        // Display the progress indicator until the follows are loaded
        showProgress(null, new FollowsCancelListener(this));

        // Fetch the user ids of the followers or followees
        SMFollowerModel model = trimInstances();
        model.fetchUserIds(new FetchUsersDoneCallback(this));
    }

    protected void setupAdapter() {
        // The previous adapter is destroyed before being replaced, so setupAdapter can run more
        // than once.
        if (adapter != null) {
            adapter.destroy();
        }
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FollowsItemClickListener(this));
        adapter.notifyDataSetChanged();
    }

    protected ListLoadingAdapter createAdapter() {
        return new FollowUserListAdapter(SomethingApplication.getAppContext(), listView, trimInstances(),
                getFolloweeModel());
    }

    protected SMFolloweeModel getFolloweeModel() {
        // Always the signed-in user's followees, whichever user the screen lists.
        return SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listView.setAdapter(null);
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        // A null listView tells FetchUsersUiRunnable the screen is gone.
        listView = null;
    }

    abstract protected SMFollowerModel trimInstances();
}
