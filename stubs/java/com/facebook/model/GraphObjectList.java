// Stand-in for the Facebook SDK 3.x (sign-in service): a list of Graph answer objects.
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
    <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass);
}
