/*
 * Bus event carrying the quest status whose completion percentage changed.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.quest.SMQuestStatusVO;

/**
 * The completion percentage of a quest status changed.
 */
public class QuestStatusPercentageEvent {

    public final SMQuestStatusVO status;

    public QuestStatusPercentageEvent(SMQuestStatusVO status) {
        this.status = status;
    }

    public SMQuestStatusVO getStatus() {
        return status;
    }
}
