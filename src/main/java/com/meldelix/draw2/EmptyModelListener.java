/*
 * Gives each of its six MatchListCallbacks overrides an empty body, so every start, progress,
 * finish, error, cancel and reset notification is ignored.
 */
package com.meldelix.draw2;

final class EmptyModelListener implements MatchListCallbacks {

  @Override
  public final void onStarted() {

  }

  @Override
  public final void onOperation(ModelSource source, String operationName) {

  }

  @Override
  public final void onFinished() {

  }

  @Override
  public final void onError(CrashEventFactory exception) {

  }

  @Override
  public final void onCancelled() {

  }

  @Override
  public final void onReset() {

  }
}
