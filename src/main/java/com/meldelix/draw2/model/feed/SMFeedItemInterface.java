package com.meldelix.draw2.model.feed;

/**
 * Interface used by all cells or other objects that needs to have common interaction between
 * different types.
 */
public interface SMFeedItemInterface {

    /**
     * Card types let one details controller render every kind of feed item.
     * SMDetailsCardTypeDEFAULT is the fallback.
     */
    enum SMDetailsCardType
    {   SMDetailsCardTypeMediaDetail,
        SMDetailsCardTypeMediaStamp,
        SMDetailsCardTypeMediaProfile,
        SMDetailsCardTypeMediaMyProfile,
        SMDetailsCardTypeMediaList,
        SMDetailsCardTypeComment,
        SMDetailsCardTypeStamp,
        SMDetailsCardTypeMatchList,
        SMDetailsCardTypeDEFAULT;
    }

    /**
     * The abstraction we use to represent the card type of the Feed Items and allow us to use a single details controller.
     *
     * @return the card type shown on the details
     */
    SMFeedItemInterface.SMDetailsCardType getCardType();
}
