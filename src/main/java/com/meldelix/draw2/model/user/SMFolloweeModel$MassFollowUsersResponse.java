/*
 * Holds a parsed mass-follow reply, whose "following" array lists the ids the requesting user now
 * follows.
 */
package com.meldelix.draw2.model.user;

import java.util.List;

class SMFolloweeModel$MassFollowUsersResponse
{
    public List<String> following;

    final transient SMFolloweeModel followee;

    private SMFolloweeModel$MassFollowUsersResponse(SMFolloweeModel smFolloweeModel)
    {
        super();

        this.followee = smFolloweeModel;
    }

}
