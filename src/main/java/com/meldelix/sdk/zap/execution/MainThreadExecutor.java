/*
 * Posts callback invocations to the main thread through one Handler bound to the main Looper when
 * the class loads.
 */
package com.meldelix.sdk.zap.execution;

import android.os.Handler;
import android.os.Looper;

/**
 * Utility class that executes on the main thread.
 */
public class MainThreadExecutor {

    private static final Handler sHandler;

    static {
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static <Type> void postResult(final Type result, final CompletionBlock<Type> completionBlock) {
        // A null callback drops the result without posting anything.
        if (completionBlock != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    completionBlock.onComplete(result);
                }
            });
        }
    }
}
