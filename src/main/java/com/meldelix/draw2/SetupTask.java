/*
 * Middle stage of startup. It loads language data off the main thread, then in onPostExecute
 * starts the dependency manager's asynchronous setup with SetupCompleteRunnable as the completion
 * step. As a result, dependency setup starts only after the language load has returned.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.concurrent.ZAsyncTask;
import com.meldelix.draw2.net.DependencyManager;

class SetupTask extends ZAsyncTask<Void, Void, Void> {
    final StartupRunnable parent;

    SetupTask(final StartupRunnable parent) {
        super();
        this.parent = parent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        LanguageManager.getInstance().loadLanguage();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        DependencyManager.getInstance().processSetupAsync(new SetupCompleteRunnable(this));
    }
}
