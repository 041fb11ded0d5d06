/*
 * Shows a message as a custom toast through the app's sync manager. UsernameLookupCallback runs it
 * on the UI thread when a username lookup finds no one.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.app.SomethingApplication;

class ShowMessageRunnable implements Runnable {
    final UsernameLookupCallback callback;
    final String message;
    
    ShowMessageRunnable(UsernameLookupCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }
    
    @Override
    public void run() {
        CustomToast toast = CustomToast.makeToast(null, message);
        SomethingApplication.getSyncManager().show(toast);
    }
}
