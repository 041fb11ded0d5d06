package com.meldelix.draw2.model;

/**
 * Many of the persistent models in Draw! :D are specific to a particular
 * user.  The {@link SMHasUserId} class consolidates the code for these types
 * of models.
 *
 */
public abstract class SMHasUserId<VO extends PersistentVO> extends PersistentModel<VO> {

    public String userId;

    /**
     * Base constructor. Save the user id and initialize the model.
     * 
     * @param userId  representing the user who owns the model
     * @param modelId   internal identifier. The module class name is common
     */
    public SMHasUserId(String userId, String modelId) {
        // The user id is appended with no separator, so each user gets a separate model id.
        super(modelId + userId);
        this.userId = userId;
    }
}
