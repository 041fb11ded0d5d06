// Stand-in for the Facebook SDK 3.x (sign-in service): a Graph list answer, its items under "data".
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {
    GraphObjectList<GraphObject> getData();
}
