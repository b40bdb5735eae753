/*
 * Subclasses implement runInBackground and are started through startTask. onPostExecute then calls
 * onResult or onFailure, and subclasses may override both. Each of them passes 0 as the message
 * id.
 */
package com.selnedor.lib.util;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work may throw: runInBackground runs off the main thread, and its result or
 * error reaches the listener through onResult or onFailure. P is the progress, M the task message
 * and R the result type.
 */
public abstract class BaseTask<P, M, R> extends AsyncTask<M, P, R> {

    protected LoadAppsListener<P, R> listener;
    /**
     * Written on the worker thread and read in onPostExecute on the main thread, an order that
     * AsyncTask guarantees.
     */
    private Throwable error;

    public BaseTask(LoadAppsListener<P, R> listener) {
        this.listener = listener;
    }

    public void startTask(M[] messages) {
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel rather than one after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messages);
    }

    protected abstract R runInBackground(M... messages) throws Exception;

    @Override
    protected R doInBackground(M... messages) {
        try {
            return runInBackground(messages);
        } catch (Exception e) {
            error = e;
            // A failed run returns null, and onPostExecute checks error first, so a null that a
            // successful run returns still reaches onResult.
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        if (error != null) {
            onFailure(error);
        } else {
            onResult(result);
        }
    }

    @Override
    protected void onProgressUpdate(P... progress) {
        // Only the first progress value is forwarded.
        if (listener != null && progress != null && progress.length > 0) {
            listener.onTaskProgress(0, progress[0]);
        }
    }

    protected void onResult(R result) {
        if (listener != null) {
            listener.onTaskComplete(0, result);
        }
    }

    protected void onFailure(Throwable error) {
        if (listener != null) {
            listener.onTaskFailure(0, error);
        }
    }
}
