package com.meldelix.draw2.model.quest;

import com.meldelix.draw2.model.PersistentVO;
import com.meldelix.draw2.model.SMBlobBackedCollectionModelReadResponse;

import java.util.List;

/**
 * Read response whose items are the deserialized quest statuses held in data.
 */
public class SMQuestStatusModel$SMQuestStatusReadResponse extends SMBlobBackedCollectionModelReadResponse {
    public List<SMQuestStatusVO> data;

    // Transient: not part of the JSON answer (Gson would otherwise try to read the whole model).
    final transient SMQuestStatusModel model;

    public SMQuestStatusModel$SMQuestStatusReadResponse(SMQuestStatusModel model) {
        this.model = model;
    }

    @Override
    public List<? extends PersistentVO> getItems() {
        // Returns data as is, so this is null until data has been assigned.
        return data;
    }
}
