package com.ixtafen.lib.core.tools;

import com.ixtafen.img_loader.thread.Priority;
import com.ixtafen.img_loader.thread.ThreadPoolHelper;

/**
 * Background work of the libraries, run on the app's local-task pool.
 */
public class SdkThreadPool {
    public static void run(Runnable runnable) {
        // RUN_NOW outranks the image tasks and runs oldest first.
        ThreadPoolHelper.executeTask(runnable, Priority.RUN_NOW);
    }
}
