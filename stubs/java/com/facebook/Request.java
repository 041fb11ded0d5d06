// Stand-in for the Facebook SDK 3.x (sign-in service): a Graph request, answered by StandInFacebook.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class Request {
    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
                }
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    GraphMultiResult result = response.getGraphObjectAs(GraphMultiResult.class);
                    GraphObjectList<GraphUser> users = result == null ? null : result.getData().castToListOf(GraphUser.class);
                    callback.onCompleted(users, response);
                }
            }
        });
    }

    /** The photo goes as the file's path in the "source" parameter. */
    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        Bundle parameters = new Bundle();
        // Only the path is sent and the file is never read, whereas the SDK uploads the file's
        // contents.
        parameters.putString("source", file.getAbsolutePath());
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        task.execute();
        return task;
    }

    /** Runs on the calling thread, callback included. */
    public final Response executeAndWait() {
        Response response = StandInFacebook.execute(this);
        complete(response);
        return response;
    }

    final void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    public final Bundle getParameters() {
        return parameters;
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public final Session getSession() {
        return session;
    }

    final String getGraphPath() {
        return graphPath;
    }

    final HttpMethod getHttpMethod() {
        return httpMethod;
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + ", parameters: " + parameters + "}";
    }
}
