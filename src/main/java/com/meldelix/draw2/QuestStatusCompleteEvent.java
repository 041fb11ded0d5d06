/*
 * Bus event carrying the completed quest status and its sender.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.model.quest.SMQuestStatusVO;

/**
 * A quest status was completed.
 */
public class QuestStatusCompleteEvent {

    public final Object source;
    public final SMQuestStatusVO status;

    public QuestStatusCompleteEvent(Object source, SMQuestStatusVO status) {
        this.source = source;
        this.status = status;
    }
}
