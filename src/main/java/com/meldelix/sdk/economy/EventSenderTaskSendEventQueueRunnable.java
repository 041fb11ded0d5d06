/*
 * Runnable that flushes the shared EconomyEventManager queue when run; the task it holds is stored
 * but not read by run.
 */
package com.meldelix.sdk.economy;

class EventSenderTaskSendEventQueueRunnable
  implements Runnable
{
  final EconomyManager$PeriodicEventSender$EventSenderTask task;
  
  EventSenderTaskSendEventQueueRunnable(EconomyManager$PeriodicEventSender$EventSenderTask task)
  {
    this.task = task;
  }
  
  public void run()
  {
    // Runs on a thread the timer task starts, and drains the whole event queue in one call.
    EconomyEventManager.getInstance().sendEventQueue();
  }
}
