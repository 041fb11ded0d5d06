/*
 * Runs on a background looper and delivers stored incentivized credits to the AdsDelegate on the
 * main thread, reporting each attempt and capping retries. A QUEUE message scans storage, notifies
 * each pending credit, and reschedules itself every retry interval. IMMEDIATE saves and notifies
 * one new credit. PROCESSED reports a credit and deletes it, which stops further retries. PAUSE
 * and RESUME gate only the periodic scan. Each notification increases the credit's count and then
 * either saves it again or, once the retry limit is reached, removes it and sends a final report.
 */
package com.meldelix.sdk.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.adengine.PendingCreditStorage;
import com.meldelix.sdk.zap.model.IncentivizedCredit;

import java.util.List;

class DefaultIncentivizedCreditQueue$CreditHandler extends Handler {
    public static final int MESSAGE_TYPE_QUEUE = 1;
    public static final int MESSAGE_TYPE_IMMEDIATE = 2;
    public static final int MESSAGE_TYPE_PAUSE = 3;
    public static final int MESSAGE_TYPE_RESUME = 4;
    public static final int MESSAGE_TYPE_PROCESSED = 5;
    private final PendingCreditStorage mCreditStorage;
    private final AdReportService mReportService;
    private final AdConfiguration mConfiguration;
    private final Handler mMainHandler;
    /**
     * Checked only by QUEUE, so IMMEDIATE and PROCESSED messages are still handled while paused.
     */
    private boolean mPaused;
    /**
     * Set when a QUEUE scan is skipped during a pause. That skip also ends the repeating QUEUE
     * chain, so RESUME uses this flag to restart it.
     */
    private boolean mPendingSend;
    /**
     * When this is null, attempts are still counted and reported but nothing is delivered.
     */
    AdsDelegate mDelegate;

    public DefaultIncentivizedCreditQueue$CreditHandler(
            PendingCreditStorage creditStorage,
            AdReportService reportService,
            AdConfiguration configuration,
            Looper looper, Handler mainHandler) {
        super(looper);
        mCreditStorage = creditStorage;
        mReportService = reportService;
        mConfiguration = configuration;
        mMainHandler = mainHandler;
    }

    public void setAdsDelegate(AdsDelegate delegate) {
        mDelegate = delegate;
    }

    public void pause() {
        sendEmptyMessage(MESSAGE_TYPE_PAUSE);
    }

    public void resume() {
        sendEmptyMessage(MESSAGE_TYPE_RESUME);
    }

    private void runOnMainThread(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    private void handleQueuedCredits() {
        List<IncentivizedCredit> credits = mCreditStorage.getPendingCredits();
        if (credits != null) {
            for (IncentivizedCredit credit : credits) {
                sendNotification(credit);
                if (AdLog.isEnabled()) {
                    AdLog.d(DefaultIncentivizedCreditQueue.LOG_TAG, "Notification sent for rewardClaim: " + credit.getRewardClaim());
                }
            }
        }
    }

    /**
     * The delegate call is posted to the main thread and not awaited, so the report sent next
     * records only that the call was posted. In the final report, the last argument works out to
     * whether a delegate is set.
     */
    private void sendNotification(final IncentivizedCredit credit) {
        boolean delegateProcessed = false;
        try {
            if (mDelegate != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mDelegate.processCredit(credit);
                    }
                });
                mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), credit.getNotificationCount(), false, true);
            } else {
                mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), credit.getNotificationCount(), false, false);
                if (AdLog.isEnabled()) {
                    AdLog.e(DefaultIncentivizedCreditQueue.LOG_TAG, "No delegate configured to receive Incentivized Credit notifications");
                }
            }
        } finally {
            // Runs in the finally block, so the count advances even if reporting throws. Example
            // with a retry limit of 3: counts 0→1 and 1→2 are saved again, and 2→3 removes the
            // credit and sends the final report.
            credit.incrementNotificationCount();
            if (credit.getNotificationCount() >= mConfiguration.getIncentivizedCreditRetryLimit()) {
                mCreditStorage.removeCredit(credit);
                mReportService.reportIncentivizedCreditNotify(credit.getAdSlotName(), credit.getNotificationCount(), true, mDelegate != null ? true : delegateProcessed);
            } else {
                mCreditStorage.saveCredit(credit);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_TYPE_QUEUE:
                if (mPaused) {
                    mPendingSend = true;
                    if (AdLog.isEnabled()) {
                        AdLog.i(DefaultIncentivizedCreditQueue.LOG_TAG, "Deferred sending of credits, service is paused");
                    }
                    break;
                }
                handleQueuedCredits();
                // resend a message after retryInterval
                sendEmptyMessageDelayed(MESSAGE_TYPE_QUEUE, 1000 * mConfiguration.getIncentivizedCreditRetryInterval());
                break;
            case MESSAGE_TYPE_IMMEDIATE:
                if (msg.obj instanceof IncentivizedCredit) {
                    IncentivizedCredit credit = (IncentivizedCredit)msg.obj;
                    // Saved first so the credit survives even if delivery fails. sendNotification
                    // then saves it again with the higher count, and later QUEUE scans keep
                    // notifying it until it is processed or reaches the limit.
                    mCreditStorage.saveCredit(credit);
                    sendNotification(credit);
                } else {
                    if (AdLog.isEnabled())
                        AdLog.e(DefaultIncentivizedCreditQueue.LOG_TAG, "Unexpected object type passed to credit handler: " + msg.obj);
                }
                break;
            case MESSAGE_TYPE_PAUSE:
                mPaused = true;
                break;
            case MESSAGE_TYPE_RESUME:
                mPaused = false;
                if (mPendingSend) {
                    mPendingSend = false;
                    // Drops any QUEUE already scheduled so that only one repeating scan chain runs
                    // after the immediate scan.
                    removeMessages(MESSAGE_TYPE_QUEUE);
                    sendEmptyMessage(MESSAGE_TYPE_QUEUE); // calls in to process this *right now*
                }
                break;
            case MESSAGE_TYPE_PROCESSED:
                if (msg.obj instanceof IncentivizedCredit) {
                    IncentivizedCredit credit = (IncentivizedCredit)msg.obj;
                    mReportService.reportIncentivizedCreditProcessed(credit.getAdSlotName());
                    mCreditStorage.removeCredit(credit);
                } else {
                    if (AdLog.isEnabled())
                        AdLog.e(DefaultIncentivizedCreditQueue.LOG_TAG, "Unexpected object type passed to credit handler: " + msg.obj);
                }
                break;
            default:
                // Any other code falls through to Handler's default, which does nothing.
                super.handleMessage(msg);
                break;
        }
    }
}
