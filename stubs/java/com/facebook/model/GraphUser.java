// Stand-in for the Facebook SDK 3.x (sign-in service): a Graph user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();
}
