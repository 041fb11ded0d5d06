/*
 * Timer task that, while its event sender is running, starts a new thread for the event-queue
 * sending runnable so that the Timer thread returns at once.
 */
package com.meldelix.sdk.economy;

import java.util.TimerTask;

 class EconomyManager$PeriodicEventSender$EventSenderTask
  extends TimerTask
{
  final EconomyManager$PeriodicEventSender sender;
  
  EconomyManager$PeriodicEventSender$EventSenderTask(EconomyManager$PeriodicEventSender sender)
  {
    this.sender = sender;
  }
  
  public void run()
  {
    if (this.sender.mIsRunning.get()) {
      new Thread(new EventSenderTaskSendEventQueueRunnable(this)).start();
    }
  }
}
