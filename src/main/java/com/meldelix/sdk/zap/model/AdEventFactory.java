/*
 * Builds AdEvent objects for each ad and activity event type, and derives the identifier
 * parameters those events carry. Callers first turn an AdSlotResult or LineItem into a parameters
 * JSONObject with getEventParameters, then pass it to a factory method, which copies it into a new
 * event stamped with the event type and current time and adds method-specific fields through
 * AdEvent.set. The class holds only static methods; its constructor throws.
 */
package com.meldelix.sdk.zap.model;

import com.meldelix.sdk.zap.json.JSONObjectBuilder;

import org.json.JSONObject;

public class AdEventFactory
{
    /**
     * Throws on any instantiation, including through reflection, so only the static methods are
     * usable.
     */
    private AdEventFactory() {
        throw new UnsupportedOperationException("AdEventFactory cannot be instantiated");
    }

    /**
     * Get the event parameters that were extracted from an AdSlotResult.
     */
    public static JSONObject getEventParameters(final AdSlotResult slotResult)
    {
        final JSONObjectBuilder retBuilder = new JSONObjectBuilder();

        // A null result yields an empty object rather than null, so the return value can go
        // straight to a factory method.
        if(slotResult == null)
        {
            return retBuilder.getJSONObject();
        }

        // get the parameters for the selected ad
        retBuilder.copyFrom(getEventParameters(slotResult.ad));

        // Runs after the ad's parameters are copied, so a non-null slot name or request id from
        // the result replaces the one from the line item; e.g. ad request id r1 and result request
        // id r2 give r2. The copy above goes to the LineItem overload, which returns an empty
        // object when the ad is null.
        if(slotResult.adSlotName != null)
        {
            retBuilder.put(AdEventFactory$EventKey.AdSlotName, slotResult.adSlotName);
        }

        if(slotResult.requestId != null)
        {
            retBuilder.put(AdEventFactory$EventKey.RequestId, slotResult.requestId);
        }

        return retBuilder.getJSONObject();
    }

    /**
     * Get the event parameters that were extracted from a LineItem.
     */
    public static JSONObject getEventParameters(final LineItem lineItem)
    {
        final JSONObjectBuilder retBuilder = new JSONObjectBuilder();

        // Each key below is added only when its value is present: non-null for objects and
        // non-zero for the creative and line item ids, so an id of 0 is left out entirely.
        if(lineItem == null)
        {
            return retBuilder.getJSONObject();
        }

        if(lineItem.getAdSlotName() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.AdSlotName, lineItem.getAdSlotName());
        }

