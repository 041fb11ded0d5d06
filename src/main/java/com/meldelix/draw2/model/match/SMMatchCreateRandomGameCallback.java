package com.meldelix.draw2.model.match;

import com.meldelix.draw2.net.TurnService;

import java.util.Map;

/**
 * Callback for creating a random game.
 */
public interface SMMatchCreateRandomGameCallback {

    /**
     * On success this method is called.
     * @param response The Match creation Response
     * @param headers The headers received in the call
     */
    void onSuccess(TurnService.RandomGameCreateResponse response, Map<String, String> headers);

    /**
     * On failure this method is called.
     * @param error The type of Error
     * @param errorBody The actual error Body
     */
    void onFailure(com.meldelix.draw2.net.Error error, String errorBody);
}
