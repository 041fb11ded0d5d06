// Stand-in for the Facebook SDK 3.x (sign-in service): the HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
