/*
 * Runs a subclass's execute() on the thread calling run(), then has MainThreadExecutor deliver the
 * result to the completion block on the main thread.
 */
package com.meldelix.sdk.zap.execution;

public abstract class AsyncExecutionBlock<Result> implements Runnable {
    private final CompletionBlock<Result> mCompletionBlock;

    public AsyncExecutionBlock(CompletionBlock<Result> completionBlock){
        mCompletionBlock = completionBlock;
    }

    protected abstract Result execute();
    public void run(){
        Result result = execute();
        MainThreadExecutor.postResult(result, mCompletionBlock);
    }
}
