/*
 * Receives the server's answer to a block request and ignores both success and failure. The toast
 * from BlockUserConfirmListener stays the user's only feedback.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.APIClientResponseHandler;

import java.util.Map;

class BlockUserResponseHandler extends APIClientResponseHandler {

    final BlockUserConfirmListener parent;
    
    BlockUserResponseHandler(BlockUserConfirmListener parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public void onSuccess(Object obj, Map headerMap) {
        // The raw response is cast to a map, so a response that is not a Map throws
        // ClassCastException here.
        handleSuccess((Map<String, Object>) obj, headerMap);
    }

    public void handleSuccess(Map<String, Object> response, Map<String, String> headerMap) {
        // Do nothing
    }

    @Override
    public void onFailure(com.meldelix.draw2.net.Error error, String responseText) {
        // Do nothing
    }
    
}
