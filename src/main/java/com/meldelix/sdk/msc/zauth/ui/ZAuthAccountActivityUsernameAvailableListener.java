/*
 * Wraps another MscResponseListener around a username-availability check. Each result is first
 * recorded through MSCManager's tracker under the activity's taxonomy path, then the same result
 * object is forwarded to the wrapped listener.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.MSCManager;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.util.Log;

/**
 * Records the username check in tracking and then passes the result on.
 */
class ZAuthAccountActivityUsernameAvailableListener implements MscResponseListener<Boolean>
{
    final ZAuthAccountActivity activity;
    final Boolean usernameChanged;
    /**
     * Raw-typed and never null-checked, so it must be non-null for both paths.
     */
    final MscResponseListener callback;

    ZAuthAccountActivityUsernameAvailableListener(ZAuthAccountActivity activity, Boolean usernameChanged, MscResponseListener passThrough)
    {
        this.activity = activity;
        this.usernameChanged = usernameChanged;
        this.callback = passThrough;
    }

    @Override
    public void onSuccess(MscTaskResult<Boolean> result)
    {
        // A null result is dropped, so callback gets no call.
        if (result != null)
        {
            // A false result is tracked as the username being taken. A null result value would
            // throw when unboxed.
            if (result.getResult())
            {
                MSCManager.getZTrack().signupConfirmAcctDetailsUsernameCheckReturnSuccess(activity.getTaxonomyPath(), usernameChanged);
            }
            else
            {
                // The taken case reports the fixed reason "taken" and does not pass
                // usernameChanged.
                MSCManager.getZTrack().signupConfirmAcctDetailsUsernameSetReturnFail(activity.getTaxonomyPath(), "taken");
            }

            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(MscMeldelixError error)
    {
        // error is dereferenced for logging, so a null error throws before callback is reached.
        Log.e("ZAuthAccountActivity", "Error: " + error.getMessage());

        callback.onError(error);
    }
}
