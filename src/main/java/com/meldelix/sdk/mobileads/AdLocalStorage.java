/*
 * Stores ad events, each either pending or not; AdEventUploader reads non-pending events, marks
 * them pending, then deletes them, resets them or saves their attempt counts.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.zap.model.AdEvent;

import java.util.List;

interface AdLocalStorage extends AdService {
    void resetAllEvents();
    void resetEvents(List<AdEvent> events);
    void addEvent(final AdEvent event);
    void deleteEvents(List<AdEvent> events);
    List<AdEvent> getNonPendingEvents();
    void setEventsPending(List<AdEvent> events);
    void updateEventAttemptCount(List<AdEvent> events);
}
