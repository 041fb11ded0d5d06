package com.meldelix.draw2;

import com.meldelix.draw2.model.quest.SMQuestStatusVO;

/**
 * A completed quest status is to be redeemed.
 */
public class QuestStatusesRedeemEvent {

    public final Object source;
    public final SMQuestStatusVO status;

    public QuestStatusesRedeemEvent(Object source, SMQuestStatusVO status) {
        this.source = source;
        this.status = status;
    }
}
