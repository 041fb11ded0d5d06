/*
 * Holds one queued guess task. Its expiry does not come from a fixed server time. It comes from
 * the user's lastQueuedGuess time plus this item's wait, and its completion from the user's
 * queuedGuessIndex property. Properties are fetched lazily for the user in the shared credentials
 * and then cached on the instance. Window checks reduce to hasExpired, which only applies when the
 * stored index equals this item's index.
 */
package com.meldelix.draw2.model.daily;

import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.SMHasBinaryTracks;
import com.meldelix.draw2.model.SMSerializableObject;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DSQueuedGuessVO extends SMSerializableObject implements SMHasBinaryTracks, DSDailyItem
{
    public String          word;
    public String          displayWord;
    public int             streak;
    public int             index;
    /**
     * Used both here and by DSDailyContentModel.nextQueuedGuessReady as the wait after this item
     * is completed.
     */
    public double          timeForNextGuess; // in seconds
    public Map<String,Integer> reward;
    public Map<String, Object> sponsor;
    public String          title;
    public String[]        drawingUrls;


    /**
     * Transient keeps the cached model out of serialization; it is filled on first use.
     */
    private transient SMUserPropertiesModel mPropertiesModel = null;

    public DSQueuedGuessVO()
    {
    }

    protected SMUserPropertiesModel getProperties()
    {
        if(mPropertiesModel == null)
        {
            mPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        }
        return mPropertiesModel;
    }

    @Override
    public List<String> getAssociatedBinaryTrackUrls()
    {
        return new ArrayList<String>(Arrays.asList(drawingUrls));
    }

    public double getExpireTimeInSecs()
    {
        // Truncated to whole seconds before the wait is added.
        long queuedGuessDate = (long) getProperties().getDouble("lastQueuedGuess", 0);
        // With no completion recorded, the expiry is the current server time. Otherwise,
        // completion at 1000 s with a 60 s wait gives 1060 s.
        return (queuedGuessDate == 0 ? ServerTimer.getInstance().getServerTimeSeconds() : queuedGuessDate + timeForNextGuess);
    }

    @Override
    public long expires()
    {
        // Drops any fractional second before scaling: 1060.7 s gives 1060000 ms.
        return ((long) getExpireTimeInSecs()) * 1000;
    }

    @Override
    public boolean isCompleted()
    {
        // Complete once the stored index has reached this item's index.
        return (getProperties().getInteger("queuedGuessIndex", 0) >= index);
    }

    @Override
    public boolean beginsExpiringOnStaticTimestamp()
    {
        return false;
    }

    @Override
    public boolean hasExpired()
    {
        // Only the item whose index equals the stored index can expire: with index 3 stored and an
        // expiry of 1060000 ms, it expires at server time 1060000.
        return (getProperties().getInteger("queuedGuessIndex", 0) == this.index &&
                ServerTimer.getInstance().getServerTime() >= expires());
    }

    @Override
    public boolean isTimeInBounds(long currentServerTime)
    {
        // Ignores the given time and uses the current server time through hasExpired.
        return (!hasExpired());
    }

    @Override
    public long expiresIn()
    {
        return (expires() - ServerTimer.getInstance().getServerTime());
    }

    @Override
    public String getWord()
    {
        return word;
    }
}
