/*
 * Callback for a feed card's footer; each method receives the tapped cell, so the listener can
 * tell which card the action is for.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.ui.feed.DetailsCardMetaSummaryCell;

/**
 * Hears the taps on a feed card's footer.
 */
public interface DetailsCardActionListener {
    void onLikeClicked(DetailsCardMetaSummaryCell cell);

    void openDetailsWithOption(DetailsCardMetaSummaryCell cell);

    void onLikesListClicked(DetailsCardMetaSummaryCell cell);

    void openDetails(DetailsCardMetaSummaryCell cell);

    void onShareClicked(DetailsCardMetaSummaryCell cell);
}
