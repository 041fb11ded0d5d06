/*
 * Holds a ranked list of suggested friends: fromJSON reads the "order" array of user ids and the
 * "friends" object keyed by those ids, parsing each friend with the parser that matches its snId.
 * The ordering gives the sequence and the map gives each user.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Msc$MscSuggestedFriends {
    // mUserIdOrdering is a sequence of user IDs. A user ID is a key into
    // mFriendsMap. The order of the IDs define the ordering of suggested
    // friends.
    public List<String> mUserIdOrdering = null;

    // mFriendsMap maps a userId into a suggested friend.
    public Map<String, Msc$MscUser> mFriendsMap = null;

    public Msc$MscSuggestedFriends(final List<String> userIdOrdering,
            final Map<String, Msc$MscUser> friendsMap) {
        mUserIdOrdering = userIdOrdering;
        mFriendsMap = friendsMap;
    }

    public boolean isEmpty() {
        // Looks only at the map, so a reply whose ordering lists ids but whose friends all went
        // unparsed still counts as empty.
        return mFriendsMap == null || mFriendsMap.isEmpty();
    }

    public static Msc$MscSuggestedFriends fromJSON(JSONObject root) {
        List<String> ordering = Msc.toList(root.optJSONArray("order"));

        JSONObject friends = root.optJSONObject("friends");
        // Sized to the number of friend entries, which is an upper bound since some may be skipped
        // below.
        HashMap<String, Msc$MscUser> friendUserMap =
                new HashMap<String, Msc$MscUser>(friends.length());
        Iterator<?> keys = friends.keys();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            JSONObject datum = friends.optJSONObject(key);
            String snid = datum.optString("snId", null);

            Msc$MscUser newUser = null;
            // A friend whose snId is absent or matches none of the three networks is left out of
            // the map, while its id can remain in the ordering.
            if (SocialUtil.SNID.Facebook.toString().equals(snid)) {
                newUser = Msc$MscUser.parseFacebookFriend(datum);
                friendUserMap.put(key, newUser);
            } else if (SocialUtil.SNID.GamesWithFriends.toString().equals(snid)) {
                newUser = Msc$MscUser.parseGWFUser(datum);
                friendUserMap.put(key, newUser);

            } else if (SocialUtil.SNID.MeldelixWFN.toString().equals(snid)) {
                newUser = Msc$MscUser.parseMeldelixUser(datum);
                friendUserMap.put(key, newUser);
            }
        }

        return new Msc$MscSuggestedFriends(ordering, friendUserMap);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append('{');
        sb.append("mUserIdOrdering=").append(mUserIdOrdering).append(',');
        sb.append("mFriendsMap=").append(mFriendsMap).append(',');
        sb.append('}');

        return sb.toString();
    }
}
