/*
 * DAPIClient subclass whose constructor passes context and snid to the parent, then sets the app
 * id and keeps the Track reference.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

class Track$TrackDapiClient extends DAPIClient {
    final Track track;

    public Track$TrackDapiClient(Track track, Context context, String appId, SocialUtil.SNID snid) {
        super(context, snid);
        setAppId(appId);
        this.track = track;
    }

}
