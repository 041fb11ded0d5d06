// Stand-in for the economy SDK's REST backend.
package com.meldelix.standin;

/** The economy REST backend (https://backend.example/v1/&lt;function&gt;); its routes are served as the economy callers need them. */
final class EconomyApi {

    private EconomyApi() {
    }

    static Reply serve(Call call) throws Exception {
        if (call.form("payload") != null) {
            return Dapi.serve(call);
        }
        return null;
    }
}