        if(lineItem.getImpressionId() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.ImpressionId, lineItem.getImpressionId());
        }

        if(lineItem.getRequestId() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.RequestId, lineItem.getRequestId());
        }

        // The provider id is written under networkId here and again under providerId further down,
        // so both keys carry the same value.
        if(lineItem.getProviderId() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.NetworkId, lineItem.getProviderId());
        }

        if(lineItem.getW2EActivityId() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.ActivityId, lineItem.getW2EActivityId());
        }

        if(lineItem.getCreativeId() != 0)
        {
            retBuilder.put(AdEventFactory$EventKey.CreativeId, lineItem.getCreativeId());
        }

        // Creative and slot types go in through getKey, so the key value rather than the type
        // object is stored.
        if(lineItem.getAdCreativeType() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.CreativeType, lineItem.getAdCreativeType().getKey());
        }

        if(lineItem.getLineItemId() != 0)
        {
            retBuilder.put(AdEventFactory$EventKey.LineItemId, lineItem.getLineItemId());
        }

        if(lineItem.getAdSlotType() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.AdSlotType, lineItem.getAdSlotType().getKey());
        }

        if(lineItem.getProviderId() != null)
        {
            retBuilder.put(AdEventFactory$EventKey.ProviderId, lineItem.getProviderId());
        }

        return retBuilder.getJSONObject();
    }

    public static AdEvent impression(final JSONObject eventParameters)
    {
        // Parameter keys are copied into the event, so adding keys to the passed object later does
        // not reach it; null parameters give an event holding only type and timestamp.
        AdEvent event = new AdEvent(AdEventFactory$Event.Impression, eventParameters);
        return event;
    }

    public static AdEvent unfulfilled(String adSlotName, String impressionId, String unfulfilledCause)
    {
        // Uses the current time; any null argument is skipped by set, so its key is absent from
        // the event.
        AdEvent event = new AdEvent(AdEventFactory$Event.Unfulfilled);
        event.set(AdEventFactory$EventKey.AdSlotName, adSlotName);
        event.set(AdEventFactory$EventKey.ImpressionId, impressionId);
        event.set(AdEventFactory$EventKey.UnfulfilledCause, unfulfilledCause);
        return event;
    }

    public static AdEvent click(final JSONObject eventParameters, final String url)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.Click, eventParameters);
        // A null url leaves the url key out.
        event.set(AdEventFactory$EventKey.URL, url);
        return event;
    }

    public static AdEvent failedLoadAd(final JSONObject eventParameters,
                                 final boolean isPrecache,
                                 final boolean waiting,
                                 final long loadMs,
                                 final AdEvent$FailedLoadAdCause cause,
                                 final String message,
                                 final long creativesAttempted)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.FailedLoadAd, eventParameters);
        event.set(AdEventFactory$EventKey.IsPrecache, isPrecache);
        // waiting true writes waiting and false writes idle; these are the only two display states
        // this method produces.
        event.set(AdEventFactory$EventKey.DisplayState, waiting ? AdEvent$DisplayState.Waiting.stateString : AdEvent$DisplayState.Idle.stateString);
        event.set(AdEventFactory$EventKey.LoadMs, loadMs);
        // Throws NullPointerException when cause is null, since causeString is read with no check;
        // a null message is simply omitted.
        event.set(AdEventFactory$EventKey.Cause, cause.causeString);
        event.set(AdEventFactory$EventKey.Message, message);
        event.set(AdEventFactory$EventKey.CreativesAttempted, creativesAttempted);
        return event;
    }

    public static AdEvent loadedAd(final JSONObject eventParameters,
                                    final boolean isPrecache,
                                    final boolean waiting,
                                    final long loadMs,
                                    final long loadCreativeMs,
                                    final long creativesAttempted)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.LoadedAd, eventParameters);
        event.set(AdEventFactory$EventKey.IsPrecache, isPrecache);
        // Same waiting or idle choice as failedLoadAd; both millisecond timings and the creative
        // count are stored as longs.
        event.set(AdEventFactory$EventKey.DisplayState, waiting ? AdEvent$DisplayState.Waiting.stateString : AdEvent$DisplayState.Idle.stateString);
        event.set(AdEventFactory$EventKey.LoadMs, loadMs);
        event.set(AdEventFactory$EventKey.LoadCreativeMs, loadCreativeMs);
        event.set(AdEventFactory$EventKey.CreativesAttempted, creativesAttempted);
        return event;
    }

    public static AdEvent discardedAd(final JSONObject eventParameters,
                                       final long cachedMs,
                                       final AdEvent$DiscardCause cause)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.DiscardedAd, eventParameters);
        event.set(AdEventFactory$EventKey.CachedMs, cachedMs);
        // cause must be non-null, as its causeString is read with no check.
        event.set(AdEventFactory$EventKey.Cause, cause.causeString);
        return event;
    }

    public static AdEvent failedAd(final JSONObject eventParameters,
                                    final long attemptMs,
                                    final int rotationCount,
                                    final AdEvent$FailedAdCause cause,
                                    final String message)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.FailedAd, eventParameters);
        event.set(AdEventFactory$EventKey.AttemptMs, attemptMs);
        // The int rotation count widens to long and goes through set(String, long).
        event.set(AdEventFactory$EventKey.RotationCount, rotationCount);
        // A null cause throws here, while a null message is skipped.
        event.set(AdEventFactory$EventKey.Cause, cause.causeString);
        event.set(AdEventFactory$EventKey.Message, message);
        return event;
    }

    public static AdEvent displayedAd(final JSONObject eventParameters,
                                       final long attemptMs,
                                       final int rotationCount)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.DisplayedAd, eventParameters);
        event.set(AdEventFactory$EventKey.AttemptMs, attemptMs);
        event.set(AdEventFactory$EventKey.RotationCount, rotationCount);
        return event;
    }

    public static AdEvent dismissedAd(final JSONObject eventParameters, final long displayMs)
    {
        final AdEvent event = new AdEvent(AdEventFactory$Event.DismissedAd, eventParameters);
        event.set(AdEventFactory$EventKey.DisplayMs, displayMs);
        return event;
    }

    public static AdEvent prompted(final JSONObject eventParameters)
    {
        // Carries only the copied parameters plus type and timestamp.
        return new AdEvent(AdEventFactory$Event.Prompted, eventParameters);
    }

    public static AdEvent activityDropoffTime(final JSONObject eventParameters, final long duration)
    {
        AdEvent e = new AdEvent(AdEventFactory$Event.ActivityDropoffTime, eventParameters);
        // duration is stored as a long through set(String, long).
        e.set(AdEventFactory$EventKey.Duration, duration);
        return e;
    }

    public static AdEvent activityStarted(final JSONObject eventParameters)
    {
        return new AdEvent(AdEventFactory$Event.ActivityStarted, eventParameters);
    }

    public static AdEvent activityCancelDialog(final JSONObject eventParameters,
                                               final long duration,
                                               final boolean confirmed)
    {
        AdEvent e = new AdEvent(AdEventFactory$Event.ActivityCancelDialog, eventParameters);
        e.set(AdEventFactory$EventKey.Duration, duration);
        // confirmed is encoded as 1 or 0 rather than a JSON boolean, unlike isPrecache.
        e.set(AdEventFactory$EventKey.Confirmed, confirmed ? 1L : 0L);
        return e;
    }

    public static AdEvent activityStopTime(final JSONObject eventParameters, final long duration)
    {
        AdEvent e = new AdEvent(AdEventFactory$Event.ActivityStopTime, eventParameters);
        e.set(AdEventFactory$EventKey.Duration, duration);
        return e;
    }

    public static AdEvent activityClientComplete(final JSONObject eventParameters)
    {
        return new AdEvent(AdEventFactory$Event.ActivityClientComplete, eventParameters);
    }
}
