/*
 * Worker thread that processes queued fade entries one at a time and yields between them, stopping
 * once the inherited running flag is cleared or the pending queue is empty.
 */
package com.meldelix.draw2;

public class FadeBatchWorker extends FadeBatchThread {
    public FadeBatchWorker() {
        super();
    }

    @Override
    public void run() {
        while (running && (pending.size() > 0)) {
            processNext();
            Thread.yield();
        }
    }
}
