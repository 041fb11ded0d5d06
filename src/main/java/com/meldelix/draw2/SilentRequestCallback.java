/*
 * Facebook callback whose success and error handlers are both empty, so the result of a share
 * request is dropped.
 */
package com.meldelix.draw2;

import com.facebook.Response;

class SilentRequestCallback implements FacebookCallback
{
    final ShareRunnable activity;
    
    SilentRequestCallback(ShareRunnable activity){
        this.activity = activity;
    }

    @Override
    public void onError(Object error){}

    @Override
    public void onSuccess(Response response){}
}
