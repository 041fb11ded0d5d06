// Stand-in for the app's other REST services (user, feed, push, chat), as their callers need them.
package com.meldelix.standin;

import org.json.JSONException;

/** Routes of the user, feed, push and chat hosts; a route not served answers 404 (code 404). */
final class Extra {

    private Extra() {
    }

    static Reply serve(String service, Call call, String userId) throws Rest.Failure, JSONException {
        return null;
    }
}
