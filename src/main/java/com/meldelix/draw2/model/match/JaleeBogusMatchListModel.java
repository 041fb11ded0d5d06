/*
 * Builds a match list model that contains one placeholder match between a fixed player ID and the
 * current user. Both constructors call the shared parent setup and then add that match.
 */
package com.meldelix.draw2.model.match;

import com.meldelix.draw2.net.AppCredentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Bogus List Model holding a single placeholder match.
 */
public class JaleeBogusMatchListModel extends SMMatchListModel {

    public JaleeBogusMatchListModel(String updateSinceTimestamp, String gameId) {
        super(updateSinceTimestamp, gameId);
        initBogusness();
    }

    public JaleeBogusMatchListModel(String gameId) {
        super(gameId);
        initBogusness();
    }

    private void initBogusness() {

        // The current user's ID comes from the shared credentials and is placed second in the
        // player list.
        final String DEVICE_ID = AppCredentials.SHARED_INSTANCE.getUserId();

        SMMatchVO matchVO = new SMMatchVO();
        List<String> playerIds = new ArrayList<String>();
        playerIds.add("12345678");
        playerIds.add(DEVICE_ID);
        matchVO.setPlayerIds(playerIds);
        // The turn is given to the fixed player, so the placeholder shows as the other side's
        // move.
        matchVO.setCurrentTurn("12345678");
        matchVO.setModTimestamp(1358528727L);
        matchVO.setNudgeTimestamp(358528727L);
        matchVO.setMoveCount(1);

        // Stores the match through the parent's addItem, making it the list's only entry.
        addItem(matchVO);



    }
}
