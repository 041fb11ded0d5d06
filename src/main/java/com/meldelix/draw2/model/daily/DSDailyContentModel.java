/*
 * Keeps the server-supplied lists of daily draws, daily guesses and queued guesses, and works out
 * which item is current and whether the user has finished it. State lives in the user properties
 * model as completion times in seconds, streak counters and a queued-guess index. The current item
 * is the entry with the highest list position whose start is at or before server time. It counts
 * as available when it is a different object from the entry matching the stored last-completion
 * time. The prepare methods reset a streak after a skipped period and copy it onto the item. The
 * complete methods record the time, adjust streaks, sync locally and post an event on the
 * application event bus.
 */
package com.meldelix.draw2.model.daily;

import com.meldelix.draw2.DailyDrawCompletedEvent;
import com.meldelix.draw2.DailyGuessCompletedEvent;
import com.meldelix.draw2.QueuedGuessCompletedEvent;
import com.meldelix.draw2.ServerTimer;
import com.meldelix.draw2.activity.DebugMenuActivity;
import com.meldelix.draw2.app.SomethingApplication;
import com.meldelix.draw2.model.user.SMUserPropertiesModel;
import com.meldelix.draw2.model.user.SMUserPropertyVO;
import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the daily items coming from the server.
 */
public class DSDailyContentModel
{
    private static final String LOG_TAG = DSDailyContentModel.class.getSimpleName();
    private static final boolean ENABLE_QUICK_GUESS = false;


    /**
     * Fetched lazily by getPropertiesModel; transient keeps it, like the lists below, out of
     * serialization.
     */
    private transient SMUserPropertiesModel mPropertiesModel;


    /**
     * Never null once constructed, because the constructor and setters substitute empty lists, so
     * lookups return null instead of throwing.
     */
    private transient List<DSDailyGuessVO>  mDailyGuesses = null;
    private transient List<DSDailyDrawVO>   mDailyDraws   = null;
    private transient List<DSQueuedGuessVO> mQueuedGuesses = null;


    public DSDailyContentModel()
    {
        mPropertiesModel = null;

        mDailyGuesses = new ArrayList<DSDailyGuessVO>();
        mDailyDraws = new ArrayList<DSDailyDrawVO>();
        mQueuedGuesses = new ArrayList<DSQueuedGuessVO>();
    }

    /**
     * Rebinds every later property read and write to the given user's properties.
     */
    public void updatePropertiesModelUser(String userId)
    {
        mPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(userId);
    }

    /**
     * On first use, binds to the user currently held in the shared credentials; it stays bound
     * until updatePropertiesModelUser replaces it.
     */
    protected SMUserPropertiesModel getPropertiesModel()
    {
        if(mPropertiesModel == null)
        {
            mPropertiesModel = SomethingApplication.getDataManager().getUserPropertiesModel(AppCredentials.SHARED_INSTANCE.getUserId());
        }
        return mPropertiesModel;
    }

    /**
     * A null argument becomes an empty list; otherwise the caller's list is kept by reference and
     * the getter returns that same list.
     */
    public void setDailyGuesses(List<DSDailyGuessVO> dailyGuesses)
    {
        if(dailyGuesses != null)
        {
            mDailyGuesses = dailyGuesses;
        }
        else
        {
            mDailyGuesses = new ArrayList<DSDailyGuessVO>();
        }
    }

    public List<DSDailyGuessVO> getDailyGuesses()
    {
        return mDailyGuesses;
    }

    public void setDailyDraws(List<DSDailyDrawVO> dailyDraws)
    {
        if(dailyDraws != null)
        {
            mDailyDraws = dailyDraws;
        }
        else
        {
            mDailyDraws = new ArrayList<DSDailyDrawVO>();
        }
    }

    public List<DSDailyDrawVO> getDailyDraws()
    {
        return mDailyDraws;
    }

    public void setQueuedGuesses(List<DSQueuedGuessVO> queuedGuesses)
    {
        if(queuedGuesses != null)
        {
            mQueuedGuesses = queuedGuesses;
        }
        else
        {
            mQueuedGuesses = new ArrayList<DSQueuedGuessVO>();
        }
    }

