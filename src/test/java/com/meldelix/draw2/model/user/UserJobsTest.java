package com.meldelix.draw2.model.user;

import static com.meldelix.draw2.model.DataJobSupport.await;
import static com.meldelix.draw2.model.DataJobSupport.login;
import static com.meldelix.draw2.model.DataJobSupport.models;
import static com.meldelix.draw2.model.DataJobSupport.newUserId;
import static com.meldelix.draw2.model.DataJobSupport.seedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.event.service.SMServiceEventMassFollowUsers;
import com.meldelix.draw2.model.DataJobSupport;
import com.meldelix.standin.StandInServer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user cache, profiles, followers and followees, through the app's models against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void userCacheFetchesProfilesAndSendsProfileChanges() throws Exception {
        String me = login("ann");
        String other = newUserId("bob");
        seedUser(other, "bobby");
        SMUserCacheModel cache = models().getUserCacheModel();
        AtomicReference<SMUserVO> found = new AtomicReference<SMUserVO>();
        // Fetches the profile asynchronously; the cache keeps it, as the next assertion shows.
        cache.getUser(other, found::set);
        await("the profile", () -> found.get() != null);
        assertEquals("bobby", found.get().getUsername());
        assertEquals("bobby", cache.getCachedUser(other).getUsername());

        AtomicReference<SMUserVO> mine = new AtomicReference<SMUserVO>();
        // This user's profile is loaded first, so the cache holds the current user before the
        // update is sent.
        cache.getUser(me, mine::set);
        await("my profile", () -> mine.get() != null);
        cache.updateCurrentUserWithMapData(Collections.<String, Object>singletonMap("bio", "I draw cats"));
        await("the bio on the server", () -> "I draw cats".equals(((JSONObject) StandInServer.get("users/" + me)).optString("bio")));
    }

    @Test
    public void followeesAndFollowersComeFromTheFeedService() throws Exception {
        String me = login("cid");
        String bob = newUserId("bob");
        String carol = newUserId("carol");
        StandInServer.put("follow/" + carol, new JSONArray().put(me));
        SMFolloweeModel followees = models().getFolloweeModel(me);
        followees.followUser(bob);
        // String.valueOf yields "null" while no follow record exists, so the check stays false
        // instead of throwing.
        await("the follow on the server", () -> String.valueOf(StandInServer.get("follow/" + me)).contains(bob));

        AtomicBoolean following = new AtomicBoolean();
        AtomicBoolean answered = new AtomicBoolean();
        followees.isFollowing(bob, value -> {
            following.set(value);
            answered.set(true);
        });
        await("the is-following answer", answered::get);
        assertTrue(following.get());

        SMFollowerModel followers = models().getFollowerModel(me);
        AtomicBoolean fetched = new AtomicBoolean();
        // The follower ids are read from carol's follow record, seeded above.
        followers.fetchUserIds(() -> fetched.set(true));
        await("my followers", fetched::get);
        assertTrue(followers.containsItemByKey(carol));

        AtomicBoolean counted = new AtomicBoolean();
        SMFollowerModel.setCounts(me, () -> counted.set(true));
        await("the follow counts", counted::get);
        // One followee (bob) and one follower (carol).
        assertEquals(1, followees.getIdCount());
        assertEquals(1, followers.getIdCount());

        followees.unfollowUser(bob);
        await("the unfollow on the server", () -> !String.valueOf(StandInServer.get("follow/" + me)).contains(bob));
        // The unfollow also clears the cached follow.
        assertFalse(followees.isFollowingCached(bob));
    }

    @Test
    public void aMassFollowChangesOnlyTheFollowingUsersList() throws Exception {
        String me = login("dee");
        String eve = newUserId("eve");
        String bob = newUserId("bob");
        // Eve's list is held too, as her profile holds it.
        SMFolloweeModel evesFollowees = models().getFolloweeModel(eve);
        // Only this user's model sends the mass follow below.
        SMFolloweeModel mine = models().getFolloweeModel(me);
        // Registered after the models, so it hears the server's answer after them.
        AtomicBoolean answered = new AtomicBoolean();
        // The event bus calls methods marked with @Subscribe for events of the parameter's type.
        Object listener = new Object() {
            @Subscribe
            public void onMassFollow(SMServiceEventMassFollowUsers e) {
                answered.set(true);
            }
        };
        SomethingApplication.getEventBus().register(listener);
        mine.massFollowUsers(new ArrayList<String>(Arrays.asList(bob)));
        await("the server's answer", answered::get);
        // Unregistered after the wait so the listener does not outlive the test on the app-wide
        // bus.
        SomethingApplication.getEventBus().unregister(listener);

        assertTrue(mine.isFollowingCached(bob));
        // The other user's list stays unchanged by this user's mass follow.
        assertFalse(evesFollowees.isFollowingCached(bob));
    }
}
