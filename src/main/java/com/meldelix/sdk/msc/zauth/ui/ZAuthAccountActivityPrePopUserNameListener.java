/*
 * Instances that share usernameMap each record the answer for one name, nickName, and the answer
 * that fills the map picks the result. The lock on the map makes sure exactly one answer sees the
 * map full. The callback is called outside the lock.
 */
package com.meldelix.sdk.msc.zauth.ui;

import com.meldelix.sdk.msc.api.MscMeldelixError;
import com.meldelix.sdk.msc.api.MscResponseListener;
import com.meldelix.sdk.msc.api.MscTaskResult;
import com.meldelix.sdk.msc.zauth.ZAuthCallback;
import com.meldelix.sdk.msc.zauth.ZAuthErrors;

import java.util.HashMap;

/**
 * Collects whether each suggested user name is free; once all are answered, the first free one,
 * in the order suggested, is passed on.
 */
class ZAuthAccountActivityPrePopUserNameListener implements MscResponseListener<Boolean>
{
    final ZAuthAccountActivity activity;
    final HashMap<String, Boolean> usernameMap;
    final String nickName;
    final String[] nickNamePossibilities;
    final ZAuthCallback<String> usernameCallback;

    ZAuthAccountActivityPrePopUserNameListener(ZAuthAccountActivity activity, HashMap<String, Boolean> usernameMap, String nickName,
        String[] nickNamePossibilities, ZAuthCallback<String> usernameCallback)
    {
        this.activity = activity;
        this.usernameMap = usernameMap;
        this.nickName = nickName;
        this.nickNamePossibilities = nickNamePossibilities;
        this.usernameCallback = usernameCallback;
    }

    private void answer(boolean available)
    {
        String chosen = null;
        synchronized (usernameMap)
        {
            usernameMap.put(nickName, available);
            // For three suggestions, the first two answers return here and the third goes on to
            // pick.
            if (usernameMap.size() < nickNamePossibilities.length)
            {
                return;
            }
            for (String name : nickNamePossibilities)
            {
                // Scanning the array rather than the map keeps the suggested order; for example,
                // with "a" and "c" free, "a" wins. A missing or null entry counts as taken.
                if (Boolean.TRUE.equals(usernameMap.get(name)))
                {
                    chosen = name;
                    break;
                }
            }
        }
        if (chosen != null)
        {
            usernameCallback.onSuccess(chosen);
        }
        else
        {
            // Reached when every name has been answered and none is free, including when all
            // checks failed.
            usernameCallback.onError(ZAuthErrors.MissingInformation, "No free user name");
        }
    }

    @Override
    public void onSuccess(MscTaskResult<Boolean> result)
    {
        // A null result value counts as taken.
        answer(Boolean.TRUE.equals(result.getResult()));
    }

    @Override
    public void onError(MscMeldelixError error)
    {
        // A failed check counts the name as taken, so the wait still completes.
        answer(false);
    }
}