    public List<DSQueuedGuessVO> getQueuedGuesses()
    {
        return mQueuedGuesses;
    }

    /**
     * Treats the argument as a 1-based position, clamped so 0 and 1 both give the first entry: 3
     * gives list index 2, and a position past the end gives null.
     */
    protected DSQueuedGuessVO getQueuedGuessForIndex(int index)
    {
        index = Math.max(0, index-1);

        if(index < mQueuedGuesses.size())
        {
            return mQueuedGuesses.get(index);
        }
        return null;
    }

    public boolean currentDailyDrawIsAvailable()
    {
        // Stored as seconds; scaling to milliseconds puts it on the same scale as getTimestamp,
        // and it falls back to 0 when the user never finished a draw.
        long lastDailyDrawTimestamp = Math.round((getPropertiesModel().getDouble("lastDailyDraw", 0) * 1000));
        DSDailyDrawVO lastDailyDraw = dailyDrawFor(lastDailyDrawTimestamp);
        DSDailyDrawVO currentDailyDraw = currentDailyDraw();
        // Compared by identity, so the draw is available only when a different list entry covers
        // the last completion time. For example, completion at 1500 s maps to the entry starting
        // at 1000 s, and if that is also current, the result is false.
        return (currentDailyDraw != null && currentDailyDraw != lastDailyDraw);
    }

    public boolean currentDailyGuessIsAvailable()
    {
        long lastDailyGuessTimestamp = Math.round((getPropertiesModel().getDouble("lastDailyGuess", 0) * 1000));
        DSDailyGuessVO lastDailyGuess = dailyGuessFor(lastDailyGuessTimestamp);
        DSDailyGuessVO currentDailyGuess = dailyGuessFor(ServerTimer.getInstance().getServerTime());
        return (currentDailyGuess != null && currentDailyGuess != lastDailyGuess);
    }

    public boolean currentQueuedGuessIsAvailable()
    {
        // Queued (quick) guesses are disabled.
        return false;
    }

    /** Returns the currently active daily drawing. Also resets the streak if a daily was missed.
     **/
    public DSDailyDrawVO prepareCurrentDailyDraw()
    {
        // The current draw is looked up before any streak change, so a reset still applies to the
        // draw being returned.
        DSDailyDrawVO currentDailyDraw = currentDailyDraw();

        long lastDailyDrawTimestamp = Math.round((getPropertiesModel().getDouble("lastDailyDraw", 0) * 1000));
        DSDailyDrawVO lastDailyDraw = dailyDrawFor(lastDailyDrawTimestamp);

        if(currentDailyDraw != null)
        {
            if(lastDailyDraw != null)
            {
                long oneHourInMillis = (60 * 60 * 1000);
                // The streak is reset when the gap between the two starts exceeds the last draw's
                // duration plus an hour. With a one-day duration, a next-day draw (gap 86400000)
                // keeps it, but skipping a day (gap 172800000 > 90000000) resets it.
                if( (currentDailyDraw.getTimestamp() - lastDailyDraw.getTimestamp()) > (lastDailyDraw.getDuration() + oneHourInMillis) )
                {
                    getPropertiesModel().setInteger(0, "dailyDrawStreak");
                    getPropertiesModel().syncLocal();
                    // Only this reset is pushed remotely here; the completion methods below only
                    // sync locally.
                    getPropertiesModel().syncRemote(false);
                }
            }
            // Always copies the stored streak onto the item, so a caller sees the value after any
            // reset.
            currentDailyDraw.setStreak(getPropertiesModel().getInteger("dailyDrawStreak", 0));
        }

        return currentDailyDraw;
    }

    /**
     * Looks up the latest-starting entry at server time and does not check whether its duration
     * has run out.
     */
    public DSDailyDrawVO currentDailyDraw()
    {
        return (dailyDrawFor(ServerTimer.getInstance().getServerTime()));
    }

