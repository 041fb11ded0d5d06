/*
 * Base Callable carrying a public params array that subclasses pass to their task.
 */
package com.meldelix.draw2.concurrent;

import java.util.concurrent.Callable;

public abstract class TaskCallable<Params, Result> implements Callable<Result> {
    public Params[] params;

    TaskCallable() {
    }
}
