/*
 * Holds the parameters of one feed request as a plain mutable bean. Every field starts null except
 * the item type list, and each setter stores its argument without checks or copies, so a caller
 * that keeps the list or set it passed in still shares it with this object.
 */
package com.meldelix.draw2.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Which feed to fetch: method ("feeds", "socialfeeds"), collection ("users", "tags"), feed name,
 * item types, sort key and, for the social feed, the users to weigh higher.
 */
public class FeedServiceFeedConfig {

    private String method;
    private String collection;
    private String name;
    // Empty (every type) until set: SMFeedModel reads its size whenever the answer counts by type.
    private List<Integer> types = new ArrayList<Integer>();
    private String sort;
    private Set<String> highAffinityUserIds;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getTypes() {
        return types;
    }

    public void setTypes(List<Integer> types) {
        // Replaces the list rather than copying into it, and passing null drops the empty default,
        // so readers then get null instead of an empty list.
        this.types = types;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Set<String> getHighAffinityUserIds() {
        return highAffinityUserIds;
    }

    public void setHighAffinityUserIds(Set<String> highAffinityUserIds) {
        // Stored as given, and it stays null until set, unlike types.
        this.highAffinityUserIds = highAffinityUserIds;
    }
}
