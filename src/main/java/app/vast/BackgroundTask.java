/*
 * Base for AsyncTasks that produce a String off the main thread and then hand control back to the
 * result listener. On completion, onPostExecute casts the listener to ResultHandler, clears its
 * pendingTask and calls onResultReady, so the listener set here must be a ResultHandler.
 */
package app.vast;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class BackgroundTask extends AsyncTask<Object, Void, String> {
    public ResultListener resultListener;
    public final DispatchOwner taskQueue;

    @Override
    public void onPostExecute(String result) {
        ResultHandler resultHandler = (ResultHandler) this.resultListener;
        if (resultHandler != null) {
            resultHandler.pendingTask = null;
            resultHandler.onResultReady();
        }
    }

    /**
     * Runs the task on the given executor instead of AsyncTask's default serial executor.
     */
    public final void executeOn(ThreadPoolExecutor executor) {
        this.executeOnExecutor(executor);
    }

    public BackgroundTask(DispatchOwner taskQueue) {
        this.taskQueue = taskQueue;
    }

    public interface DispatchOwner {
    }

    public interface ResultListener {
    }
}
