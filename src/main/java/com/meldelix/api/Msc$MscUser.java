/*
 * Represents a user of one of several social networks, built by one of three static parsers, each
 * reading its own network's JSON field names into the shared public fields. Every parser then
 * fills games, network mappings and play history through Msc helper methods given the user's zid;
 * fields a parser does not read stay null.
 */
package com.meldelix.api;

import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

import java.util.List;

import org.json.JSONObject;

/**
 * Has no explicit constructor; instances come from the parsers below with all fields starting
 * null.
 */
public class Msc$MscUser {
    public String mZid;
    public String mSnid;
    public String mSnuid;
    public String mUserName;
    public String mFirstName;
    public String mLastName;
    public String mLocation;
    public String mGender;
    public String mPrivacy;
    public String mImage;
    public String mImageId;
    public String mImageSquare;
    public String mLastUpdate;
    public String mBirthday;
    public List<Msc$MscUserSnidMapping> mMapping;
    public String mImageLock;
    public String mTextLock;
    public List<Msc$MscUserPlayHistory> mPlayHistory;
    public List<Msc$MscUserPlayTime> mGames;

    /**
     * This method constructs an MscUser object from the GamesWithFriends JSON
     * response.
     */
    public static Msc$MscUser parseGWFUser(final JSONObject gwfFUser) {
        // Only ids and user name are read from GamesWithFriends data; names, image, gender and the
        // other profile fields stay null.
        Msc$MscUser userData = new Msc$MscUser();

        userData.mZid = gwfFUser.optString("zid", null);
        userData.mSnid = gwfFUser.optString("snId", null);
        // The network user id comes from the "userId" key in this format.
        userData.mSnuid = gwfFUser.optString("userId", null);
        userData.mUserName = gwfFUser.optString("username", null);

        // mZid is assigned first because each helper below is given it as an argument, even when
        // it is null.
        userData.mGames = Msc.parseUserGames(userData.mZid, gwfFUser);
        userData.mMapping = Msc.parseUserSnidMapping(userData.mZid,
                gwfFUser);
        userData.mPlayHistory = Msc.parseUserPlayHistory(userData.mZid,
                gwfFUser);

        return userData;
    }

    public static Msc$MscUser parseMeldelixUser(JSONObject zngFUser) {
        Msc$MscUser userData = new Msc$MscUser();

        userData.mZid = zngFUser.optString("zid", null);
        // The network is fixed rather than read from the JSON, and mSnuid and mImageSquare are
        // always null for this parser.
        userData.mSnid = SocialUtil.SNID.MeldelixWFN.toString();
        userData.mSnuid = null;
        userData.mUserName = zngFUser.optString("username", null);
        userData.mFirstName = zngFUser.optString("firstName", null);
        userData.mLastName = zngFUser.optString("lastName", null);
        userData.mLocation = zngFUser.optString("localtion", null);
        userData.mGender = zngFUser.optString("gender", null);
        userData.mPrivacy = zngFUser.optString("privacy", null);
        userData.mImage = zngFUser.optString("image", null);
        userData.mImageId = zngFUser.optString("imageId", null);
        userData.mImageSquare = null;
        userData.mLastUpdate = zngFUser.optString("lastUpdate", null);
        userData.mBirthday = zngFUser.optString("birthday", null);
        userData.mImageLock = zngFUser.optString("imageLock", null);
        userData.mTextLock = zngFUser.optString("textLock", null);

        userData.mGames = Msc.parseUserGames(userData.mZid, zngFUser);
        userData.mMapping = Msc.parseUserSnidMapping(userData.mZid,
                zngFUser);
        userData.mPlayHistory = Msc.parseUserPlayHistory(userData.mZid,
                zngFUser);

        return userData;
    }

    /**
     * This method constructs an MscUser object from the Facebook JSON
     * response.
     */
    public static Msc$MscUser parseFacebookFriend(final JSONObject fbFriend) {
        // User name, location, privacy, birthday and lock fields are not read here and stay null.
        Msc$MscUser userData = new Msc$MscUser();

        userData.mZid = fbFriend.optString("zid", null);
        userData.mSnid = fbFriend.optString("snId", null);
        // Facebook data names the user id "snUid" and the images "pic" and "picSquare", unlike the
        // other two formats.
        userData.mSnuid = fbFriend.optString("snUid", null);
        userData.mFirstName = fbFriend.optString("firstName", null);
        userData.mLastName = fbFriend.optString("lastName", null);
        userData.mImage = fbFriend.optString("pic", null);
        userData.mImageSquare = fbFriend.optString("picSquare", null);
        userData.mGender = fbFriend.optString("gender", null);

        userData.mGames = Msc.parseUserGames(userData.mZid, fbFriend);
        userData.mMapping = Msc.parseUserSnidMapping(userData.mZid,
                fbFriend);
        userData.mPlayHistory = Msc.parseUserPlayHistory(userData.mZid,
                fbFriend);

        return userData;
    }
}
