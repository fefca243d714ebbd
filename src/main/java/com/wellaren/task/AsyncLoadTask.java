/*
 * Queues work on one shared daemon thread and delivers each result to the main looper through a
 * Handler. execute sets the status, calls onPreExecute on the calling thread, runs doInBackground
 * in turn with the other tasks, then posts onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground on a background thread, one task after the other in the order they were
 * started, and onPreExecute and onPostExecute on the main thread.
 */
public abstract class AsyncLoadTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * With a single thread, a slow task delays every later one; as a daemon thread it never keeps
     * the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsyncLoadTask");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted: onPostExecute never runs and status stays
                // RUNNING.
                final Object result = doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on the main thread just before onPostExecute, so code running there
                        // already sees FINISHED.
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
