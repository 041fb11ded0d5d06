/*
 * Timer task whose every run refreshes promos by calling start() on its owning PromoScheduler.
 */
package com.meldelix.draw2;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    final PromoScheduler owner;

    RefreshTimerTask(PromoScheduler promoScheduler) {
        this.owner = promoScheduler;
    }

    @Override
    public void run() {
        this.owner.start();
    }
}
