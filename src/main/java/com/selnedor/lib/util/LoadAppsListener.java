/*
 * The three callbacks that BaseTask makes: result, progress, or the error that was thrown.
 */
package com.selnedor.lib.util;

/**
 * Callbacks of a BaseTask, delivered on the main thread. msg_id is 0.
 */
public interface LoadAppsListener<P, R> {

    void onTaskComplete(int msg_id, R msg);

    void onTaskProgress(int msg_id, P msg);

    void onTaskFailure(int msg_id, Throwable error);
}
