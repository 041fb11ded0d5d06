/*
 * Bus event carrying the quest statuses to redeem. The single-status constructor wraps its status
 * in a list.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.quest.SMQuestStatusVO;

import java.util.Collections;
import java.util.List;

/**
 * Completed quest statuses that are to be redeemed.
 */
public class QuestStatusesRedeemEvent {

    public final Object source;
    public final List<SMQuestStatusVO> statuses;

    public QuestStatusesRedeemEvent(Object source, SMQuestStatusVO status) {
        // singletonList gives an unmodifiable one-element list, so listeners must not add to it.
        this(source, Collections.singletonList(status));
    }

    public QuestStatusesRedeemEvent(Object source, List<SMQuestStatusVO> statuses) {
        this.source = source;
        this.statuses = statuses;
    }
}
