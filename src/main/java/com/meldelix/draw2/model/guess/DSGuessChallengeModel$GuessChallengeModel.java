/*
 * Holds one guess challenge, with its user name, words, drawing URLs, guess type, time limit,
 * streak, asset ID and next-word flag, mapped to JSON keys through Gson's SerializedName. It also
 * holds an optional list of friends' scores and computes the average, best and worst of them. The
 * constructor leaves the friend list unset, so all three score getters return null until
 * addFriends supplies scores.
 */
package com.meldelix.draw2.model.guess;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A guess challenge together with the scores of the friends who played it.
 */

public class DSGuessChallengeModel$GuessChallengeModel {

    final DSGuessChallengeModel owner;

    @SerializedName(value = "userName")
    private final String mUserName;
    @SerializedName(value = "word")
    private final String mWord;
    @SerializedName(value = "displayWord")
    private final String mDisplayWord;
    @SerializedName(value = "drawingUrls")
    private String[] mDrawingUrls;
    @SerializedName(value = "guessType")
    private String mGuessType;
    @SerializedName(value = "timeConstraint")
    private final long mTimeConstraint;
    @SerializedName(value = "streak")
    private int mStreak;
    @SerializedName(value = "friends")
    private ArrayList<DSGuessChallengeModel.FriendScoreModel> mFriends;
    @SerializedName(value = "assetID")
    private String mAssetID;
    @SerializedName(value = "nextWordAvailable")
    private final boolean mNextWordAvailable;

    /**
     * Friends start as null rather than empty, and the score getters treat both cases the same
     * way.
     */
    protected DSGuessChallengeModel$GuessChallengeModel(DSGuessChallengeModel owner,
                                  String userName,
                                  String word,
                                  String displayWord,
                                  String[] urls,
                                  String guessType,
                                  long timeConstraint,
                                  int streak,
                                  String assetID,
                                  boolean nextWordAvailable) {
        this.owner = owner;
        mUserName = userName;
        mWord = word;
        mDisplayWord = displayWord;
        mDrawingUrls = urls;
        mGuessType = guessType;
        mTimeConstraint = timeConstraint;
        mStreak = streak;
        mFriends = null;
        mAssetID = assetID;
        mNextWordAvailable = nextWordAvailable;
    }

    protected void addFriends(List<DSGuessChallengeModel.FriendScoreModel> friends) {
        // Copies the given list, so later changes to the caller's list do not alter these scores;
        // a second call replaces the earlier friends.
        mFriends = new ArrayList<DSGuessChallengeModel.FriendScoreModel>(friends);
    }

    protected Number getAverageScore() {
        // Returns null for a missing or empty list, which also keeps the division below from
        // dividing by zero.
        if (mFriends == null || mFriends.size() == 0) {
            return null;
        }

        Double avg = 0d;
        for (DSGuessChallengeModel.FriendScoreModel friendScoreModel : mFriends) {
            // Each score is widened to double before it is summed; for example, scores 3, 4 and 8
            // add up to 15.0, which divided by 3 gives 5.0.
            avg += friendScoreModel.getScore().doubleValue();
        }

        avg = avg / mFriends.size();

        return avg;
    }

    protected Number getBestScore() {
        if (mFriends == null || mFriends.size() == 0) {
            return null;
        }

        // The best score is taken from index 0, so it is correct only when friends were added best
        // first.
        return mFriends.get(0).getScore();
    }

    protected Number getWorstScore() {
        if (mFriends == null || mFriends.size() == 0) {
            return null;
        }

        // The worst score is taken from the last index, under the same best-first ordering.
        return mFriends.get(mFriends.size() - 1).getScore();
    }
}
