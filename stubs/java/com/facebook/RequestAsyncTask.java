// Stand-in for the Facebook SDK 3.x (sign-in service): runs Graph requests off the main thread, callbacks on it.
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... params) {
        List<Response> responses = new ArrayList<Response>();
        // Answers each request on its own, whereas the SDK sends them as one batch.
        for (Request request : requests) {
            responses.add(StandInFacebook.execute(request));
        }
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < requests.length; i++) {
            requests[i].complete(responses.get(i));
        }
    }
}
