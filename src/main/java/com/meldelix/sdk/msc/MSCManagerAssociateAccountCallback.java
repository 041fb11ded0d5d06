/*
 * A ZAuth client callback that acts after a WFN or Facebook login. It reads that network's session
 * and sends one association event to the tracker, linking the session zid with
 * MSCManager.mAnonZid. The once-only key is built from the zid, the network name and the anonymous
 * zid. A new anonymous zid or a different account therefore produces a new event.
 */
package com.meldelix.sdk.msc;

import com.meldelix.sdk.msc.api.MscSession;
import com.meldelix.sdk.msc.api.MscMeldelixApplication;
import com.meldelix.sdk.msc.zauth.ZAuthClientCallback;
import com.meldelix.sdk.msc.zauth.ZAuthConstants;

import java.util.HashMap;

/**
 * Reacts to ZAuth login results by linking the logged-in account to the anonymous zid; errors are
 * ignored.
 */
class MSCManagerAssociateAccountCallback implements ZAuthClientCallback{
    final MSCManager manager;

    MSCManagerAssociateAccountCallback(MSCManager manager) {
        this.manager = manager;
    }

    public void onSuccess(ZAuthConstants.ZAuthClientContext context, HashMap<String, String> map) {
        MscSession.SNID snid;
        // WFN is tested first, so a context that reports both a WFN and a Facebook login is linked
        // as WFN.
        if(context.isWfnLogin()) {
            snid = MscSession.SNID.MeldelixWFN;
        } else {
            // Only WFN and Facebook logins are linked; any other context returns without doing
            // anything.
            if(!context.isFbLogin()) {
                return;
            }
            snid = MscSession.SNID.Facebook;
        }

        MscSession session = MscMeldelixApplication.INSTANCE.getSessionManager().getSession(snid);
        // With no session for that network there is no zid to link, so nothing is tracked.
        if(session != null) {
            // A null zid becomes the text null inside the once-only key, because of string
            // concatenation.
            String zid = session.getZid();
            // Link the logged-in account with the anonymous zid only once per combination
            MSCManager.executeOnce("associate:" + zid + ":" + snid.toString() + ":" + MSCManager.mAnonZid, () -> {
                if (snid == MscSession.SNID.MeldelixWFN) {
                    MSCManager.getZTrack().associateWfn(zid, MSCManager.mAnonZid);
                } else {
                    MSCManager.getZTrack().associateFb(zid, MSCManager.mAnonZid);
                }
            });
        }
    }

    public void onError(ZAuthConstants.ZAuthClientContext context, ZAuthConstants.ZAuthClientResponseCode code, String message) {
    }
}
