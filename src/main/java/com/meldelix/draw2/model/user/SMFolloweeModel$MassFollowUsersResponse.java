package com.meldelix.draw2.model.user;

import java.util.List;

/**
 * JSON response of a mass follow, listing the ids now followed.
 */
class SMFolloweeModel$MassFollowUsersResponse
{
    public List<String> following;

    final transient SMFolloweeModel this$0;

    private SMFolloweeModel$MassFollowUsersResponse(SMFolloweeModel smFolloweeModel)
    {
        super();

        this.this$0 = smFolloweeModel;
    }

}
