/*
 * Holds a section and row pair that addresses one entry of a sectioned list, and compares by
 * value.
 */
package com.meldelix.draw2.model.quest;

public class SMQuestStatusModel$IndexPath {
    public int section;
    public int row;

    public SMQuestStatusModel$IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Two paths are equal when both section and row match; any other object falls back to
        // Object's identity comparison.
        if (object instanceof SMQuestStatusModel$IndexPath) {
            SMQuestStatusModel$IndexPath that = (SMQuestStatusModel$IndexPath) object;
            result = this.section == that.section && this.row == that.row;
        } else {
            result = super.equals(object);
        }
        return result;
    }
}
