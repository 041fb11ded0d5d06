/*
 * Covers the social calls. Each test makes one call and checks either the callback value or what
 * StandInServer stored. Some tests write the server's store directly to act as the other player,
 * so the following read call has data to return. A second user comes from otherPlayer(), which
 * registers another device. mZid stays the user logged in by setUp.
 */
package com.meldelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.api.util.AuthTokenInfo;
import com.meldelix.core.net.CoreTestSupport;
import com.meldelix.core.net.CoreTestSupport.Result;
import com.meldelix.core.util.Friend;
import com.meldelix.core.util.SocialUtil.SNID;
import com.meldelix.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The social calls: friends, neighbors, match, identities, profiles, msc, zids, externalSn, requests, conversation. */
@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

    private Context mApp;
    private String mZid;

    @Before
    public void setUp() {
        mApp = CoreTestSupport.start();
        mZid = CoreTestSupport.anonymousLogin(mApp);
    }

    /** Another player's zid: a second device registered on the server. */
    private String otherPlayer() {
        // A second device registration yields a different zid to act as the other player in
        // friend, neighbor and request calls.
        Result<AuthTokenInfo> registered = new Result<AuthTokenInfo>();
        Auth.getSharedInstance(mApp).registerDevice(SNID.Anonymous, "other", registered);
        return registered.get().getZid();
    }

    /**
     * Collects each friend's zid in list order, so index 0 matches the first friend returned.
     */
    private static List<String> zids(List<Friend> friends) {
        List<String> zids = new ArrayList<String>();
        for (Friend friend : friends) {
            zids.add(friend.mZid);
        }
        return zids;
    }

    @Test
    public void friendsAddAsksTheOtherPlayerAndGetListReadsTheFriends() throws Exception {
        String other = otherPlayer();
        Result<Map<String, Boolean>> added = new Result<Map<String, Boolean>>();
        // The zids to invite go in a JSON array, and the answer maps each zid to whether its
        // invitation went through.
        Friends.getSharedInstance(mApp).add(SNID.Anonymous, mZid, new JSONArray().put(other), added);
        assertEquals(Boolean.TRUE, added.get().get(other));
        // The invitation must wait on the other player's pending list, stored under
        // "dapi/friendsPending/<other>", and name the inviting user.
        assertTrue(String.valueOf(StandInServer.get("dapi/friendsPending/" + other)).contains(mZid));

        // The other player confirmed.
        StandInServer.put("dapi/friends/" + mZid, new JSONArray().put(other));
        Result<ArrayList<Friend>> list = new Result<ArrayList<Friend>>();
        Friends.getSharedInstance(mApp).getList(SNID.Anonymous, list);
        // Only the first friend is checked, since the list was written with exactly one zid.
        assertEquals(other, list.get().get(0).mZid);
    }

    @Test
    public void neighborsAreAddedThenListed() throws Exception {
        String other = otherPlayer();
        Result<ArrayList<Friend>> added = new Result<ArrayList<Friend>>();
        Neighbors.getSharedInstance(mApp).add(SNID.Anonymous, new JSONArray().put(other), added);
        // add answers with the added players as Friend objects, so the first must be the other
        // player.
        assertEquals(other, added.get().get(0).mZid);

        // The neighbor list is written directly, so the read below does not depend on what add
        // stored.
        StandInServer.put("dapi/neighbors/" + mZid, new JSONArray().put(other));
        Result<ArrayList<Friend>> list = new Result<ArrayList<Friend>>();
        Neighbors.getSharedInstance(mApp).get(SNID.Anonymous, false, list);
        assertEquals(other, list.get().get(0).mZid);
    }

    @Test
    public void matchOptInIsSetThenRead() {
        // Match takes its network id statically, so it is set before the calls.
        Match.setSnid(SNID.Anonymous);
        Result<JSONObject> set = new Result<JSONObject>();
        Match.getSharedInstance(mApp).setOptedIn(true, set);
        // get() is used here only to wait and to fail on an error.
        set.get();

        Result<String> read = new Result<String>();
        Match.getSharedInstance(mApp).isOptedIn(mZid, CoreTestSupport.APP_ID, read);
        // The opt-in state comes back as the string "true", not as a boolean.
        assertEquals("true", read.get());
    }

    @Test
    public void identitiesAreAssociatedThenRead() throws Exception {
        Result<List<Identities.Identity>> associated = new Result<List<Identities.Identity>>();
        Identities.getSharedInstance(mApp).associate(SNID.Anonymous, mZid,
                new JSONObject().put("snid", "1").put("uid", "fb-77"), associated);
        assertNotNull(associated.get());

        Result<Identities.GetIdentityResponse> read = new Result<Identities.GetIdentityResponse>();
        Identities.getSharedInstance(mApp).get(SNID.Anonymous, new JSONArray().put(mZid), new JSONArray().put("1"), read);
        // The answer is keyed by zid and holds a list per zid; the first entry's getZid() must
        // return the uid that was associated, and getSnid() the network id.
        assertEquals("fb-77", read.get().get(mZid).get(0).getZid());
        assertEquals("1", read.get().get(mZid).get(0).getSnid());
    }

    @Test
    public void profileIsSetThenRead() throws Exception {
        Result<Boolean> set = new Result<Boolean>();
        Profiles.getSharedInstance(mApp).set(SNID.Anonymous, mZid, new JSONObject().put("firstName", "Ada"), set);
        assertTrue(set.get());

        Result<Profiles.GetProfileResponse> read = new Result<Profiles.GetProfileResponse>();
        // Profiles are asked for by a JSON array of zids; the answer is keyed by zid.
        Profiles.getSharedInstance(mApp).get(SNID.Anonymous, new JSONArray().put(mZid), null, read);
        assertEquals("Ada", read.get().get(mZid).getFirstName());
    }

    @Test
    public void mscReadsTheUsersExperimentVariants() {
        Result<List<Msc$MscExperiment>> read = new Result<List<Msc$MscExperiment>>();
        // The experiment names are passed as JSON array text, not as a Java list.
        Msc.getSharedInstance(mApp).getExperimentsForUser(CoreTestSupport.APP_ID, "[\"exp_board\"]", read);
        Msc$MscExperiment experiment = read.get().get(0);
        assertEquals("exp_board", experiment.experimentName);
        // The variant arrives as a string, so the server's stored value is turned into text with
        // String.valueOf before the comparison.
        assertEquals(String.valueOf(StandInServer.get("dapi/experiment/" + mZid + "/exp_board")), experiment.variant);
    }

    @Test
    public void zidsMapsNetworkUidsToZids() {
        Result<ArrayList<Friend>> mapped = new Result<ArrayList<Friend>>();
        // Zids is obtained per app id; the uids to map go in a JSON array.
        Zids.getSharedInstance(mApp, CoreTestSupport.APP_ID).map(SNID.Facebook, new JSONArray().put("fb-1001"), mapped);
        Friend friend = mapped.get().get(0);
        assertEquals("fb-1001", friend.mSNUID);
        // The zid returned must be the one StandInServer holds in its uid index for that uid.
        assertEquals(friend.mZid, StandInServer.get("dapi/index/uid/1/fb-1001"));
    }

    @Test
    public void externalSnReadsUserInfo() {
        Result<ArrayList<Friend>> info = new Result<ArrayList<Friend>>();
        // The two arrays are separate: the users to look up, and the fields to fetch for each.
        ExternalSn.getSharedInstance(mApp).getUserInfoList(SNID.Anonymous, new String[] {mZid},
                new String[] {ExternalSn.FIELD_ZID, ExternalSn.FIELD_FIRST_NAME}, info);
        assertEquals(mZid, zids(info.get()).get(0));
    }

    @Test
    public void requestIsSentToTheOtherPlayer() {
        String other = otherPlayer();
        Result<JSONObject> sent = new Result<JSONObject>();
        Requests.getSharedInstance(mApp).sendRequest(SNID.Anonymous, new JSONArray().put(other),
                Requests.RequestType.gift, "a gift", null, sent);
        assertNotNull(sent.get());
        // String.valueOf turns a missing entry into "null", so the contains checks fail with a
        // message instead of throwing.
        String kept = String.valueOf(StandInServer.get("dapi/requests/" + other));
        assertTrue(kept, kept.contains("a gift") && kept.contains(mZid));
    }

    @Test
    public void conversationMessageIsPostedAtOnce() throws Exception {
        Conversation.setSnid(SNID.Anonymous);
        Result<JSONObject> created = new Result<JSONObject>();
        Conversation.getSharedInstance(mApp).create(new JSONObject(), created);
        // create answers with an object keyed by the new conversation's id, so the first key is
        // that id.
        String id = created.get().keys().next();

        Result<JSONObject> posted = new Result<JSONObject>();
        Conversation.getSharedInstance(mApp).message(id, "hello", null, posted);
        // The posted message must be in the answer itself, which shows the call was sent and
        // answered at once.
        assertTrue(posted.get().toString().contains("hello"));
    }
}
