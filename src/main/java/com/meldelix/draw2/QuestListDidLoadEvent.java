/*
 * Bus event telling listeners the quest list loaded.
 */
package com.meldelix.draw2;

/**
 * The quest list model loaded its quests.
 */
public class QuestListDidLoadEvent {

    public final Object source;

    public QuestListDidLoadEvent(Object source) {
        this.source = source;
    }
}
