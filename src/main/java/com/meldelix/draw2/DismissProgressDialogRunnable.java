/*
 * Dismisses the BaseActivity's progressDialog field as it is when run, so it closes whichever
 * dialog is current at that moment.
 */
package com.meldelix.draw2;

class DismissProgressDialogRunnable implements Runnable {

    final BaseActivity activity;

    DismissProgressDialogRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UiUtils.dismissDialogSafely(this.activity.progressDialog);
    }
}
