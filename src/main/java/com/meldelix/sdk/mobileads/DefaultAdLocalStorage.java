/*
 * Stores ad events in a ZMobileAdsDatabase and tracks which of them are pending. Each database
 * method opens the database, does one operation, marks the transaction successful only on the
 * expected result, and closes it in a finally block. All of this runs under one lock, so calls
 * from different threads do not interleave. Start creates the database once and clears the pending
 * flag on every stored event.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.zap.model.AdEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DefaultAdLocalStorage implements AdLocalStorage
{
	private ZMobileAdsDatabase mDb;
	private final Object mSynchLock = new Object();

	public void start(Context context, AdsDelegate delegate)
	{
		if (this.mDb == null)
		{
			this.mDb = new ZMobileAdsDatabase(context);
		}
		resetAllEvents();
	}

	public void destroy()
	{
		this.mDb = null;
	}

	public void setAdsDelegate(AdsDelegate delegate)
	{
	}

	public void addEvent(AdEvent event)
	{
		// Only events without an id are inserted, so a stored event is not inserted again. The id
		// is set, and the transaction marked successful, only when the insert does not return -1.
		if (event != null && event.getId() == null)
		{
			synchronized (this.mSynchLock)
			{
				try
				{
					this.mDb.open();
					long id = this.mDb.insertEvent(event);
					if (id != -1)
					{
						event.setId(id);
						this.mDb.setTransactionSuccessful();
					}
				}
				finally
				{
					this.mDb.close();
				}
			}
		}
	}

	public void deleteEvents(List<AdEvent> events)
	{
		synchronized (this.mSynchLock)
		{
			try
			{
				this.mDb.open();
				int deleted = this.mDb.deletePendingEvents(events);
				// Marked successful only when the count removed equals the number of events given;
				// a partial delete is not marked.
				if (deleted == events.size())
				{
					this.mDb.setTransactionSuccessful();
				}
			}
			finally
			{
				this.mDb.close();
			}
		}
	}

	public List<AdEvent> getNonPendingEvents()
	{
		List<AdEvent> allNonPendingEvents;
		synchronized (this.mSynchLock)
		{
			try
			{
				this.mDb.open();
				allNonPendingEvents = this.mDb.getAllNonPendingEvents();
				this.mDb.setTransactionSuccessful();
			}
			finally
			{
				this.mDb.close();
			}
		}
		return allNonPendingEvents;
	}

	public void setEventsPending(List<AdEvent> events)
	{
		if (events != null)
		{
			synchronized (this.mSynchLock)
			{
				try
				{
					this.mDb.open();
					this.mDb.updatePendingOnEvents(events, true);
					this.mDb.setTransactionSuccessful();
				}
				finally
				{
					this.mDb.close();
				}
			}
		}
	}

	public void resetEvents(List<AdEvent> events)
	{
		if (events != null)
		{
			synchronized (this.mSynchLock)
			{
				try
				{
					this.mDb.open();
					this.mDb.updatePendingOnEvents(events, false);
					this.mDb.setTransactionSuccessful();
				}
				finally
				{
					this.mDb.close();
				}
			}
		}
	}

	public void resetAllEvents()
	{
		synchronized (this.mSynchLock)
		{
			try
			{
				this.mDb.open();
				this.mDb.updatePendingOnEvents(null, false);
				this.mDb.setTransactionSuccessful();
			}
			finally
			{
				this.mDb.close();
			}
		}
	}

	public void updateEventAttemptCount(List<AdEvent> events)
	{
		List<AdEvent> dbEvents = new ArrayList<>(events.size());
		Iterator<AdEvent> it = events.iterator();
		// The lock is held while addEvent takes the same lock again; Java monitors are reentrant,
		// so this does not block.
		synchronized (this.mSynchLock)
		{
			while (it.hasNext())
			{
				AdEvent event = it.next();
				// Events not yet stored are inserted instead of updated
				if (event.getId() == null)
				{
					addEvent(event);
				} else
				{
					dbEvents.add(event);
				}
			}
			if (!dbEvents.isEmpty())
			{
				try
				{
					this.mDb.open();
					int updated = this.mDb.updateEventAttemptCount(dbEvents);
					// Marked successful only if at least one event was updated.
					if (updated != 0)
					{
						this.mDb.setTransactionSuccessful();
					}
				}
				finally
				{
					this.mDb.close();
				}
			}
		}
	}

	public void pause()
	{
	}

	public void resume()
	{
	}
}
