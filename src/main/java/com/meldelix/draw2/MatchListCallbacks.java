/*
 * Callbacks for a load's start, completion, cancellation, error, reset and crash event factory.
 */
package com.meldelix.draw2;

interface MatchListCallbacks {
    void onStarted();

    void onCompleted();

    void onCancelled();

    void onError(ModelSource modelSource, String error);

    void onReset();

    void setCrashEventFactory(CrashEventFactory factory);
}
