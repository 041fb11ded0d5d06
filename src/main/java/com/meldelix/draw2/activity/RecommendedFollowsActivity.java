/*
 * Shows the signed-in user a list of suggested accounts to follow, and decides whether that
 * suggestion is due. onCreate loads the user's follower and followee models before setContentView
 * and initViews, because initViews passes both models to the list adapter. initViews then attaches
 * an item click listener and posts a refresh task to the list. shouldRecommendFollows is static
 * and reads only cached user data, so callers can use it without an instance.
 */
package com.meldelix.draw2.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.meldelix.draw2.BaseActivity;
import com.meldelix.draw2.LanguageManager;
import com.meldelix.draw2.RecommendedUserClickListener;
import com.meldelix.draw2.RecommendedUserListAdapter;
import com.meldelix.draw2.RefreshFollowsTask;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.googleplay.free.R;
import com.meldelix.draw2.model.user.SMFolloweeModel;
import com.meldelix.draw2.model.user.SMFollowerModel;
import com.meldelix.draw2.model.user.SMUserVO;
import com.meldelix.draw2.net.AppCredentials;

public class RecommendedFollowsActivity extends BaseActivity {
    public RecommendedUserListAdapter adapter;

    protected SMFolloweeModel followeeModel;
    protected SMFollowerModel followerModel;
    protected ListView listView;

    @Override
    protected String getScreenTitle() {
        return LanguageManager.getInstance().getStringById(R.string.package_account, R.string.key_account_recommended_follows);
    }

    @Override
    protected int getThemeResource() {
        return R.style.Theme_Something_Light_WhiteBackground;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both models must be loaded before initViews runs, or the adapter would be built with
        // null models.
        String userId = AppCredentials.SHARED_INSTANCE.getUserId();
        this.followerModel = SomethingApplication.getDataManager().getFollowerModel(userId);
        this.followeeModel = SomethingApplication.getDataManager().getFolloweeModel(userId);

        setContentView(getLayoutResId());

        initViews();
    }

    /**
     * Subclasses may return another layout, but it must still contain follows_list_view, because
     * initViews casts that view to ListView.
     */
    protected int getLayoutResId() {
        return R.layout.follows_activity;
    }

    protected void initViews() {
        this.listView = (ListView) findViewById(R.id.follows_list_view);
        this.adapter = new RecommendedUserListAdapter(SomethingApplication.getAppContext(), this.listView, this.followerModel, this.followeeModel);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new RecommendedUserClickListener(this));
        // Posting defers the refresh to a later pass of the UI thread, after onCreate has
        // returned, instead of running it during setup.
        this.listView.post(new RefreshFollowsTask(this));
    }

    /**
     * Returns false when the current user is not cached. Otherwise the follow target grows with
     * account age: below 345600000 it is 10, below 777600000 (2.25x) it is 15, below 1209600000
     * (3.5x) it is 25, and beyond that 35. For example, an age of 800000000 falls in the 25 tier,
     * so this returns true only while the user follows fewer than 25 ids.
     */
    public static boolean shouldRecommendFollows() {
        SMUserVO coreUser = SomethingApplication.getDataManager().getUserCacheModel().getCachedUser(AppCredentials.SHARED_INSTANCE.getUserId());
        if (coreUser != null) {
            boolean b = false;
            int recommendFollows = 0;
            long minimum = 345600000;

            long timeSinceCreation = coreUser.getTimeSinceCreation();

            if (timeSinceCreation < minimum) {
                recommendFollows = 10;
            } else if (timeSinceCreation < minimum * 2.25) {
                recommendFollows = 15;
            } else if (timeSinceCreation < minimum * 3.5) {
                recommendFollows = 25;
            } else {
                recommendFollows = 35;
            }

            // The comparison is strict, so reaching the target exactly stops the recommendation.
            b = SomethingApplication.getDataManager().getFolloweeModel(AppCredentials.SHARED_INSTANCE.getUserId()).getIdCount() < recommendFollows;

            return b;
        }

        return false;
    }
}
