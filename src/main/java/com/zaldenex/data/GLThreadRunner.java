package com.zaldenex.data;

/**
 * Runs a task on the engine's GL thread; handed in by the engine's Activity.
 */
public interface GLThreadRunner {

    void runOnGLThread(Runnable runnable);
}
