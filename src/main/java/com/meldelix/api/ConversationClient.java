/*
 * Subclasses DAPIClient only to keep a reference to the Conversation that created it; everything
 * else it does comes from DAPIClient.
 */
package com.meldelix.api;

import android.content.Context;

import com.meldelix.core.dapi.DAPIClient;
import com.meldelix.core.util.SocialUtil;
import com.meldelix.core.util.SocialUtil.SNID;

class ConversationClient extends DAPIClient {

    final Conversation conversation;

    public ConversationClient(Conversation conversation, Context context, String baseUrl, SNID snid) {
        super(context, baseUrl, snid);

        this.conversation = conversation;
    }
}
