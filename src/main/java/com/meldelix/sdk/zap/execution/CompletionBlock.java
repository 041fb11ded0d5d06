/*
 * One-method callback receiving a result; MainThreadExecutor invokes it on the main thread.
 */
package com.meldelix.sdk.zap.execution;

public interface CompletionBlock<Result> {
    public void onComplete(Result result);
}
