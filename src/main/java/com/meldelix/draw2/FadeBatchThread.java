/*
 * Collects fade effects added from other threads and steps them on this thread. addEffect and
 * processNext share the object's lock, so the list is never changed during a pass.
 */
package com.meldelix.draw2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a batch of fades on its own thread: each pass steps every fade and drops the finished
 * ones. With loop set it keeps passing (about 60 a second) until all are done; otherwise it makes
 * one pass.
 */
public class FadeBatchThread extends Thread {
    private static final long STEP_MILLIS = 16;

    protected volatile boolean running = true;
    protected final List<FadeEffect> pending = new ArrayList<FadeEffect>();
    /**
     * Read only at the end of each pass, so it has to be set before the first pass ends for more
     * than one pass to run.
     */
    private boolean loop;

    public synchronized void addEffect(FadeEffect effect) {
        pending.add(effect);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    protected synchronized void processNext() {
        long now = System.currentTimeMillis();
        Iterator<FadeEffect> iterator = pending.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().step(now)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void run() {
        do {
            processNext();
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop after the current pass.
                running = false;
            }
        } while (loop && running && pending.size() > 0);
    }
}
