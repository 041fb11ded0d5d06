/*
 * Timer callback that runs the owner's scheduleRetry, which polls again and may schedule another
 * retry.
 */
package com.meldelix.draw2;

import java.util.TimerTask;

class RetryTask extends TimerTask {
    final ObrorioBalanceChecker owner;

    RetryTask(ObrorioBalanceChecker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduleRetry();
    }
}