    /** Refer prepareCurrentDailyDraw **/
    public DSDailyGuessVO prepareCurrentDailyGuess()
    {
        DSDailyGuessVO currentDailyGuess = currentDailyGuess();

        long lastDailyGuessTimestamp = Math.round((getPropertiesModel().getDouble("lastDailyGuess", 0) * 1000));
        DSDailyGuessVO lastDailyGuess = dailyGuessFor(lastDailyGuessTimestamp);


        if(currentDailyGuess != null)
        {
            if (lastDailyGuess != null)
            {
                long oneHourInMillis = (60 * 60 * 1000);
                // Same skipped-period rule as for draws, applied to the guess streak and
                // lastDailyGuess.
                if( (currentDailyGuess.getTimestamp() - lastDailyGuess.getTimestamp()) > (lastDailyGuess.getDuration() + oneHourInMillis) )
                {
                    getPropertiesModel().setInteger(0, "dailyGuessStreak");
                    getPropertiesModel().syncLocal();
                    getPropertiesModel().syncRemote(false);
                }
            }
            currentDailyGuess.setStreak(getPropertiesModel().getInteger("dailyGuessStreak", 0));
        }

        return currentDailyGuess;
    }

    public DSDailyGuessVO currentDailyGuess()
    {
        return (dailyGuessFor(ServerTimer.getInstance().getServerTime()));
    }

    public DSQueuedGuessVO prepareCurrentQueuedGuess()
    {
        return (currentQueuedGuess());
    }

    public DSQueuedGuessVO currentQueuedGuess()
    {
        // Returns null whenever the availability check reports false, whatever the stored index.
        if(!currentQueuedGuessIsAvailable())
            return null;
        // The +1 cancels the -1 in getQueuedGuessForIndex, so a stored index k selects list entry
        // k: 0 gives the first entry, 2 the third.
        return getQueuedGuessForIndex(getPropertiesModel().getInteger("queuedGuessIndex", 0)+1);
    }

    public long lastQueuedGuessCompleted()
    {
        // The cast runs before the multiplication, so fractional seconds are dropped: 1700.9 s
        // gives 1700000 ms.
        return ((long)getPropertiesModel().getDouble("lastQueuedGuess", 0) * 1000);
    }

    public DSQueuedGuessVO lastQueuedGuessed()
    {
        // Without the +1, a stored index k selects entry k-1, the one finished last; both 0 and 1
        // give the first entry.
        return getQueuedGuessForIndex(getPropertiesModel().getInteger("queuedGuessIndex", 0));
    }

    /** Date since epoch in milliseconds **/
    public long nextQueuedGuessReady()
    {
        long lastQueueGuessCompleted = lastQueuedGuessCompleted();
        // No queued guess has been completed yet, so the next one is ready at once.
        if(lastQueueGuessCompleted == 0)
            return ServerTimer.getInstance().getServerTime();

        DSQueuedGuessVO lastQueuedGuess = lastQueuedGuessed();
        double timeBetweenNextGuess = (lastQueuedGuess != null) ? lastQueuedGuess.timeForNextGuess : 0;

        // The wait is truncated to whole seconds: completion at 1000 s with a 30.5 s wait gives
        // 1030000 ms.
        return (lastQueueGuessCompleted + ((long)timeBetweenNextGuess * 1000));
    }

    public long nextQueuedQuessReadySinceNow()
    {
        // Negative once the ready time has passed.
        return nextQueuedGuessReady() - ServerTimer.getInstance().getServerTime();
    }


