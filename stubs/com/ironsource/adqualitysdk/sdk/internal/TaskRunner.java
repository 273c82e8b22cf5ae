// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: runs tasks on a
// background thread.
package com.ironsource.adqualitysdk.sdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskRunner() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
