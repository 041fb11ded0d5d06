/*
 * Holds one daily guessing task: the word to guess, the word shown to the user, a title, sponsor
 * data, reward values and the URLs of the drawings to show. The server sends start and duration in
 * seconds, and the getters turn them into milliseconds for comparison with server time. Window,
 * expiry and completion checks follow the same rules as the daily drawing item. Completion reads
 * the current user's lastDailyGuess property. The drawing URLs are also exposed as binary tracks
 * through the SMHasBinaryTracks interface.
 */
package com.meldelix.draw2.model.daily;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.SMHasBinaryTracks;
import com.meldelix.draw2.model.SMSerializableObject;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DSDailyGuessVO extends SMSerializableObject implements SMHasBinaryTracks, DSDailyItem
{
    private static final String LOG_TAG = DSDailyGuessVO.class.getSimpleName();


    @SerializedName("timestamp")
    private long mTimestamp;

    @SerializedName("duration")
    private long mDuration;

    @SerializedName("word")
    private String mWord;

    @SerializedName("displayWord")
    private String mDisplayWord;

    @SerializedName("streak")
    private int mStreak;

    @SerializedName("rewards")
    private List<Integer> mRewards;

    @SerializedName("sponsor")
    private Map<String, Object> mSponsor;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("drawingUrls")
    private String[] mDrawingUrls;




    public DSDailyGuessVO()
    {
    }

    /**
     * Returns the array as stored, not a copy.
     */
    public String[] getDrawingUrls()
    {
        return mDrawingUrls;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public Map<String, Object> getSponsor()
    {
        return mSponsor;
    }

    public long getTimestamp()
    {
        return mTimestamp * 1000; // server sends seconds; converted to millis.
    }

    public long getDuration()
    {
        return mDuration * 1000; // server sends seconds; converted to millis.
    }

    public void setRewards(List<Integer> rewards)
    {
        mRewards = rewards;
    }

    public List<Integer> getRewards()
    {
        return mRewards;
    }

    public void setStreak(int streak)
    {
        mStreak = streak;
    }

    public int getStreak()
    {
        return mStreak;
    }

    @Override
    public String getWord()
    {
        return mWord;
    }

    public String getDisplayWord()
    {
        return mDisplayWord;
    }

    @Override
    public boolean isTimeInBounds(long currentServerTime)
    {
        // Inclusive on both ends, like the daily drawing item.
        long startDate = getTimestamp();
        long endDate = expires();
        return (currentServerTime >= startDate && currentServerTime <= endDate);
    }

    @Override
    public long expires()
    {
        return getTimestamp() + getDuration();
    }

    @Override
    public boolean isCompleted()
    {
        // The user is resolved from the shared credentials on every call.
        SMUserPropertiesModel sessionModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        long lastDailyGuessTime = Math.round((sessionModel.getDouble("lastDailyGuess", 0) * 1000));
        // True once any guess was completed at or after this item's start time.
        return (lastDailyGuessTime >= getTimestamp());
    }

    /// SMHasBinaryTracks
    @Override
    public List<String> getAssociatedBinaryTrackUrls()
    {
        // Wraps the URLs in a new ArrayList, so callers can change the list without touching the
        // array.
        return new ArrayList<String>(Arrays.asList(mDrawingUrls));
    }


    @Override
    public boolean beginsExpiringOnStaticTimestamp()
    {
        return true;
    }

    @Override
    public boolean hasExpired()
    {
        // Expired only strictly after expires(), so at exactly that instant it is still in bounds.
        return (ServerTimer.getInstance().getServerTime() > expires());
    }

    @Override
    public long expiresIn()
    {
        // Milliseconds left; negative once expired.
        return (expires() - ServerTimer.getInstance().getServerTime());
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "{ timestamp=%d, duration=%d, title=%s, word=%s, streak=%d }", getTimestamp(), getDuration(), getTitle(), getWord(), getStreak());
    }
}
