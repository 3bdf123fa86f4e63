package com.dornevan.asynctask;

import android.os.AsyncTask;

import com.dornevan.callback.OnItemListener;

/**
 * An AsyncTask built from lambdas: a job run off the UI thread on the given parameter, and an
 * optional listener that gets the job's result on the UI thread (not called once the task is
 * cancelled). Tasks run on the thread pool, so a job may start another task and wait for it.
 *
 * @param <Params>   the parameter handed to the job
 * @param <Result>   the job's result
 * @param <Listener> the listener of the result
 */
public class BaseAsyncTask<Params, Result, Listener extends OnItemListener<Result>> extends AsyncTask<Void, Void, Result> {

    /**
     * A job that also receives its task, e.g. to check {@link #isCancelled()}.
     */
    public interface TaskJob<P, R> {
        R run(BaseAsyncTask task, P params);
    }

    /**
     * A job that only receives its parameter.
     */
    public interface SimpleJob<P, R> {
        R run(P params);
    }

    private final Params params;
    private final TaskJob<Params, Result> job;
    private final Listener listener;

    protected BaseAsyncTask(Params params, TaskJob<Params, Result> job, Listener listener) {
        this.params = params;
        this.job = job;
        this.listener = listener;
    }

    /**
     * Starts job(task, params) on the thread pool; listener (may be null) gets the result.
     */
    public static <P, R> BaseAsyncTask<P, R, OnItemListener<R>> exec(P params, TaskJob<P, R> job, OnItemListener<R> listener) {
        BaseAsyncTask<P, R, OnItemListener<R>> task = new BaseAsyncTask<>(params, job, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Starts job(params) on the thread pool; listener (may be null) gets the result.
     */
    public static <P, R> BaseAsyncTask<P, R, OnItemListener<R>> execSimple(P params, SimpleJob<P, R> job, OnItemListener<R> listener) {
        return exec(params, (task, p) -> job.run(p), listener);
    }

    /**
     * Whether the task was cancelled; jobs poll it to stop early.
     */
    public boolean isCancelledBase() {
        return isCancelled();
    }

    @Override
    protected Result doInBackground(Void... voids) {
        return job.run(this, params);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null && !isCancelled()) {
            listener.onItem(result);
        }
    }
}