    /* Streak increments if current guess is guessed right */
    public void completeDailyGuess(boolean correctGuess)
    {
        // After lastDailyGuess is set, the current guess matches the last one, so a second call
        // for the same guess does nothing.
        if(currentDailyGuessIsAvailable())
        {
            // Only this property is needed to determine the completed status.
            getPropertiesModel().setDouble(ServerTimer.getInstance().getServerTimeSeconds(), "lastDailyGuess");

            if(correctGuess)
            {
                // A right answer adds one to the streak and a wrong one sets it back to 0. Neither
                // change is synced remotely here.
                getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("dailyGuessStreak", 1));
            }
            else
            {
                getPropertiesModel().setProperty(SMUserPropertyVO.propertyWithKey("dailyGuessStreak", 0));
            }
            getPropertiesModel().syncLocal();

            // Posted only after the properties are stored locally.
            SomethingApplication.getEventBus().post(new DailyGuessCompletedEvent(this));
        }
    }

    /* Streak always increments if current draw is completed */
    public void completeDailyDraw()
    {
        // The same guard as for guesses makes a repeat call for the same draw a no-op; a draw
        // always adds one to the streak.
        if(currentDailyDrawIsAvailable())
        {
            // Only this property is needed to determine the completed status.
            getPropertiesModel().setDouble(ServerTimer.getInstance().getServerTimeSeconds(), "lastDailyDraw");

            getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("dailyDrawStreak", 1));
            getPropertiesModel().syncLocal();

            SomethingApplication.getEventBus().post(new DailyDrawCompletedEvent(this));
        }
    }

    /* Streak increments if current quicktask is guessed right */
    public void completeQueuedGuess(boolean correctGuess)
    {
        if(currentQueuedGuessIsAvailable())
        {
            getPropertiesModel().setDouble(ServerTimer.getInstance().getServerTimeSeconds(), "lastQueuedGuess");
            // Advancing the index makes currentQueuedGuess point at the next list entry, while the
            // stored time starts the wait computed by nextQueuedGuessReady.
            getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("queuedGuessIndex", 1));

            if(correctGuess)
            {
                getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("queuedGuessStreak", 1));
            }
            else
            {
                getPropertiesModel().setInteger(0, "queuedGuessStreak");
            }
            getPropertiesModel().syncLocal();
            SomethingApplication.getEventBus().post(new QueuedGuessCompletedEvent(this));
        }
    }

    public void uncompleteDailyDraw()
    {
        // Acts only with the debug flag set and when the current draw is already done. Zeroing the
        // completion time makes it available again unless some entry starts at or before time 0.
        if(DebugMenuActivity.debugEnabled && currentDailyDrawIsAvailable() == false)
        {
            getPropertiesModel().setDouble(0, "lastDailyDraw");
            // The -1 default skips the decrement when no streak is stored, and the > 0 check keeps
            // the streak from going below zero.
            if (getPropertiesModel().getInteger("dailyDrawStreak", -1) > 0) {
                getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("dailyDrawStreak", -1));
            }
            getPropertiesModel().syncLocal();

        }
    }

    public void uncompleteDailyGuess() {
        // Debug-only undo for the guess, following the same rules as uncompleteDailyDraw.
        if (DebugMenuActivity.debugEnabled && currentDailyGuessIsAvailable() == false)
        {
            getPropertiesModel().setDouble(0, "lastDailyGuess");
            if (getPropertiesModel().getInteger("dailyGuessStreak", -1) > 0)
            {
                getPropertiesModel().incrementProperty(SMUserPropertyVO.propertyWithKey("dailyGuessStreak", -1));
            }
            getPropertiesModel().syncLocal();
        }
    }

    /**
     * Clears every completion marker and the queued index but keeps all streaks; no sync call is
     * made here.
     */
    public void resetDailyDrawGuess() {
        getPropertiesModel().setDouble(0, "lastDailyDraw");
        getPropertiesModel().setDouble(0, "lastDailyGuess");
        getPropertiesModel().setDouble(0, "lastQueuedGuess");
        getPropertiesModel().setInteger(0, "queuedGuessIndex");
    }

    /**
     * Scans from the end and returns the first entry whose start is at or before the given time,
     * or null if none qualifies. Only start times are checked, not durations.
     */
    private DSDailyDrawVO dailyDrawFor(long currentTime)
    {
        DSDailyDrawVO currentDraw = null;
        for(int i=mDailyDraws.size()-1; i>=0; --i)
        {
            currentDraw = mDailyDraws.get(i);
            if(currentTime >= currentDraw.getTimestamp())
            {
                return currentDraw;
            }
        }
        return null;
    }

    /**
     * Same backward scan as dailyDrawFor, over the guess list.
     */
    private DSDailyGuessVO dailyGuessFor(long currentTime)
    {
        DSDailyGuessVO currentGuess = null;
        for(int i=mDailyGuesses.size()-1; i>=0; --i)
        {
            currentGuess = mDailyGuesses.get(i);
            if(currentTime >= currentGuess.getTimestamp())
            {
                return currentGuess;
            }
        }
        return null;
    }
}
