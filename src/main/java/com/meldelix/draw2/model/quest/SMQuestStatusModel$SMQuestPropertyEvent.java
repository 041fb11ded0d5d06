/*
 * Carries a property path and its new integer value, tied to the status model that raised it.
 */
package com.meldelix.draw2.model.quest;

class SMQuestStatusModel$SMQuestPropertyEvent {
    final SMQuestStatusModel model;
    public String propertyPath;
    public int value;

    public SMQuestStatusModel$SMQuestPropertyEvent(SMQuestStatusModel model, String propertyPath, int value) {
        this.model = model;
        this.propertyPath = propertyPath;
        this.value = value;
    }
}
