package com.meldelix.sdk.msc.ui.friends;

import android.view.View;

public interface MSCSuggestedFriendsView$MSCSuggestedFriendsViewDelegate {
        /*
        * Called when the user clicks on a suggested friend cell in the list
        */
        public void onClickedSuggestedFriend(View view, int listPosition, String zid, String snid, String snuid);

        /*
         * Called when the user clicks the back button from SuggestedFriends view to go back to previous View.
         */
        public void onCloseView(View view);

        /**
         * Called when the user clicks the close button.
         */
        public void onCloseMsc(View view);

        /**
         * Called with the row count each time a new cursor is installed, including the first load
         * and every refresh.
         */
        public void onCountChanged(int count);
    }
