/*
 * Gives every pool thread the same name, "ServiceThread", with default thread settings.
 */
package com.meldelix.sdk.zap.execution;

import java.util.concurrent.ThreadFactory;

class ServiceThreadPoolExecutorFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r,"ServiceThread");
    }
}
