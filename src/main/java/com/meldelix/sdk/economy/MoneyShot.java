/*
 * Singleton that funnels MoneyShotMail onto one worker thread. dispatch returns at once, and the
 * mail runs later, one piece at a time, in the order it was queued.
 */
package com.meldelix.sdk.economy;

import com.meldelix.sdk.economy.util.EconomyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The economy's message thread: mail is run one piece at a time, in the order it was dispatched,
 * so server answers that create or finish transactions never run at the same time.
 */
public class MoneyShot {

    private static final String LOG_TAG = MoneyShot.class.getSimpleName();

    private static final MoneyShot sInstance = new MoneyShot();

    private final ExecutorService mThread = Executors.newSingleThreadExecutor();

    private MoneyShot() {
    }

    public static MoneyShot getInstance() {
        return sInstance;
    }

    public void dispatch(final MoneyShotMail mail) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only RuntimeException is caught. An Error still ends this worker, and the
                    // single-thread executor then starts a new thread for later mail.
                    mail.run();
                } catch (RuntimeException e) {
                    // One failing piece of mail must not stop the thread for the ones after it.
                    EconomyLog.e(LOG_TAG, "Mail failed", e);
                }
            }
        });
    }
}
