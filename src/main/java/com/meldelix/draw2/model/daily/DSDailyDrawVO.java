/*
 * Holds one daily drawing task, with its word, body text, sponsor data and a time window. The
 * server sends the window's start and length in seconds, and the getters turn them into
 * milliseconds so they match server time. Window checks, expiry and completion are all computed
 * from that window, and completion also reads the current user's lastDailyDraw property. The
 * streak is not computed here; it is whatever DSDailyContentModel last copied onto the item.
 */
package com.meldelix.draw2.model.daily;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMSerializableObject;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.Locale;
import java.util.Map;

public class DSDailyDrawVO extends SMSerializableObject implements DSDailyItem
{
    private static String LOG_TAG = PersistentVO.class.getSimpleName();


    @SerializedName("timestamp")
    private long mTimestamp;

    @SerializedName("duration")
    private long mDuration;

    @SerializedName("word")
    private String mWord;

    @SerializedName("streak")
    private int mStreak;

    @SerializedName("body")
    private String mBody;

    @SerializedName("sponsor")
    private Map<String, Object> mSponsor;

    public DSDailyDrawVO()
    {

    }

    public void setWord(String word)
    {
        mWord = word;
    }

    @Override
    public String getWord()
    {
        return mWord;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public String getBody()
    {
        return mBody;
    }

    public void setSponsor(Map<String, Object> sponsor)
    {
        mSponsor = sponsor;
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

    public void setStreak(int streak)
    {
        mStreak = streak;
    }

    public int getStreak()
    {
        return mStreak;
    }

    @Override
    public boolean isTimeInBounds(long currentServerTime)
    {
        // Both ends are inclusive: a start of 100 s with a duration of 60 s accepts 100000 to
        // 160000 ms.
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
        // Reads the properties of whichever user the shared credentials name at call time, not a
        // cached model.
        SMUserPropertiesModel sessionModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        long lastDailyDrawTime = Math.round((sessionModel.getDouble("lastDailyDraw", 0) * 1000));
        // Any completion at or after this draw's start counts, so finishing a later draw also
        // marks this one complete.
        return (lastDailyDrawTime >= getTimestamp());
    }

    @Override
    public boolean beginsExpiringOnStaticTimestamp()
    {
        return true;
    }

    @Override
    public boolean hasExpired()
    {
        // Strictly greater, so at exactly expires() the draw is still in bounds and not yet
        // expired.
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
        // Prints the converted millisecond values, not the raw seconds.
        return String.format(Locale.ENGLISH, "{ timestamp=%d, duration=%d, word=%s, streak=%d }", getTimestamp(), getDuration(), getWord(), getStreak());
    }
}
