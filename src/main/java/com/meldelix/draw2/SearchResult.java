/*
 * One row of the search list. It is either a user (userType, with user set) or a text entry such
 * as a pending search or hashtag (type and text set).
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.user.SMUserVO;

public class SearchResult {
    public SMUserVO user;
    public int type;
    public String text;

    public static final int userType = 1;
    public static final int searchType = 2;
    public static final int hashtagType = 3;

    public SearchResult(int type, String text) {
        this.type = type;
        this.text = text;
    }
    
    public SearchResult(SMUserVO user) {
        this.type = userType;
        this.user = user;
    }
}
