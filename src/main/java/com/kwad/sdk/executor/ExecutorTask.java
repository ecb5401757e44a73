package com.kwad.sdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Base of the SDK's network tasks: they run on one shared pool and keep their future in mTask.
 */
public abstract class ExecutorTask {
    /**
     * At most four tasks from all subclasses together run at once; any more wait in the queue.
     */
    protected static final ExecutorService sExecutors = Executors.newFixedThreadPool(4);

    protected Future<?> mTask;
}
