/*
 * Subclasses provide the four hooks, and execute() forwards each one from a new anonymous
 * AsyncTask. One AsyncLoadTask can therefore be executed again, with a fresh AsyncTask each time.
 * status is volatile because it is written on the calling thread and on the main thread and may be
 * read from either.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A background load: onPreExecute() at once, doInBackground() on AsyncTask's serial background
 * thread, then onPostExecute(result) on the main thread. status tells where it is.
 */
public abstract class AsyncLoadTask {

    public enum Status { PENDING, RUNNING, FINISHED }

    public volatile Status status = Status.PENDING;

    protected abstract Object doInBackground();

    protected abstract void onPreExecute();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        // Set before the AsyncTask starts, so a check right after execute() already sees RUNNING,
        // even before onPreExecute has run.
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                AsyncLoadTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... ignored) {
                return AsyncLoadTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                AsyncLoadTask.this.onPostExecute(result);
                // FINISHED is set after the hook returns, so status still reads RUNNING while
                // onPostExecute runs.
                status = AsyncLoadTask.Status.FINISHED;
            }

            @Override
            protected void onCancelled() {
                AsyncLoadTask.this.onCancelled();
                // Cancelling also ends in FINISHED, so PENDING is seen only before the first
                // execute().
                status = AsyncLoadTask.Status.FINISHED;
            }
        }.execute(params);
    }
}
