/*
 * Bus event carrying the quest status whose state changed.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.quest.SMQuestStatusVO;

/**
 * The state of a quest status changed.
 */
public class QuestStatusStateEvent {

    public final SMQuestStatusVO status;

    public QuestStatusStateEvent(SMQuestStatusVO status) {
        this.status = status;
    }

    public SMQuestStatusVO getStatus() {
        return status;
    }
}
