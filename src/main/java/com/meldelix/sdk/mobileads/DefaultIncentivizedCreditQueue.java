/*
 * Runs the incentivized credit queue by starting a background HandlerThread and a CreditHandler in
 * start, then passing every operation to that handler as a message. Credits are kept in the shared
 * PendingCreditStorage, and delegate callbacks run through a Handler on the main looper. start
 * also launches the repeating scan that delivers any credits already stored. Methods other than
 * destroy and getCredits use the handler without a null check, so start must come first.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.adengine.PendingCreditStorage;
import com.meldelix.sdk.zap.model.IncentivizedCredit;

import java.util.ArrayList;
import java.util.List;

class DefaultIncentivizedCreditQueue implements IncentivizedCreditQueue {
    static final String LOG_TAG = DefaultIncentivizedCreditQueue.class.getSimpleName();

    private final AdReportService mReportService;
    private final AdConfiguration mConfiguration;
    private DefaultIncentivizedCreditQueue$CreditHandler mCreditHandler;
    private Handler mMainHandler;
    private PendingCreditStorage mCreditStorage;
    private HandlerThread mCreditThread;

    DefaultIncentivizedCreditQueue(AdReportService reportService, AdConfiguration configuration) {
        mReportService = reportService;
        mConfiguration = configuration;
    }

    @Override
    public void start(Context context, AdsDelegate delegate) {
        // Main-looper handler the CreditHandler posts delegate.processCredit calls to, so the
        // delegate always runs on the UI thread.
        mMainHandler = new Handler(context.getMainLooper());
        mCreditStorage = PendingCreditStorage.getSharedStorage(context);
        mCreditThread = new HandlerThread("AdsIncentivizedCreditThread", Process.THREAD_PRIORITY_BACKGROUND);
        mCreditThread.start();
        mCreditHandler = new DefaultIncentivizedCreditQueue$CreditHandler(mCreditStorage, mReportService, mConfiguration, mCreditThread.getLooper(), mMainHandler);
        mCreditHandler.setAdsDelegate(delegate);
        // The first QUEUE message delivers credits left in storage from earlier and starts the
        // repeating scan.
        mCreditHandler.sendEmptyMessage(DefaultIncentivizedCreditQueue$CreditHandler.MESSAGE_TYPE_QUEUE); // tells the handler to scan for queued credits, and schedule recurrent attempts to do so
    }

    @Override
    public void destroy() {
        // Each field is checked for null, so destroy can run before start or twice without a null
        // dereference. Pending messages are cleared before the looper is quit.
        if (mCreditHandler != null) {
            mCreditHandler.removeCallbacksAndMessages(null);
            mCreditHandler = null;
        }
        if (mCreditThread != null) {
            mCreditThread.quit();
            mCreditThread = null;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        mCreditHandler.setAdsDelegate(delegate);
    }

    @Override
    public void addCredit(IncentivizedCredit credit) {
        // Null credits and credits missing required fields are dropped without any log.
        if (credit != null && credit.hasRequiredFields()) {
            mCreditHandler.sendMessage(mCreditHandler.obtainMessage(DefaultIncentivizedCreditQueue$CreditHandler.MESSAGE_TYPE_IMMEDIATE, credit));
        }
    }

    @Override
    public void onCreditProcessed(IncentivizedCredit credit) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Removing credit for rewardClaim: " + credit.getRewardClaim());
        }
        // Removal happens later on the credit thread, so getCredits may still return this credit
        // for a short time.
        mCreditHandler.sendMessage(mCreditHandler.obtainMessage(DefaultIncentivizedCreditQueue$CreditHandler.MESSAGE_TYPE_PROCESSED, credit));
    }

    @Override
    public List<IncentivizedCredit> getCredits() {
        // Returns a new empty list before start. After destroy the storage reference is kept, so
        // this still reads storage.
        return mCreditStorage == null ? new ArrayList<IncentivizedCredit>() : mCreditStorage.getPendingCredits();
    }

    @Override
    public void pause() {
        // Only the periodic scan is deferred. Credits added or marked processed while paused are
        // still handled at once.
        mCreditHandler.pause();
    }

    @Override
    public void resume() {
        mCreditHandler.resume();
    }
}
