/*
 * Background task that gets the held application's data manager in doInBackground and trims its
 * cache there, off the main thread.
 */
package com.meldelix.draw2;

import android.os.AsyncTask;

import com.meldelix.draw2.app.SomethingApplication;

public class CacheClearTask extends AsyncTask<Void, Void, Void> {
    final SomethingApplication app;

    public CacheClearTask(final SomethingApplication app) {
        super();
        this.app = app;
    }

    @Override
    protected Void doInBackground(Void ... params) {
        SomethingApplication.getDataManagerFrom(app).trimCache();
        return null;
    }
}
